/*
 * Fills a photo-album grid from the shared static AlbumBimp.dataList and lets the user pick photos
 * into AlbumBimp.selectbmp, up to AlbumBimp.nums. The constructor must run first: it replaces
 * dataList with the given items and marks those whose path is already in selectbmp. getView binds
 * each cell, loads its bitmap through BitmapCache, and wires two taps. Tapping the photo opens
 * CameraPreviewActivity for a result. Tapping the check mark toggles selection, keeps selectbmp
 * and the AlbumBimp.selectNums counter in step, and reports the new selection size to the
 * TextCallback. When the limit blocks a new pick, the tap sends message 0 to the handler instead.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.Iterator;
import java.util.List;

/**
 *ImageGridAdapter适配器
 */
public class ImageGridAdapter extends BaseAdapter 
{
	/**
	 * Receives selectbmp's size after each select or deselect that goes through; when null,
	 * nothing is notified.
	 */
	public TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	Activity act;
	BitmapCache cache;
	private Handler mHandler;
	/**
	 * Sets the bitmap only when params[0] equals the view's tag, which getView sets to the item's
	 * imagePath, so a recycled cell never shows a late bitmap that belongs to its previous item.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() 
	{
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	public ImageGridAdapter(Activity act,List<ImageItem> list,Handler mHandler) 
	{
		this.act = act;
		// dataList is static and shared, so clearing it replaces whatever an earlier adapter put
		// there.
		AlbumBimp.dataList.clear();
		//用原来选中的图片对比，如有相同的路径的就设置为选中
		if(list.size() > 0 && AlbumBimp.selectbmp.size() > 0)
		{
			// Only sets flags to true by matching imagePath; an item already flagged stays flagged
			// even when selectbmp has no match.
			for(ImageItem item : list)
			{
				for(ImageItem bimp : AlbumBimp.selectbmp)
				{
					if(item.imagePath.equals(bimp.imagePath))
					{
						item.isSelected = true;
					}
				}
			}
		}
		AlbumBimp.dataList.addAll(list);
		cache = new BitmapCache();
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) 
	{
		textcallback = listener;
	}

	public int getCount() 
	{
		int res = 0;
		if (AlbumBimp.dataList != null) 
		{
			res = AlbumBimp.dataList.size();
		}
		return res;
	}

	/**
	 * Returns no item, so callers must read AlbumBimp.dataList by position directly.
	 */
	public Object getItem(int position) 
	{
		return null;
	}

	public long getItemId(int position) 
	{
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null) 
		{
			holder = new Holder();
			convertView = View.inflate(act, Utils.getResourcesIdentifier(act, "R.layout.exmobi_photoupload_item_image_grid"), null);

			// Column count is the screen width divided by 100 dp, and cell height is what is left
			// per column after 10 dp per column. For example, width 1080 at density 3 gives
			// 1080/300 = 3 columns and (1080 - 90)/3 = 330 px.
			int nums = (int) (Global.getGlobal().getScreenWidth()/(100*Global.getGlobal().density));
			int columnwidth = (int) ((Global.getGlobal().getScreenWidth() - 10*nums*Global.getGlobal().density)/nums);

			//设置布局高度与设置的一致
			AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, columnwidth);
			convertView.setLayoutParams(layoutParams);
			holder.iv = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_photoImageView"));
			holder.selected = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_photoCheckBox"));

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.selected.getLayoutParams();
			
			holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = AlbumBimp.dataList.get(position);
		// The tag must be set before displayBmp so the cache callback can check it.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
		
		if(item.isSelected)
		{
			holder.selected.setImageResource(Utils.getResourcesIdentifier(act,"R.drawable.exmobi_photo_album_selected"));
		}
		else
		{
			holder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_noselect"));
		}
		holder.iv.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(act, CameraPreviewActivity.class);
				// The preview gets the position, the limit and the current count, with request
				// code 0.
				intent.putExtra("position",position);
				intent.putExtra("nums",AlbumBimp.nums);
				intent.putExtra("selectnums",AlbumBimp.selectNums);
				act.startActivityForResult(intent, 0);
			}
		});
		final Holder finalHolder=holder;
		holder.selected.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The path is read from dataList when the tap happens, while item is the object
				// captured when the cell was bound.
				String imagePath = AlbumBimp.dataList.get(position).imagePath;
				//已选照片小于选择最大张数且已选照片张数不超过最大张数                     
				if (AlbumBimp.selectbmp.size() < AlbumBimp.nums && AlbumBimp.selectNums < AlbumBimp.nums)
				{
					item.isSelected = !item.isSelected;
					//如果是新增选中图片
					if(item.isSelected)
					{
						// When the path is already in selectbmp, the early return skips the icon,
						// the counter and the callback, but item.isSelected has already been
						// flipped.
						Iterator<ImageItem> iterate = AlbumBimp.selectbmp.iterator();
						while (iterate.hasNext()) 
						{
							ImageItem iterObj = iterate.next();
							if(iterObj != null && iterObj.imagePath != null && (iterObj.imagePath).equals(imagePath))
							{
								return;
							}
						}
						finalHolder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_selected"));
						AlbumBimp.selectbmp.add(item);	
						AlbumBimp.selectNums = AlbumBimp.selectNums + 1;
					}
					//如果是取消原来选中的图片
					else if(!item.isSelected)
					{
						finalHolder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_noselect"));
						AlbumBimp.selectNums = AlbumBimp.selectNums - 1;
						// The break is needed because removing from the list inside a for-each and
						// then continuing would throw ConcurrentModificationException.
						for (ImageItem bimp : AlbumBimp.selectbmp) 
						{
							if(bimp != null && bimp.imagePath != null) 
							{
								if(bimp.imagePath.equals(imagePath))
								{
									AlbumBimp.selectbmp.remove(bimp);
									break;
								}
							}
						}
					}
					if(textcallback != null)
					{
						textcallback.onListen(AlbumBimp.selectbmp.size());
					}
				}
				//已选图片大于等于选择最大张数
				else if(AlbumBimp.selectbmp.size() >= AlbumBimp.nums || AlbumBimp.selectNums >= AlbumBimp.nums)
				{
					if(AlbumBimp.selectbmp.size() >= AlbumBimp.nums)
					{
						//如果取消选中
						if(item.isSelected)
						{
							item.isSelected = !item.isSelected;
							finalHolder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_noselect"));
							AlbumBimp.selectNums = AlbumBimp.selectNums - 1;
							for (ImageItem bimp : AlbumBimp.selectbmp) 
							{
								if(bimp != null && bimp.imagePath != null) 
								{
									if(bimp.imagePath.equals(imagePath))
									{
										AlbumBimp.selectbmp.remove(bimp);
										break;
									}
								}
							}
							if(textcallback != null)
							{
								textcallback.onListen(AlbumBimp.selectbmp.size());
							}	
						}
						else
						{
							Message message = Message.obtain(mHandler, 0);
							message.sendToTarget();	
						}
					}
					else if(AlbumBimp.selectNums >= AlbumBimp.nums)
					{
						Message message = Message.obtain(mHandler, 0);	
						message.sendToTarget();
					}
				}
			}
		});
		return convertView;
	}	

	/**
	 * Caches a cell's two views in the convertView tag so recycled cells skip findViewById.
	 */
	class Holder 
	{
		private ImageView iv;
		private ImageView selected;
	}

	public interface TextCallback 
	{
		public void onListen(int count);
	}

}
