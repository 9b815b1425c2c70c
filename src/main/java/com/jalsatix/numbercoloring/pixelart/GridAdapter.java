/*
 * Supplies a grid with one square PixelImageView per completed picture, and the count comes from
 * the shared completed list. A new view is sized to the configured tile size and keeps an
 * ItemHolder in its tag. A recycled view only has its position updated, because the view itself
 * looks up and draws the picture for that position.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GridAdapter extends BaseAdapter 
{
    private Context context;

    public GridAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return PixelArtConfig.completedPictures.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No item objects or ids are served here; each tile finds its picture by the position it
        // was given.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	int width;
    	
        if (convertView == null)
        {      	
        	PixelImageView image;        	
        	ItemHolder itemHolder;
        	
            width = PixelArtConfig.tileSize;
            
            image = new PixelImageView(context);
            itemHolder = new ItemHolder();            
            
            itemHolder.image = image;
            itemHolder.image.setPosition(position);
            itemHolder.image.setLayoutParams(
                    new AbsListView.LayoutParams(width, width));
            
            itemHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);            
            image.setTag(itemHolder);            
            convertView = image;            
        }
        else
        {       	
        	ItemHolder itemHolder;        	
            
            // A reused view keeps its earlier size; only the position changes, and the next draw
            // uses that position.
            itemHolder = (ItemHolder) convertView.getTag();            
            itemHolder.image.setPosition(position);
        }
        
        return convertView;
    }    
     
    private class ItemHolder 
    {
        PixelImageView image;
    }    
}
