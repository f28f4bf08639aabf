/*
 * Supplies the rows of a file-selection list from a list of MyFile entries. getView reuses rows by
 * storing a ViewHolder in each row's tag, then fills the row according to the entry. A directory
 * row shows the folder layout, the name with a count of its entries, the modification date and an
 * arrow. A file row shows an icon chosen by suffix and the date, with the arrow hidden. The folder
 * count is built from the static SelectFileActivity.currentPath and the filterPatt patterns passed
 * to DreFileFilter.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileFolderSelectListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so the adapter shows whatever this list holds; getCount treats a null
	 * list as empty.
	 */
	private ArrayList<MyFile> data;
	private int totalFile;
	private LayoutInflater inflater;
	
	/**
	 * Patterns given to DreFileFilter when a folder's entries are counted.
	 */
	public String[] filterPatt = null;

	public FileFolderSelectListAdapter(Context context, ArrayList<MyFile> data, String[] filterPatt) {
		mContext = context;
		this.data = data;
		this.filterPatt = filterPatt;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public MyFile getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the file.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and searched with findViewById; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, 
					"R.layout.exmobi_activity_file_folder_item"),
					null);

			holder = new ViewHolder();
			holder.rlFolder = (RelativeLayout) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.rl_file_folder_item_folder"));
			holder.tvFolderName = (TextView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.tv_file_folder_item_folder"));
			holder.lastModifiedDate = (TextView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.tv_file_folder_item_folderDate"));

			holder.rlFile = (RelativeLayout) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.rl_file_folder_item_file"));
			holder.ivFileChecked = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.iv_file_folder_item_checked"));
			holder.ivFilePreview = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.iv_file_folder_item_file"));
			holder.ivIcon = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.iv_file_folder_item_folder"));
			holder.tvFileName = (TextView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.tv_file_folder_item_file"));
			
			holder.ivArrow = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.iv_file_folder_item_arrow"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyFile myfile = getItem(position);
		if (myfile != null) {
			if (myfile.file.isDirectory()) {// （文件夹）
				holder.rlFolder.setVisibility(View.VISIBLE);
				holder.rlFile.setVisibility(View.GONE);
				holder.ivIcon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_common_dir"));
				// The path comes from currentPath plus the name, e.g. "/sdcard/docs" and "a" give
				// "/sdcard/docs/a", and the label becomes "a(3)".
				int count = getFileCount(SelectFileActivity.currentPath + "/" + myfile.file.getName());
				holder.tvFolderName.setText(myfile.file.getName()+"("+count+")");
				
				Date dNow = new Date(myfile.file.lastModified());
				// "kk" prints the hour as 1–24.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  kk:mm");
				holder.lastModifiedDate.setText(f.format(dNow));
				holder.ivArrow.setVisibility(View.VISIBLE);
			} else {// 文件
				String fileName = myfile.file.getName();
				holder.tvFolderName.setText(myfile.file.getName());
				// The suffix is the text after the last dot, e.g. "report.pdf" gives "pdf"; a name
				// without a dot passes the whole name, because -1 + 1 = 0.
				holder.ivIcon.setImageResource(FileHelper.getImageBySuffix(mContext,fileName.substring(fileName.lastIndexOf(".")+1,fileName.length())));
				
				Date dNow = new Date(myfile.file.lastModified());
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  kk:mm");
				holder.lastModifiedDate.setText(f.format(dNow));
				holder.ivArrow.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's subviews so that scrolling does not repeat the lookups.
	 */
	private class ViewHolder {
		RelativeLayout rlFolder;
		TextView tvFolderName;
		TextView lastModifiedDate;
		
		RelativeLayout rlFile;
		ImageView ivFileChecked;
		ImageView ivFilePreview;
		ImageView ivIcon;
		ImageView ivArrow;
		TextView tvFileName;
	}
	
	/**
	 * Counts only the direct entries accepted by DreFileFilter, and returns 0 when the path cannot
	 * be listed.
	 */
	public int getFileCount(String filepath){
		File dir = new File(filepath);
		File subdirs[] = null;
		if (dir != null) {
			// listFiles returns null for a path that is not a directory or on an I/O error, which
			// leads to a count of 0 below.
			subdirs = dir.listFiles(new DreFileFilter(filterPatt));
		}
		int fileCount = 0;
		if (subdirs != null) {
			fileCount = subdirs.length;
		}
		return fileCount;
	}

}
