package com.quanetro.pwp.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.fragment.BaseFragment;

public class AnchoredRelativeLayout extends RelativeLayout {

	private int scrollViewId;
	private int anchorViewId;
	private int targetViewId;
	private BaseFragment fragment;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public AnchoredRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void addLayoutListener() {
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				try {
					// Posting defers the scroll until the current layout pass has finished, so
					// view positions are final. This fires on every global layout, including
					// resizes such as the keyboard opening.
					post(new Runnable() {
						@Override
						public void run() {
							scrollToAnchor();
						}
					});
				} catch(Throwable t) {
					ErrorLog.logException(t);
				}
			}
		};
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void removeLayoutListener() {
		// Pre-Jelly Bean compatible removal
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// removeOnGlobalLayoutListener exists only from API 16.
			getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		} else {
			getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}			
	}
	
	private void fitToScreenHeight() {
		// Use the view's requested layout parameters to resize the view
		View targetView = findViewById(targetViewId);
		ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
		// Uses the longer screen side whatever the orientation, so 1080x1920 gives 1920 px.
		layoutParams.height = getMaxScreenDimension();
		targetView.setLayoutParams(layoutParams);
	}

	public void detach() {
		removeLayoutListener();
	}
	
	/*
	 * Called by the parent fragment to attach the layout to its views
	 */
	public void attach(BaseFragment fragment, int scrollViewId, int anchorViewId, int targetViewId) {
		this.fragment = fragment;
		this.scrollViewId = scrollViewId;
		this.anchorViewId = anchorViewId;
		this.targetViewId = targetViewId;
		
		// The fragment must already be attached to its activity, because the height comes from
		// that activity's display.
		fitToScreenHeight();
		// Each attach registers a new listener but keeps only the latest reference. Call detach
		// before attaching again, or the earlier listener stays registered.
		addLayoutListener();
	}		
	
	/*
	 * Called asynchronously on layout event. Scrolls the ScrollView so that the bottom of the
	 * anchor view lines up with the bottom of the visible area.
	 */
	protected void scrollToAnchor() {		
		// A missing id, or a scroll id that is not a ScrollView, throws and is only logged.
		// Example: an anchor bottom of 1500 and a scroll view height of 800 give scrollY 700.
		try {
			// Get the anchor and scroll view
			View anchor = findViewById(anchorViewId);
			ScrollView scrollView = (ScrollView)findViewById(scrollViewId);
			
			// Scroll to anchor view
			scrollView.smoothScrollTo(scrollView.getLeft(), anchor.getBottom() - scrollView.getHeight());
		} catch(Throwable t) {
			ErrorLog.logException(t);
		}

	}
	
	/*
	 * Returns the larger of the screen's width and height
	 */
	protected int getMaxScreenDimension() {
		Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return Math.max(size.x, size.y);
	}

}
