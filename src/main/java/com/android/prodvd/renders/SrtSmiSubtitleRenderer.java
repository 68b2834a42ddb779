package com.android.prodvd.renders;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.android.prodvd.pfplayer;
import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.utils.LogManager;

/**
 * The timing loop of the text subtitles: about ten times a second it gives the subtitle the
 * playback time (from the MediaPlayer when isHardware, else from the engine) and sends each change
 * of the line to the listener on the UI thread, as "show" with the HTML or "clear" with "".
 */
public class SrtSmiSubtitleRenderer implements Runnable {
	public static UpdateDataListener listener;
	public static boolean isHardware = false;
	public static MediaPlayer player = null;

	private final ProDVD_Subtitle subtitle;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long[] positionInfo = new long[2];
	private volatile Thread srtThread;

	public SrtSmiSubtitleRenderer(ProDVD_Subtitle subtitle) {
		this.subtitle = subtitle;
	}

	public synchronized void start() {
		if (srtThread != null)
			return;
		srtThread = new Thread(this, "SrtSmi Render");
		srtThread.start();
	}

	/** The loop ends at its next identity check. */
	public synchronized void stop() {
		srtThread = null;
	}

	@Override
	public void run() {
		Thread myThread = Thread.currentThread();
		while (myThread == srtThread) {
			long time = -1;
			try {
				if (isHardware) {
					if (player != null)
						time = player.getCurrentPosition();
				} else if (pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(positionInfo) > 0)
					time = positionInfo[1] / 1000;
			} catch (Exception ex) {
				LogManager.writeDebug("Subtitle time: " + ex.toString());
			}
			if (time >= 0)
				subtitle.seekTo(time);
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				break;
			}
		}
	}

	/**
	 * Sends the subtitle's current line when it differs from the text last sent (SubtitleText,
	 * which the player blanks when it clears its view). A disabled subtitle sends nothing to show.
	 */
	public void update() {
		String html;
		synchronized (subtitle) {
			html = subtitle.srtParams != null && subtitle.srtParams.disableSubtitle ? "" : subtitle.getCurrentSubtitle();
			if (html.equals(subtitle.SubtitleText))
				return;
			subtitle.SubtitleText = html;
		}
		final String txt = html;
		final String type = html.length() > 0 ? "show" : "clear";
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpdateDataListener l = listener;
				if (l != null)
					l.OnUpdateDataListener(txt, type);
			}
		});
	}
}
