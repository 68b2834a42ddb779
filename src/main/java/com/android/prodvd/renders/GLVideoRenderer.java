package com.android.prodvd.renders;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.android.prodvd.pfplayer;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.OnMoviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.utils.LogManager;

/**
 * Draws the engine's current RGB565 frame as a GL ES 1.x texture into the movie padding of the
 * surface. When the surface is ready it tells the panel's onPlay listener (on the UI thread); at
 * the end of the video (-1 from the engine) it stops playing and reports setPlayingInfo(STOP, 0).
 */
public class GLVideoRenderer implements GLSurfaceView.Renderer {
	private final GLPanel panel;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean playing = false;
	private volatile boolean changeTexture = true;
	private PlaybackFinishedListener listener;

	private int windowWidth, windowHeight;
	/** False for a DVD, whose frame size may change during playback (menus, titles). */
	private boolean notDvd = true;
	private volatile int screenWidth, screenHeight;
	private volatile int padLeft, padTop, padWidth, padHeight;

	private final int[] texture = new int[1];
	private final int[] videoSize = new int[2];
	private int videoWidth, videoHeight;
	private ByteBuffer frame;
	private FloatBuffer vertices, texCoords;

	public GLVideoRenderer(GLPanel panel) {
		this.panel = panel;
		vertices = floats(new float[] { -1, 1, 1, 1, -1, -1, 1, -1 });
	}

	public void setPlaying(boolean b) {
		playing = b;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** The texture is rebuilt for the engine's video size before the next frame. */
	public void setChangeTexture(boolean b) {
		changeTexture = b;
	}

	/** The part of the surface the video fills. */
	public void setMoviePadding(int left, int top, int w, int h) {
		LogManager.writeDebug("Movie padding: " + left + "," + top + " " + w + "x" + h);
		padLeft = left;
		padTop = top;
		padWidth = w;
		padHeight = h;
	}

	/** The window size stands for the surface size until the surface is made. */
	public void setWindowSize(int w, int h, boolean notDvd) {
		windowWidth = w;
		windowHeight = h;
		this.notDvd = notDvd;
	}

	public int getScreenWidth() {
		return screenWidth > 0 ? screenWidth : windowWidth;
	}

	public int getScreenHeight() {
		return screenHeight > 0 ? screenHeight : windowHeight;
	}

	public void setOnPlayingEndDetectListener(PlaybackFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		LogManager.writeDebug("GL surface created");
		gl.glDisable(GL10.GL_DITHER);
		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glGenTextures(1, texture, 0);
		// a new context has no texture yet
		changeTexture = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		LogManager.writeDebug("GL surface changed: " + width + "x" + height);
		screenWidth = width;
		screenHeight = height;
		if (padWidth <= 0 || padHeight <= 0)
			setMoviePadding(0, 0, width, height);
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMoviePlay l = panel.onPlay;
				if (l != null)
					l.MediaPlay(width, height);
			}
		});
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!changeTexture && !notDvd && pfplayer.getWrapperObj().WrapperGetVideoInfo(videoSize) >= 0
				&& (videoSize[0] != videoWidth || videoSize[1] != videoHeight))
			changeTexture = true;
		if (changeTexture)
			buildTexture(gl);
		if (playing && frame != null) {
			frame.position(0);
			int r = pfplayer.getWrapperObj().WrapperGetVideoFrame(frame);
			if (r > 0) {
				frame.position(0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
				gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, videoWidth, videoHeight, GL10.GL_RGB,
						GL10.GL_UNSIGNED_SHORT_5_6_5, frame);
			} else if (r < 0) {
				LogManager.writeDebug("GL video end of stream " + r);
				playing = false;
				if (listener != null)
					listener.setPlayingInfo(FilterState.STOP, 0);
			}
		}
		int sh = getScreenHeight();
		gl.glViewport(0, 0, getScreenWidth(), sh);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (frame == null)
			return;
		// GL counts y from the bottom of the surface
		gl.glViewport(padLeft, sh - padTop - padHeight, padWidth, padHeight);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * A power-of-two texture holding the engine's frame in its top-left corner, and the frame
	 * buffer; none while the engine has no video size.
	 */
	private void buildTexture(GL10 gl) {
		changeTexture = false;
		frame = null;
		if (pfplayer.getWrapperObj().WrapperGetVideoInfo(videoSize) < 0 || videoSize[0] <= 0 || videoSize[1] <= 0)
			return;
		videoWidth = videoSize[0];
		videoHeight = videoSize[1];
		int tw = Integer.highestOneBit(videoWidth - 1) << 1, th = Integer.highestOneBit(videoHeight - 1) << 1;
		tw = Math.max(tw, 1);
		th = Math.max(th, 1);
		LogManager.writeDebug("GL texture " + tw + "x" + th + " for " + videoWidth + "x" + videoHeight);
		frame = ByteBuffer.allocateDirect(videoWidth * videoHeight * 2).order(ByteOrder.nativeOrder());
		float u = videoWidth / (float) tw, v = videoHeight / (float) th;
		texCoords = floats(new float[] { 0, 0, u, 0, 0, v, u, v });
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 2);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, tw, th, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, null);
	}

	private static FloatBuffer floats(float[] f) {
		FloatBuffer b = ByteBuffer.allocateDirect(f.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(f).position(0);
		return b;
	}
}
