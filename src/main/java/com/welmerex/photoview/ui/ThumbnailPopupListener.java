/*
 * Opens a centered thumbnail popup over a dimmed mask on click, sized from the image count, with
 * the current page selected; a PopupDismissListener built from this listener handles its closing.
 */
package com.welmerex.photoview.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.GaeaUtils;

class ThumbnailPopupListener implements OnClickListener{
    final ViewPagerActivity activity;
    ThumbnailPopupListener(ViewPagerActivity activity){
    	this.activity = activity;
    }
	@Override
	public void onClick(View v) {
		
		Animation animationIn = AnimationUtils.loadAnimation(AppContext.getContext(), GaeaUtils.getResourceId(AppContext.getContext(), "R.anim.exmobi_fadein_alpha"));
		activity.maskView.startAnimation(animationIn);
		activity.maskView.setVisibility(View.VISIBLE);
		// The mask fades in with the loaded animation and stays at 70% opacity behind the popup.
		activity.maskView.setAlpha(0.7f);
		activity.thumbnailPopup = new ThumbnailPopupWindow(activity,activity.pagerAdapter.imagePaths.size(),activity.currentPage);
		// Color 0 is fully transparent, so only the popup's own content shows.
		ColorDrawable bgDrawable = new ColorDrawable(0);
		activity.thumbnailPopup.setBackgroundDrawable(bgDrawable);

		activity.thumbnailPopup.setAnimationStyle(GaeaUtils.getResourceId(activity,"R.style.exmobi_PopupAnimation"));
		
		// With more than five images the height is fixed at 280dp; with five or fewer the popup
		// keeps its default height. The width is the screen width less 24dp.
		if(activity.pagerAdapter.imagePaths.size()>5){
			activity.thumbnailPopup.setHeight(GaeaUtils.dipToPx(280));
		}				
		activity.thumbnailPopup.setWidth(AppConfig.getInstance().screenWidth-GaeaUtils.dipToPx(24));

		
		activity.thumbnailPopup.showAtLocation(activity.findViewById(GaeaUtils.getResourceId(activity,"R.id.exmobi_preview_rl")), 
				android.view.Gravity.CENTER, 0, 0);
		activity.thumbnailPopup.setSelection(activity.currentPage);
		activity.thumbnailPopup.setOnDismissListener( new PopupDismissListener(this));				
	
	}
}
