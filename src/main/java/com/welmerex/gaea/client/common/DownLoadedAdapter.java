/*
 * Lists finished downloads for the shared DownLoadManager, asking it for list type 1 for both the
 * count and the items. Each row shows an icon chosen from the file name's extension, the name and
 * a formatted size, and it applies the hosting activity's colors when they are nonzero. Each row
 * can also toggle an operations menu with open, save-to-directory and delete actions. One expanded
 * menu at a time is tracked across all rows through the shared isOpen, showView and clickView
 * fields. The context must be a DownLoadManagerActivity, because getView and the observer both
 * cast it to that type.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.fileselect.SelectDirActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.Utils;

public class DownLoadedAdapter extends BaseAdapter{
	private Context mContext;
	
	private DownLoadManager downloadManager;
	
	/**
	 * True while some row's menu is expanded; showView then holds that menu view so another row
	 * can collapse it.
	 */
	private boolean isOpen;
	private View showView;

	/**
	 * Holds the info area that was last clicked; delete clears it.
	 */
	private View clickView;

	private MyDataSetObserver mObserver;
	/**
	 * Refreshes the list when a task is added or finishes; progress updates are ignored. A
	 * finished task also calls the activity's downloadedClick.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		public void onNewTask() {
			notifyDataSetChanged();
		}

		public void onUpdateProgress(DownLoadInfo task_) {
		}

		public void onFinishTask(DownLoadInfo task_) {
			notifyDataSetChanged();
			((DownLoadManagerActivity)mContext).downloadedClick();
		}
		
	}

	/**
	 * Gets the singleton manager through getInstance(null) and registers the observer, so manager
	 * events reach this adapter for as long as it stays registered.
	 */
	public DownLoadedAdapter(Context c){
		mContext = c;
		mObserver = new MyDataSetObserver();
		downloadManager = DownLoadManager.getInstance(null);
		downloadManager.addObserver(mObserver);
		
	}
	
	
	@Override
	public int getCount() {
		// Selector 1 matches the one in getItem, so the count and the items come from the same
		// list.
		return downloadManager.getCount(1);
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getItem(1,
				position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final DownLoadManagerActivity m_Activity=(DownLoadManagerActivity)mContext;
		// Inflation and border colors happen only for new views; recycled rows keep the borders
		// they already have.
		if (convertView == null) {
			LayoutInflater localInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = localInflater.inflate(Utils.getResourcesIdentifier(mContext,
					"R.layout.exmobi_downloaded_item"), null);
			
			if(m_Activity.border_color != 0){
				LinearLayout line = (LinearLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_widget_view_line"));
				line.setBackgroundColor(m_Activity.border_color);
				
				LinearLayout line1 =(LinearLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_widget_view_line1"));
				line1.setBackgroundColor(m_Activity.border_color);
				
			}
			
		}
		final View row = convertView;
		
		final RelativeLayout rel = (RelativeLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_show_download_info"));
		
		if(m_Activity.back_color != 0){
			rel.setBackgroundColor(m_Activity.back_color);
		}
		
		// Returning false lets the click listener still fire. Press shows back_click_color, and
		// both release and cancel restore back_color.
		if(m_Activity.back_click_color != 0){
			rel.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: // 按下
						rel.setBackgroundColor(m_Activity.back_click_color);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						rel.setBackgroundColor(m_Activity.back_color);
						break;
					case MotionEvent.ACTION_CANCEL:
						rel.setBackgroundColor(m_Activity.back_color);
						break;
					default:
							break;
					}
					return false;
				}
			});
			
		}
		
		// When no menu is open, the mark is reset to collapsed so a recycled row does not keep an
		// expanded icon from its previous item.
		if(!isOpen){
			ImageView image = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.exmobi_downloaded_item_mark"));
			
			image.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
					"R.drawable.exmobi_download_collapse"));
			
		}
		
		rel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				View menuLayout = row.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_operation_menu_layout"));
				ImageView image = (ImageView)row.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_downloaded_item_mark"));
				// Three cases: with nothing open, this menu opens; if this row's menu is the open
				// one, it closes; otherwise this menu opens and the previous one closes.
				if(!isOpen){
					menuLayout.setVisibility(View.VISIBLE);
					image.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.exmobi_download_extend"));
					showView = menuLayout;
					isOpen = true;
				}else if(menuLayout == showView){
					
					menuLayout.setVisibility(View.GONE);
					image.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.exmobi_download_collapse"));
					showView = null;
					isOpen = false;
				}else{
					menuLayout.setVisibility(View.VISIBLE);
					image.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.exmobi_download_extend"));
					// Finds the previous row's mark icon through the parent of the open menu, so
					// that parent must contain the mark view.
					View view_pre = (View)showView.getParent();
					ImageView image_pre = (ImageView)view_pre.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_downloaded_item_mark"));
					
					image_pre.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.exmobi_download_collapse"));
					showView.setVisibility(View.GONE);
					showView = menuLayout;
					isOpen = true;
				}
				clickView = rel;
		}
		});
		
		
		LinearLayout operateOpen = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.exmobi_operation_menu_layout_open"));
		LinearLayout operateSave = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.exmobi_operation_menu_layout_save"));
		LinearLayout operateDelete = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.exmobi_operation_menu_layout_delete"));
		
		operateOpen.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The position was captured when the row was bound, so the action applies to the
				// item shown at that time.
				DownLoadManager.getInstance(null).menuOpenFile(position);
			}
			
		});

		operateSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int buttonId = v.getId();
				// The activity gets the item index in childIndex and request code 1001, so its
				// result handling can tell which file the chosen directory is for.
				m_Activity.childIndex = position;
				Intent intent = new Intent(mContext,SelectDirActivity.class);
				String sourceFile = DownLoadManager.getInstance(null).getFilePath(position);
				intent.putExtra("sourcefile", sourceFile);
				intent.putExtra("buttonId", buttonId);
				m_Activity.startActivityForResult(intent, 1001);
			}
			
		});
		
		operateDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Any open menu is closed and the state cleared before deletion, because the list
				// rebinds rows once the item is gone.
				if(showView!=null){
					showView.setVisibility(View.GONE);
					showView = null;
				}
				isOpen = false;
				if(clickView!=null){
					clickView = null;
				}
				DownLoadManager.getInstance(null).menuDelTaskAndFile(position);
			}
			
		});
		
		DownLoadInfo info = (DownLoadInfo) getItem(position);
		ImageView downloadedFileIcon = (ImageView) convertView
				.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_downloaded_item_fileicon"));
		TextView downloadedFileName = (TextView) convertView
				.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_downloaded_item_filename"));
		TextView downloadedFileSize = (TextView) convertView
				.findViewById(Utils.getResourcesIdentifier(mContext,
						"R.id.exmobi_downloaded_item_filesize"));
		
		
		if(m_Activity.color != 0){
			downloadedFileName.setTextColor(m_Activity.color);
		}
		
		if(m_Activity.sndcolor != 0 ){
			downloadedFileSize.setTextColor(m_Activity.sndcolor);
		}
		
		
		// Example: "report.pdf" gives "pdf". For a name with no dot, lastIndexOf returns -1 and
		// substring(0) returns the whole name.
		int mark = info.fileName_.lastIndexOf('.');
		String appendix = info.fileName_.substring(mark + 1);
		downloadedFileIcon.setImageDrawable(
				m_Activity.getDrawableByMimetype(mContext, appendix));
		
		downloadedFileName.setText(info.fileName_);
		downloadedFileSize.setText(getReasonableLabel(info.totalBytes_));
		// This is called on every row bind, not once per refresh.
		m_Activity.downloadSetTip();
		return convertView;
	}

	/**
	 * Example: 999 gives "999 B"; 1000 gives 1000/1024 ≈ 0.98, shown as "1.0 KB"; 2097152 gives
	 * 2048 KB, which is not below 1024, so it becomes "2.0 MB". String.format uses the default
	 * locale, so the decimal separator can vary.
	 */
	public String getReasonableLabel(long size) {
        if (size < 1000) {
        	return size + " B";
        } else if (size / 1024f < 1024) {
        	return String.format("%.1f", size / 1024f) + " KB";
        } else {
        	return String.format("%.1f", size / 1024f / 1024) + " MB";
        }
    }

}
