/*
 * Adapter that shows one square PictureCellView tile per entry of PixelArtConfig.pictures, each
 * tileSize pixels on a side. New tiles are created when no recycled view is given and tagged with
 * a holder; recycled ones are looked up through that tag and only get their position updated.
 * getItem and getItemId return placeholders, so callers work from the position alone.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class PuzzleAdapter extends BaseAdapter {

	private Context context;

	public PuzzleAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PixelArtConfig.pictures.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private class ViewHolder {
		PictureCellView tile;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			int d = PixelArtConfig.tileSize;
			convertView = new PictureCellView(context);
			holder = new ViewHolder();
			holder.tile = (PictureCellView) convertView;
			holder.tile.setPosition(position);
			holder.tile.setLayoutParams(new AbsListView.LayoutParams(d, d));

			holder.tile.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.tile.setPosition(position);
		}

		return convertView;
	}

}
