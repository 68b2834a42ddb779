/*
 * Forwards each engine event to a Handler as a Message, so the player handles it on that handler's
 * thread.
 */
package com.android.prodvd;

import android.os.Handler;

/**
 * Receives engine events (registered with WrapperSetCallback as "callback", "(IILjava/lang/Object;)I")
 * and posts each one to the player's handler: what = event code, arg1 = value, obj = data.
 */
public class EngineCallback {
	private Handler handler;

	public EngineCallback(Handler h) {
		handler = h;
	}

	public int callback(int code, int value, Object data) {
		handler.obtainMessage(code, value, 0, data).sendToTarget();
		// The engine always gets 0 back.
		return 0;
	}
}
