/*
 * In start, the test opens the launcher and runs the click list, with settle and dump after each
 * step. settle turns the main looper in 20 ms steps and checks the top activity each time. It
 * opens any activity the top one asked for, moves a finishing one to the closing map, and
 * otherwise refreshes surfaces through WindowHost. The screens deque is the back stack, with its
 * head as the shown activity. closeAll empties both structures in the order the system would, and
 * the finally block always runs it.
 */
package smart.mobile.player.v2;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.prodvd.TestHost;
import com.android.prodvd.WindowHost;
import com.android.prodvd.stubs.MediaStoreStandIn;
import com.android.prodvd.stubs.SmartHubStatusServer;

/**
 * Starts the app as a user would, with Robolectric as the host; run it with -Dtest=Start (README
 * "Start"). It does the host's part only: the stand-ins read prodvd.media.root, prodvd.engine.dir and
 * prodvd.device.media; the MediaStore stand-in is registered; -Dstart.smarthub=N starts the SmartHub
 * status stand-in with status N; Wi-Fi is connected at 127.0.0.1 (TestHost); the launcher's
 * MAIN/LAUNCHER intent is started, and every activity the app starts or finishes after it is started
 * or closed the way the system would (a finished one is paused, the one below resumed, and it is
 * stopped and destroyed half a second later); surfaces are filled (WindowHost). After the start and
 * after each tap of -Dstart.clicks (view id names, comma separated, tapped at their centre as a finger
 * does; "name:N" clicks item N of a list) and -Dstart.wait ms (default 3000) it prints the screen's
 * texts and writes screen-N.png to -Dstart.out (default target/start). When the app calls
 * System.exit, the start closes it and ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final WindowHost host = new WindowHost();
	/**
	 * Back stack: peek is the visible activity. Only that one is resumed; those below it were
	 * paused and stopped in open.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	/** Finished screens, paused, with the time at which they are stopped and destroyed. */
	private final Map<ActivityController<? extends Activity>, Long> closing = new LinkedHashMap<ActivityController<? extends Activity>, Long>();
	private File out;
	/**
	 * shots numbers the pictures. toasts is the toast count already printed, so each new toast is
	 * printed once.
	 */
	private int shots, toasts;

	@Test
	public void start() throws Exception {
		for (String p : new String[] { "prodvd.media.root", "prodvd.engine.dir", "prodvd.device.media" })
			System.out.println(p + " = " + System.getProperty(p, "(default)"));
		out = new File(System.getProperty("start.out", "target/start"));
		out.mkdirs();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		if (System.getProperty("start.smarthub") != null)
			SmartHubStatusServer.start(Integer.parseInt(System.getProperty("start.smarthub")));
		Context app = RuntimeEnvironment.getApplication();
		TestHost.wifi(app);
		TestHost.refuseExit();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// The first activity answering the app's MAIN/LAUNCHER intent is the one started; an
			// app with none fails here.
			launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
			open(launch);
			settle();
			dump("start");
			for (String click : System.getProperty("start.clicks", "").split(",")) {
				// An unset property splits into one empty entry, and that is skipped. Clicks after
				// the app has ended are skipped too.
				if (click.trim().isEmpty() || screens.isEmpty())
					continue;
				try {
					click(click.trim());
					settle();
				} catch (SecurityException exit) { // the app ends its process: so does the host, after closing it
					System.out.println(exit.getMessage());
					// Emptying the stack makes the remaining clicks skip. The dump below then
					// reports that the app has ended.
					closeAll();
				}
				dump("click " + click.trim());
			}
		} finally {
			// Runs again on normal exit or error. With empty stacks it only idles half a second.
			closeAll();
			host.close();
			SmartHubStatusServer.stop();
			System.setSecurityManager(null);
		}
	}

	private void open(Intent intent) throws ClassNotFoundException {
		if (!screens.isEmpty())
			screens.peek().pause().stop();
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The intent is passed to buildActivity so getIntent returns it. setup creates, starts and
		// resumes the new activity.
		screens.push(Robolectric.buildActivity(c, intent).setup());
	}

	/** Runs the app for start.wait ms, starting and closing its activities as they ask. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
		while ((!screens.isEmpty() || !closing.isEmpty()) && System.currentTimeMillis() < end) {
			// Advances the looper's clock by 20 ms and runs what falls due. Closing deadlines use
			// the wall clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (Iterator<Map.Entry<ActivityController<? extends Activity>, Long>> i = closing.entrySet().iterator(); i.hasNext();) {
				Map.Entry<ActivityController<? extends Activity>, Long> done = i.next();
				if (done.getValue() <= System.currentTimeMillis()) {
					done.getKey().stop().destroy();
					i.remove();
				}
			}
			Activity top = screens.isEmpty() ? null : screens.peek().get();
			Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
			// Only one transition happens per pass: a requested start wins over finishing, and
			// surfaces are refreshed only when neither happens.
			if (next != null)
				open(next);
			else if (top != null && top.isFinishing()) {
				// Paused now and destroyed on a later pass, 500 ms on. Meanwhile the screen below
				// is restarted and resumed.
				closing.put(screens.pop().pause(), System.currentTimeMillis() + 500);
				if (!screens.isEmpty())
					screens.peek().restart().resume();
			} else if (top != null)
				host.show(top.getWindow().getDecorView());
			// Real time passes so renderer and server threads run between looper steps.
			Thread.sleep(20);
		}
	}

	/** Ends the app as the system does: pauses the top screen, runs it half a second, then stops and destroys all. */
	private void closeAll() throws Exception {
		if (!screens.isEmpty())
			screens.peek().pause();
		TestHost.idle(500);
		for (ActivityController<? extends Activity> done : closing.keySet())
			done.stop().destroy();
		closing.clear();
		if (!screens.isEmpty())
			screens.peek().stop();
		while (!screens.isEmpty())
			screens.pop().destroy();
	}

	private View window() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog takes clicks and pictures ahead of the activity.
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : screens.peek().get().getWindow().getDecorView();
	}

	private void click(String name) {
		String[] s = name.split(":");
		Activity top = screens.peek().get();
		int id = top.getResources().getIdentifier(s[0], "id", top.getPackageName());
		if (id == 0)
			id = top.getResources().getIdentifier(s[0], "id", "android");
		View v = window().findViewById(id);
		if (v == null)
			v = top.findViewById(id);
		if (v == null)
			throw new IllegalArgumentException("no view " + s[0] + " on this screen");
		if (s.length > 1) {
			AdapterView<?> list = (AdapterView<?>) v;
			int pos = Integer.parseInt(s[1]);
			// The row view is the child at the position minus the first visible one: item 12 with
			// 10 first visible is child 2.
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		} else { // a finger's tap at the view's centre, seen by its touch listener and clicking it when clickable
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// Down and up have the same time and lie at the view's centre. A touch listener
				// sees them as a tap, and a clickable view clicks.
				MotionEvent tap = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
				v.dispatchTouchEvent(tap);
				tap.recycle();
			}
		}
	}

	/** Prints the texts a user sees and writes the window as a PNG. */
	private void dump(String step) throws Exception {
		System.out.println("== screen " + shots + " (" + step + ")"
				+ (screens.isEmpty() ? ": the app has ended" : ": " + screens.peek().get().getClass().getSimpleName()));
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (screens.isEmpty())
			return;
		View decor = screens.peek().get().getWindow().getDecorView();
		texts(decor, "");
		View w = window();
		// At least 1×1, since a bitmap cannot have a zero side before the first layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		decor.draw(c);
		if (w != decor) {
			System.out.println("dialog:");
			texts(w, "  ");
			// Centres the dialog on the screen: a 480-pixel-wide screen and a 300-pixel dialog
			// shift it by 90 pixels.
			c.translate((decor.getWidth() - w.getWidth()) / 2f, (decor.getHeight() - w.getHeight()) / 2f);
			w.draw(c);
		}
		// shots is used for the name and then advanced.
		File png = new File(out, "screen-" + shots++ + ".png");
		try (OutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("picture: " + png.getPath());
	}

	private static void texts(View v, String indent) {
		// A hidden view is skipped with all its children.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = "";
			try {
				// Ids that are not resource entries throw. The text is then printed without a
				// name.
				name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException noName) {
			}
			String box = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println(indent + box + ((TextView) v).getText() + (name.isEmpty() ? "" : "  (" + name + ")"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), indent);
	}
}
