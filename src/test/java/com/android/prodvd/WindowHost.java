/*
 * Gives views the surface events that Robolectric never sends, so code waiting for them runs. show
 * walks the view tree. It hands plain SurfaceViews their holder callbacks whenever their shown
 * state flips. It gives each GLSurfaceView, the first time it is met, a polling thread that drives
 * its renderer. The surfaces map is read and written only by show. The renderer threads share only
 * the open flag and the views they poll, and close ends them.
 */
package com.android.prodvd;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The window system's part under Robolectric, which makes no surfaces: a
 * SurfaceView that is shown gets its holder callbacks (created, then changed with the view's size;
 * destroyed once hidden), and a GLSurfaceView's renderer runs on a thread of its own with a GL10
 * that does nothing: created and changed while the view is shown, then frames while it renders
 * continuously. Call show(root) on the main thread after the views change; close() at the end.
 */
public class WindowHost {
	/**
	 * Holds the state each SurfaceView was last reported in, where a missing entry counts as not
	 * shown. A GLSurfaceView stays mapped to true for good, so its renderer thread starts once.
	 */
	private final Map<SurfaceView, Boolean> surfaces = new HashMap<SurfaceView, Boolean>();
	private final List<Thread> renderers = new ArrayList<Thread>();
	/**
	 * Volatile because the renderer threads read it in their loop while close writes it on the
	 * caller's thread.
	 */
	private volatile boolean open = true;

	public void show(View root) {
		// The GLSurfaceView test must come first: a GLSurfaceView is also a SurfaceView and would
		// otherwise get holder callbacks instead of a renderer.
		if (root instanceof GLSurfaceView) {
			if (!surfaces.containsKey(root)) {
				surfaces.put((SurfaceView) root, true);
				startRenderer((GLSurfaceView) root);
			}
		} else if (root instanceof SurfaceView) {
			SurfaceView view = (SurfaceView) root;
			boolean shown = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
			// Callbacks fire only on a change. A view that was never shown and is still hidden
			// gets no surfaceDestroyed.
			if (shown != Boolean.TRUE.equals(surfaces.get(view))) {
				surfaces.put(view, shown);
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
				// Iterates over a copy, so a callback that adds or removes callbacks does not
				// disturb the loop.
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					if (shown) {
						c.surfaceCreated(holder);
						c.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
					} else
						c.surfaceDestroyed(holder);
				}
			}
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				show(group.getChildAt(i));
		}
	}

	/** Ends the renderer threads. */
	public void close() throws InterruptedException {
		open = false;
		// Each thread sees the cleared flag within one 16 ms sleep, and the 2-second join bounds
		// the wait.
		for (Thread t : renderers)
			t.join(2000);
	}

	private void startRenderer(final GLSurfaceView view) {
		final GLSurfaceView.Renderer renderer;
		try {
			// Reads the renderer from GLSurfaceView's private field, so setRenderer must have been
			// called before the view is shown.
			Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
			f.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) f.get(view);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] args) {
						// Methods returning int, such as glGetError, answer 0. All others answer
						// null.
						return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
					}
				});
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int w = 0, h = 0;
				boolean surface = false;
				while (open) {
					boolean shown = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
					// onSurfaceCreated runs only when a surface appears. onSurfaceChanged follows
					// it, and runs again whenever the size changes while shown.
					if (shown && (!surface || w != view.getWidth() || h != view.getHeight())) {
						if (!surface)
							renderer.onSurfaceCreated(gl, null);
						w = view.getWidth();
						h = view.getHeight();
						renderer.onSurfaceChanged(gl, w, h);
					}
					// Hiding the view drops the surface, so the next show calls onSurfaceCreated
					// again.
					surface = shown;
					if (surface && view.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
						renderer.onDrawFrame(gl);
					try {
						// About 60 polls, and so frames, per second.
						Thread.sleep(16);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		}, "WindowHost GL");
		renderers.add(t);
		t.start();
	}
}
