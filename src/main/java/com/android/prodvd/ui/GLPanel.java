/*
 * Hosts a GLVideoRenderer inside a GLSurfaceView. The constructor creates the renderer, attaches
 * it, asks for focus and leaves it not playing. It turns on GL call logging and GL error checks
 * only when LogManager logging is enabled. Other code reaches the renderer through getVideoRender
 * or forwards movie padding to it. Focus changes and render-mode changes are only logged before
 * the base behaviour runs.
 */
package com.android.prodvd.ui;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.android.prodvd.interfaces.OnMoviePlay;
import com.android.prodvd.renders.GLVideoRenderer;
import com.android.prodvd.utils.LogManager;

public class GLPanel extends GLSurfaceView {
	
	private GLVideoRenderer ren;
	public OnMoviePlay onPlay;

	public GLPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs first in the constructor because GLSurfaceView accepts setRenderer only once per
		// view, and setRenderMode only after it.
		setRenderer();
		if (LogManager.IsEnableLog) {
			setDebugFlags(DEBUG_LOG_GL_CALLS | DEBUG_CHECK_GL_ERROR);
		}		
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
	    LogManager.writeDebug("GL Panel Focus changed "+gainFocus);
	    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	 
	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogManager.writeDebug("GL Panel Window Focus changed "+hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

	/**
	 * Sets On Play Listener.
	 *
	 * @param l
	 *            the new on play
	 */
	public void setOnPlay(OnMoviePlay l) {
		onPlay = l;
	}

	
	/**
	 * Attaching the renderer starts the GL thread; the renderer then stays not playing until
	 * something calls setPlaying(true) on it.
	 */
	private void setRenderer() {
		ren = new GLVideoRenderer(this);
		setRenderer(ren);		
		requestFocus();
		LogManager.writeDebug("playing false 4");
		ren.setPlaying(false);
	}

	@Override
	public void setRenderMode(int renderMode) {
		if(renderMode==RENDERMODE_CONTINUOUSLY)
			LogManager.writeError("RENDERMODE_CONTINUOUSLY");
		else
			LogManager.writeError("RENDERMODE_WHEN_DIRTY");
		// Both modes are logged through writeError, so the choice shows up even in the error log.
		super.setRenderMode(renderMode);
	}
	
	public GLVideoRenderer getVideoRender() {
		return ren;
	}
	
	/**
	 * The four values go to the renderer unchanged; w and h are not turned into right and bottom
	 * edges here.
	 */
	public void setMoviePadding (int left, int top, int w, int h) {
		ren.setMoviePadding(left, top, w, h);
	}
}
