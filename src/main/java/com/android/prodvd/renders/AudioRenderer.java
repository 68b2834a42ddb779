/*
 * Pulls PCM blocks from the engine wrapper on its own thread and writes them to an AudioTrack. The
 * track is rebuilt whenever the sample rate or channel count changes. The loop runs only while the
 * audioThread field still holds its own thread, so destroy ends it by clearing that field. The
 * shared fields are changed under the object's lock, and the loop releases its own track on every
 * way out.
 */
package com.android.prodvd.renders;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.android.prodvd.pfplayer;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.utils.LogManager;

/**
 * The audio output of the engine: a thread that moves the engine's 16-bit PCM into an AudioTrack.
 * It keeps asking the engine while paused (the engine then gives 0), so that a stop is seen at
 * once: at the end (-1) the state becomes STOP and the listener gets setPlayingInfo(STOP, 1).
 */
public class AudioRenderer implements Runnable {
	private FilterState state = FilterState.STOP;
	private PlaybackFinishedListener listener;
	private volatile Thread audioThread;
	private AudioTrack track;
	/** A second of 48 kHz stereo. */
	private final byte[] pcm = new byte[48000 * 2 * 2];
	/** Sample rate and channels of the PCM, as the engine gives them. */
	private final int[] format = new int[2];

	/** Starts the thread, or resumes the output after pause(). */
	public int start() {
		LogManager.writeDebug("AudioRenderer start");
		synchronized (this) {
			state = FilterState.RUN;
			// A running thread means this call is a resume: the loop keeps its track, so calling
			// play() is enough.
			if (audioThread != null) {
				if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED)
					track.play();
				return 1;
			}
			audioThread = new Thread(this, "Audio Render");
			audioThread.start();
		}
		return 1;
	}

	public int pause() {
		LogManager.writeDebug("AudioRenderer pause");
		synchronized (this) {
			if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED)
				track.pause();
		}
		return 1;
	}

	/** Ends the thread without a report; its AudioTrack is released. */
	public void destroy() {
		LogManager.writeDebug("AudioRenderer destroy");
		synchronized (this) {
			// Clearing the field is the stop signal; the loop sees it at its next check and
			// releases the track itself.
			audioThread = null;
			if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED)
				track.stop();
		}
	}

	public FilterState getState() {
		synchronized (this) {
			return state;
		}
	}

	public void setState(FilterState st) {
		synchronized (this) {
			state = st;
		}
	}

	public void setOnPlayingEndDetectListener(PlaybackFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Thread myThread = Thread.currentThread();
		AudioTrack myTrack = null;
		int rate = 0, channels = 0;
		// Stops once audioThread is null or no longer holds this thread.
		while (myThread == audioThread) {
			int n = pfplayer.getWrapperObj().WrapperGetAudioBuffer(pcm, format);
			if (n < 0) {
				LogManager.writeDebug("AudioRenderer end of stream " + n);
				boolean report;
				synchronized (this) {
					// Only a thread that is still current reports, so a destroy that comes just
					// before the end gives no callback.
					report = myThread == audioThread;
					if (report) {
						audioThread = null;
						state = FilterState.STOP;
					}
				}
				release(myTrack);
				if (report && listener != null)
					listener.setPlayingInfo(FilterState.STOP, 1);
				return;
			}
			if (n == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
					break;
				}
				continue;
			}
			// The first block always builds a track, because rate and channels start at 0.
			if (format[0] != rate || format[1] != channels) {
				release(myTrack);
				rate = format[0];
				channels = format[1];
				int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int size = AudioTrack.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
				LogManager.writeDebug("AudioTrack " + rate + " Hz, " + channels + " ch");
				// The buffer is at least 8192 bytes, even when the reported minimum is smaller or
				// a negative error code.
				myTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192), AudioTrack.MODE_STREAM);
				synchronized (this) {
					// A destroy during construction leaves the new track unpublished, and the
					// break takes it to the release after the loop.
					if (myThread != audioThread)
						break;
					track = myTrack;
					myTrack.play();
				}
			}
			// In stream mode write blocks until the data is queued, which holds the loop to
			// playback speed.
			myTrack.write(pcm, 0, n);
		}
		release(myTrack);
	}

	private synchronized void release(AudioTrack t) {
		if (t == null)
			return;
		// The shared field is cleared only if it still holds this track, so the other methods
		// never use a released one.
		if (track == t)
			track = null;
		t.release();
	}
}
