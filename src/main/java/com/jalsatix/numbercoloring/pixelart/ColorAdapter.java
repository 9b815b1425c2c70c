/*
 * Feeds a RecyclerView with one circular swatch per color integer, working on its own copy of the
 * given list. Each view holder gets its size from the bottom bar height when it is created. It
 * also gets a click listener bound to this adapter. On bind, the holder's position is stored as
 * the view tag and the color is painted, and the listener later reads that tag to look the color
 * up in this adapter's list.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    ArrayList<Integer> colors = new ArrayList<Integer>();
	final Context context;

    public ColorAdapter(Context context, ArrayList<Integer> colorList) {
        // The elements are copied into a new list, so adding to or removing from the caller's list
        // afterwards does not change the adapter.
        this.colors.addAll(colorList);
		this.context = context;
    }


    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater mInflater = (LayoutInflater)
                viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.row_layout, viewGroup, false);

        final ColorViewHolder rcv = new ColorViewHolder(row);

        // Set the width and height
        int itemWidth = (PixelArtConfig.bottomBarHeight * 3) / 4;
        // The swatch is a square three quarters of the bar height, with integer division
        // truncating at each step: a 160 px bar gives a 120 px swatch, side margins of an eighth
        // (15 px) and top and bottom margins of a sixth (20 px).
        int itemHeightM = itemWidth / 8;
        int itemHeightTB = itemWidth / 6;
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        imageLayoutParams.setMargins(itemHeightM, itemHeightTB, itemHeightM, itemHeightTB);
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Set the layout parameters
        rcv.swatch.setLayoutParams(imageLayoutParams);
        rcv.swatch.context = this.context;
        // One listener is made per holder, and it reads the tag only when clicked, so a recycled
        // holder acts on whatever position was bound to it last.
        rcv.swatch.setOnClickListener(new ColorClickListener(this, rcv.swatch));

        return rcv;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i) {
        final Integer colorInt = colors.get(i); //The integer of the color

        // Set the tag for the clicking to work (this is the position of the color in the list)
        colorViewHolder.swatch.setTag(i);
        colorViewHolder.swatch.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        colorViewHolder.swatch.setSolidColor(colorInt);
    }

    @Override
    public int getItemCount() {
        return colors.size(); //This is the amount of results
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        //Swatches for the circle color icons
        private CircularTextView swatch;

        public ColorViewHolder(View v) {
            super(v);
            swatch = (CircularTextView) v.findViewById(R.id.color_view);
        }
    }
}
