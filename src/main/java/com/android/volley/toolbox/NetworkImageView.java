package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
	private String a; // image URL
	private ImageLoader d;
	int b; // default image resource id
	int c; // error image resource id
	private o e; // pending image request

	/**
	 * Starts, keeps or cancels the request for this.a. Does nothing until the view has a nonzero
	 * width or height, unless both dimensions are wrap_content.
	 */
	void a(final boolean paramBoolean) {
		
		boolean bol = true;
		int i = this.getWidth();
		int j = this.getHeight();
		
		ScaleType localScaleType = this.getScaleType();
		
		boolean bol1 = false;
		boolean bol2 = false;
		if (this.getLayoutParams() != null) {
			// -2 is LayoutParams.WRAP_CONTENT.
			bol1 = this.getLayoutParams().width == -2 ? bol : false;
			bol2 = this.getLayoutParams().height == -2 ? bol : false;
		}
		if (i != 0 || j != 0 || (bol1 && bol2)) {

			// An empty or null URL cancels any pending request and shows the default image.
			if (TextUtils.isEmpty(this.a)) {
				if (this.e != null) {
					this.e.a();
					this.e = null;
				}
				this.a();
			} else {
				if( (this.e != null) && (this.e.c() != null)) {
					// The pending request already targets this URL, so keep it rather than restart
					// it.
					if( this.e.c().equals(this.a)) return;
					this.e.a();
					this.a();
				}
				Listener<Bitmap> localListener = new Listener<Bitmap>() {
					public void onResponse(final Bitmap paramBitmap, final boolean paramBoolean) {
						if(paramBitmap != null) setImageBitmap(paramBitmap);
					};

					public void onErrorResponse(final VolleyError paramVolleyError) {
					}
				};
				// wrap_content dimensions are requested unbounded
				if (bol1) i = 0;
				if (bol2) j = 0;
				this.e = this.d.a(this.a, localListener, i, j, localScaleType);
			}
		}
	}
	
	/**
	 * Shows the default image resource, or clears the view when none is set (0).
	 */
	private void a() {
		if (this.b != 0) {
			this.setImageResource(this.b);
		} else {
			this.setImageBitmap(null);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#drawableStateChanged()
	 */
	@Override
	protected void drawableStateChanged() {
	    super.drawableStateChanged();
	    invalidate();
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
			// Cancel the pending request and drop the bitmap, so the next layout starts a fresh
			// request.
			if ( e != null ) {
				e.a();
				setImageBitmap(null);
				e = null;
			}
		super.onDetachedFromWindow();
		
	}

	/* (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view's size is known at layout time, so the load is attempted here.
		this.a(true);
	}
	
	public void setDefaultImageResId(int paramInt) {
		this.b = paramInt;
	}

	public void setErrorImageResId(int paramInt) {
		this.c = paramInt;
	}

	protected NetworkImageView() {
		super(null);
	}
}
