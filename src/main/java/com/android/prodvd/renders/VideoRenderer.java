/*
 * Shows video on a GL panel and, when subtitle streams exist, subtitles on a separate panel drawn
 * from a bitmap that a background thread fills through the native wrapper. initVideoRenderer
 * starts OpenGL and hides the GL panel, setSubTitlePanel sizes the subtitle panel and allocates
 * the bitmap, and start() makes the GL panel render continuously and launches the subtitle thread
 * if a subtitle panel was stored. pause() and seekTo() reset the shared timing object under its
 * lock. destroyVideoRenderer closes OpenGL, ends the thread through destroy() and only then
 * recycles the bitmap. The thread keeps running only while the volatile subtitleThread field still
 * points to it.
 */
package com.android.prodvd.renders;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;

import com.android.prodvd.ProDVD_SmartMobileMoviePlayer;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.pfplayer;
import com.android.prodvd.subtitles.SubtitleShowTimeControl;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LogManager;

import java.io.File;

public class VideoRenderer{
	protected int m_index = 0;
	/**
	 * Redraws the bitmap last filled by the subtitle thread, passing the same true flag the loop
	 * uses for a filled buffer rather than the false flag it passes before a clear; drawing
	 * exceptions are logged and swallowed.
	 */
	public  void drawLast() {
		if (pg_bmp == null) {
			LogManager.writeWarning("Last subtitle buffer is null.");
		} else {
			try {
				LogManager.writeError("Draw last frame...");
				pgView.drawBitmap(pg_bmp, true);
			} catch (Exception ex) {
			  LogManager.writeError("Draw last frame Ex " + ex.toString());
			  ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The timing object created here is shared by the subtitle thread, pause() and seekTo(), each
	 * of which locks on it.
	 */
	public VideoRenderer(GLPanel panel) {
		glPanel = panel;
		subtitleTime = new SubtitleShowTimeControl();
		state = FilterState.STOP;
	}

	public void setSubTitlePanel(Panel pg_panel, boolean isDVD) {
		LogManager.writeDebug("setSubTitlePanel");
		// Stream type 3 is counted into slot 1: the non-DVD query fills the array itself, while
		// the DVD count is stored in the same slot so that one check covers both cases.
		int[] id_params = new int[2];
		if (!isDVD)
			pfplayer.getWrapperObj().WrapperGetStreamsInfo(3, id_params);
		else {
			id_params[1] = pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(3);
		}
		// With no streams the bitmap is released and pgView is left unchanged, so the panel
		// argument is not stored.
		if (id_params[1] <= 0) {
			if (pg_bmp != null && !pg_bmp.isRecycled()) {
				pg_bmp.recycle();
				pg_bmp = null;
			}
			LogManager.writeDebug("Subtitle Files there is no " + "  " + id_params[1]);
			return;
		}
		pgView = pg_panel;
		int[] size_params = new int[2];
		// A negative result falls back to the size stored by initVideoRenderer, which is zero if
		// that method has not run yet.
		if (pfplayer.getWrapperObj().WrapperGetCodecTagParams(2, size_params) < 0) {
			LogManager.writeError("Incorrect size for Subtitle" + "  --------------");
			size_params[0] = videoWidth;
			size_params[1] = videoHeight;
		}
		if (pgView != null) {
			LogManager.writeInfo("Set sub panel size: " + size_params[0] + "x" + size_params[1]);
			pgView.setSize(size_params[0], size_params[1]);
		}
		// The old bitmap is recycled before a new one is allocated, so only one subtitle bitmap is
		// held at a time.
		if (pg_bmp != null && !pg_bmp.isRecycled()) {
			LogManager.writeDebug("Recycle Sub panel bitmap.");
			pg_bmp.recycle();
			pg_bmp = null;
		}
		try {
			// Sizes are tried in order: for example, a codec size of 720x576 is used as given, a
			// 0x0 codec size falls back to a 1280x720 video size, and if both are empty pg_bmp
			// stays null, which makes the subtitle thread exit at once.
			if (size_params[0]>0 && size_params[1]>0)
				pg_bmp = Bitmap.createBitmap(size_params[0], size_params[1], Bitmap.Config.ARGB_8888);
			else if (videoWidth>0 && videoHeight>0)
				pg_bmp = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
			else{
				LogManager.writeError("Incorrect video size for Subtitle panel !!!! \n\n\n");
			}
			if (pg_bmp==null)
				LogManager.writeError("Subtitle Bitmap object is NULL.");
		} catch(OutOfMemoryError e) {
			LogManager.writeDebug("Video Renderer Subtitle Bitmap error OutOfMemoryError: "+e.toString());
		}
	}

	/**
	 * Always returns 1.
	 */
	public int destroyVideoRenderer() {
		LogManager.writeDebug("begin destroyVideoRender...");
		LogManager.writeDebug("before close open GL--- 0");
		pfplayer.getWrapperObj().closeOpenGL(0);
		LogManager.writeDebug("after close open GL---");
		// The subtitle thread is ended first, so no native call or draw uses the bitmap once it
		// is recycled.
		destroy();
		if (pg_bmp != null && !pg_bmp.isRecycled()) {
			pg_bmp.recycle();
			pg_bmp = null;
		}
		return 1;
	}

	private File prodvdFolder = new File("/sdcard/prodvd");
	private File dumpFolder = new File("/sdcard/prodvd/sub");
	private int videoWidth, videoHeight;

	/**
	 * The width and height are stored because setSubTitlePanel uses them when the codec reports no
	 * subtitle size.
	 */
	public int initVideoRenderer(int width, int height) {
		LogManager.writeDebug("init video render...." + width + "x" + height);
		videoHeight = height;
		videoWidth = width;

		LogManager.writeDebug("before init open GL");
		pfplayer.getWrapperObj().initOpenGL();
		LogManager.writeDebug("after init open GL");
		// If the GL panel is visible, it flags a texture change, requests a frame and sleeps 500
		// ms so the render thread can act before the panel is hidden.
		if (glPanel.getVisibility() == View.VISIBLE) {
			glPanel.getVideoRender().setChangeTexture(true);
			glPanel.requestRender();
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				LogManager.writeError("InitVideoRender sleep Ex: " + ex.toString());
				ex.printStackTrace();
			}
		}
		// The panel stays hidden and not playing until start() shows it again.
		glPanel.setVisibility(View.GONE);
		LogManager.writeDebug("playing false 2");
		glPanel.getVideoRender().setPlaying(false);
		return 1;
	}

	private Panel pgView;

	private volatile Thread subtitleThread;

	private SubtitleShowTimeControl subtitleTime;

	public int start() {
		LogManager.writeDebug("Begin Run of VideoRenderer");
		state = FilterState.RUN;
		// Without a subtitle panel only the GL side is started and no subtitle thread is created.
		if (pgView == null) {
			LogManager.writeDebug("Before setPlaying flag");
			glPanel.getVideoRender().setPlaying(true);
			LogManager.writeDebug("After setPlaying flag");
			if (glPanel.getVisibility() != View.VISIBLE)
				glPanel.setVisibility(View.VISIBLE);
			LogManager.writeDebug("SetRender: RENDERMODE_CONTINUOUSLY");
			glPanel.setRenderMode(GLPanel.RENDERMODE_CONTINUOUSLY);
			LogManager.writeDebug("End Run of VideoRenderer");
			return 1;
		}
		LogManager.writeDebug("Before setPlaying flag");
		glPanel.getVideoRender().setPlaying(true);
		LogManager.writeDebug("After setPlaying flag");
		if (glPanel.getVisibility() != View.VISIBLE)
			glPanel.setVisibility(View.VISIBLE);
		LogManager.writeDebug("SetRender: RENDERMODE_CONTINUOUSLY");
		glPanel.setRenderMode(GLPanel.RENDERMODE_CONTINUOUSLY);
		if (pgView.getVisibility() != View.VISIBLE)
			pgView.setVisibility(View.VISIBLE);
		// Dropping the reference makes any earlier thread fail its identity check and end; it is
		// not joined here.
		if (subtitleThread != null) {
			LogManager.writeVerbose("Release subtitle thread...");
			subtitleThread = null;
		}
		subtitleThread = new Thread(new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
				// A null bitmap means allocation failed or there were no streams, so there is
				// nothing to fill.
				if (pg_bmp == null) {
					LogManager.writeInfo("Exit from sub thread => bitmap is null.");
					return;
				}

				Thread myThread = Thread.currentThread();
				LogManager.writeDebug("subtitle Thread start");
				// Polls every 200 ms until the subtitle surface is valid, checking again while
				// holding the panel's lock so it doesn't log a wait that has already ended. A later
				// start() or destroy() ends the wait as well.
				while (!pgView.getHolder().getSurface().isValid() && myThread == subtitleThread) {
					synchronized (pgView) {
						if (pgView.getHolder().getSurface().isValid())
							break;
						LogManager.writeDebug("Waiting subtitle panel became valid...");
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException ex) {
						LogManager.writeDebug("Exeption Thread " + ex.getMessage() + ex.getStackTrace());
						ex.printStackTrace();
					}
				}
				LogManager.writeDebug(" Subtitle DVD center Thread start");
				// The first clear is skipped while a subtitle is marked as showing, or while a DVD
				// reports its menu as showing (result 1).
				if (!subtitleTime.isShowing() && (!ProDVD_SmartMobileMoviePlayer.isDVD || pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() != 1)) {
					try {
						LogManager.writeDebug("Clear old subtitle & is not DVD Menu...");
						pgView.drawBitmap(pg_bmp, false);
					} catch (Exception ex) {
						LogManager.writeDebug("Clear sub in movie => Ex: " + ex.toString());
					}
				}

				int ret = 1;

				// The loop ends when the native layer reports an error or this thread is replaced
				while (ret > 0 && myThread == subtitleThread) {
					LogManager.writeDebug("Before get subtitle buffer...");
					// The native call fills pg_bmp in place, and its return code selects the
					// branch below.
					ret = pfplayer.getWrapperObj().WrapperGetSubtitleBuffer(pg_bmp);
					LogManager.writeDebug("Subtitle buffer received successfuly: " + pg_bmp.getWidth() + "x" + pg_bmp.getHeight());

					// Codes 0 and -11 clear the panel and keep waiting; ret is reset to 1 so the
					// loop condition still holds.
					if (ret == 0 || ret == -11) {
						LogManager.writeDebug("Subtitle Thread continue" + ret);
						try {
							LogManager.writeDebug("Clear old subtitle before drawing...");
							pgView.drawBitmap(pg_bmp, false);
							ret = 1;
							continue;
						} catch (Exception ex) {
							LogManager.writeError("Clear old sub Ex: " + ex.toString());
							ex.printStackTrace();
							break;
						}
					}


					// Code -6 marks the subtitle as still showing, then ends the thread through
					// the negative-code check below.
					if (ret == -6) {
						LogManager.writeInfo("Don't clear subtitle => PAUSE mode...");
						subtitleTime.setShowing(true);
					}

					if (ret < 0 || pg_bmp == null) {
						LogManager.writeError("subtitle Thread break " + ret);
						break;
					}

					// A positive code draws the filled bitmap, and the same code is then stored as
					// the display time under the timing lock.
					try {
						LogManager.writeVerbose("sub draw 1");
						pgView.drawBitmap(pg_bmp, true);
					} catch (Exception ex) {
						LogManager.writeError("Sub draw 1 Ex " + ex.toString());
						ex.printStackTrace();
						break;
					}
					LogManager.writeDebug("After Drawing m_pg_bmp");
					synchronized (subtitleTime) {
						LogManager.writeDebug("n == " + ret);
						subtitleTime.setDisplayTime(ret);
						subtitleTime.setShowing(true);
					}
				}
				LogManager.writeDebug("-----------Subtitle Thread end");
			}
		}, "Subtitle Thread");
		subtitleThread.start();
		LogManager.writeDebug("End Start of VideoRenderer");
		return 1;
	}

	private FilterState state;
	/**
	 * Volatile because the subtitle thread reads it while setSubTitlePanel and
	 * destroyVideoRenderer replace or release it.
	 */
	private volatile Bitmap pg_bmp;
	private GLPanel glPanel;
	
	/**
	 * State is read and written under this object's lock, so callers on other threads see the last
	 * value set.
	 */
	public FilterState getState() {
		LogManager.writeDebug("VideoRender getState()");
		synchronized (this) {
			LogManager.writeDebug("VideoRender getState() begin");
			return state;
		}
	}

	public void setState(FilterState st) {
		synchronized (this) {
			state = st;
		}
	}
	
	public  void setOnPlayingEndDetectListener(PlaybackFinishedListener listener) {
		glPanel.getVideoRender().setOnPlayingEndDetectListener(listener);
	}
	
	/**
	 * Clearing the showing flag lets the next pass of the subtitle thread clear the panel instead
	 * of keeping the old subtitle.
	 */
	public int pause() {
		LogManager.writeDebug("BEGIN VIDEO RENDER ---- PAUSE...");
		synchronized (subtitleTime) {
			subtitleTime.setShowing(false);
		}
		LogManager.writeDebug("ENDzx VIDEO RENDER ---- PAUSE...");
		return 1;
	}

	/**
	 * Unlike pause(), it also resets the display time to -1, so no timing carries over past a
	 * seek.
	 */
	public int seekTo() {
		synchronized (subtitleTime) {
			subtitleTime.setShowing(false);
			subtitleTime.setDisplayTime(-1);
			return 1;
		}
	}

	/**
	 * Clearing the field makes a running subtitle loop fail its identity check and end; its
	 * current pass is waited for, so the bitmap can then be replaced or released.
	 */
	public void destroy() {
		try {
			if (subtitleThread != null) {
				// The thread is copied to a local before the field is cleared so join() still has
				// it; join blocks with no timeout until the current native buffer call returns,
				// and any exception, including an interrupt, is only logged.
				Thread running = subtitleThread;
				subtitleThread = null;
				running.join();
			}
		} catch (Exception ex) {
			LogManager.writeDebug(ex.toString());
		}
	}
	
	
}
