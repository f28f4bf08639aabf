/*
 * Groups helpers for the handwriting screens. ColorAdapter feeds a list or grid with round
 * swatches 32dp square, one for each entry of the array given to setColorList. The cell at the
 * index given to setColor gets a 3dp white ring.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.welmerex.gaea.client.util.Utils;

/** The handwriting screens' shared parts. */
public class HandwritingActivity {
	/** The pen palette: one cell per colour, the selected one ringed. */
	public static class ColorAdapter extends BaseAdapter {
		private final Context context_;
		public Integer[] color_list = new Integer[0];
		/**
		 * An index into color_list, not a colour. It defaults to 0, so the first swatch starts
		 * ringed, and an index past the end rings no swatch.
		 */
		public int selectColor = 0;

		public ColorAdapter(Context context) {
			context_ = context;
		}

		/**
		 * The adapter keeps the array it is given and does not call notifyDataSetChanged, so cells
		 * already shown are not redrawn by this call.
		 */
		public void setColorList(Integer[] colors) {
			color_list = colors;
		}

		public void setColor(int position) {
			selectColor = position;
		}

		public int getCount() {
			return color_list.length;
		}

		public Object getItem(int position) {
			return color_list[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell gets a fresh drawable every time, so a cell that was ringed loses
			// its ring when it is reused for another position.
			View cell = convertView != null ? convertView : new View(context_);
			int size = Utils.changeDipToPx(32);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(color_list[position]);
			if (position == selectColor) {
				shape.setStroke(Utils.changeDipToPx(3), Color.WHITE);
			}
			cell.setBackground(shape);
			return cell;
		}
	}
}
