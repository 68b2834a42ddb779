package com.android.prodvd.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.prodvd.interfaces.OnMoviePlay;
import com.android.prodvd.utils.LogManager;

/**
 * Panel that draws subtitle bitmaps on its surface Canvas
 * 
 */
public class Panel extends SurfaceView implements SurfaceHolder.Callback {
	/** The onPlay. */
	private OnMoviePlay onPlay;

	private Rect src;
	private Rect dest;
	Canvas canvas;

	/**
	 * Sets the on play.
	 * 
	 * @param l
	 *            the new on play
	 */
	public void setOnPlay(OnMoviePlay l) {
		onPlay = l;
	}

	/**
	 * Sets the destination rectangle.
	 * 
	 * @param l
	 *            the left
	 * @param t
	 *            the top
	 * @param r
	 *            the width
	 * @param b
	 *            the height
	 */
	private void setDestRectangle(int l, int t, int r, int b) {
		LogManager.writeInfo("Subtitle panel set dest size :" + l + "," + t + "," + r + "," + b);
		synchronized (this) {
			// r and b are a width and a height, turned here into right and bottom. For example,
			// (10, 20, 300, 200) gives Rect(10, 20, 310, 220).
			dest = new Rect(l, t, r + l, b + t);
		}
	}

	/**
	 * Sets the source size.
	 * 
	 * @param w
	 *            the w
	 * @param h
	 *            the h
	 */
	public void setSize(int w, int h) {
		LogManager.writeDebug("Panel set src size: " + w + "x" + h);
		synchronized (this) {
			// The source always starts at the bitmap origin, so setSize(720, 576) selects the
			// whole 720x576 bitmap.
			src = new Rect(0, 0, w, h);
		}
		LogManager.writeDebug("Panel size: " + src.width() + "x" + src.height());
	}

	/**
	 * Panel Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Panel Init Method
	 */
	public void init() {
		getHolder().setSizeFromLayout();
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Panel Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defstyle
	 */
	public Panel(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		init();
		// Only this constructor places the surface above a media surface, so subtitles can sit
		// over the video.
		setZOrderMediaOverlay(true);
	}

	/**
	 * Panel Constructor
	 * 
	 * @param context
	 */
	public Panel(Context context) {
		super(context);
		init();
	}

	/**
	 * Draws the bitmap unscaled at (left, top) after clearing. Note that top comes before left in
	 * the parameters.
	 */
	public synchronized int drawVobSub(Bitmap bmp, boolean ispg, float top,
            float left) throws Exception {
	    Canvas canvas = getHolder().lockCanvas();
	    // lockCanvas gives null while the surface is not yet created or already destroyed; nothing
	    // was locked then, so nothing is drawn.
	    if (canvas == null)
	            return 1;
	    synchronized (getHolder()) {
	            // CLEAR mode ignores the colour and makes every pixel transparent, so whatever
	            // lies beneath shows through.
	            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
	            if (ispg && bmp!=null) {
	                    canvas.drawBitmap(bmp, left, top, null);
	            }
	    }
	    getHolder().unlockCanvasAndPost(canvas);
	    return 1;
	}


	/**
	 * Draw a bitmap on the surface view
	 * 
	 * @return the int
	 * @throws Exception
	 *             the exception
	 */
	public int drawBitmap(Bitmap bmp, boolean isPg) throws Exception {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null when the surface is not ready. Nothing was locked then, so nothing
		// is unlocked.
		if (canvas == null) {
			LogManager.writeError("Canvas object is NULL!!! Can't draw subtitle.");
			return 1;
		}
		try {
			synchronized (holder) {
				// clear canvas
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

				if (canvas.isOpaque()) {
					LogManager.writeError("Canvas does not support per-pixel alpha");
				}
				// A null bitmap only clears.
				if (bmp != null && !bmp.hasAlpha()) {
					LogManager.writeError("Bitmap does not support per-pixel alpha");
				}

				if (isPg && bmp != null) {
					synchronized (bmp) {
						canvas.drawBitmap(bmp, src, dest, null);
						LogManager.writeVerbose("Bitmap draw success.");
					}
				}
			}
		} finally {
			// Also when the draw throws, e.g. on a recycled bitmap, so the surface is not left
			// locked.
			holder.unlockCanvasAndPost(canvas);
		}
		return 1;
	}

	/**
	 * scale Bitmap in surface view to wanted size
	 * 
	 * @return the int
	 * @throws Exception
	 *             the exception
	 */
	public int drawBitmap(Bitmap bmp) throws Exception {
		// Nothing is drawn before the first surfaceChanged() sets dest, nor while lockCanvas gives
		// null because the surface is not yet created or already destroyed.
		if (dest == null)
			return 1;
		canvas = getHolder().lockCanvas();
		if (canvas == null)
			return 1;
		synchronized (getHolder()) {
			// Clears only when the destination is offset more than 3 pixels from the top or left.
			// Otherwise the new bitmap is drawn over the previous frame.
			if (dest.top > 3 || dest.left > 3) {
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			}
			canvas.drawBitmap(bmp, src, dest, null);
		}
		getHolder().unlockCanvasAndPost(canvas);
		return 1;
	}

	/**
	 * Indicate the fact that the size of the surface has been changed, because
	 * to change scale of video
	 * 
	 * @param holder
	 *            the holder of the surface that has changed.
	 * @param format
	 *            the new pixel format of the surface.
	 * @param width
	 *            integer X - new width of surface view
	 * @param height
	 *            integer Y - new height of surface view
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogManager.writeInfo("Surface changed ...");
		// dest is updated before the listener runs, so a draw that the listener triggers already
		// uses the new surface size.
		setDestRectangle(0, 0, width, height);
		if (onPlay != null) {
			onPlay.MediaPlay(width, height);
		} else {
			LogManager.writeError("onPlay Listener is NULL");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		LogManager.writeInfo("Panel Surface Created!");
	}

	/**
	 * Indicate the fact that the surface is being destroyed, can be a very bad
	 * moment to use the surface view
	 * 
	 * @param holder
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogManager.writeInfo("Panel Surface Destroyed!");
		canvas = null;
	}
}
