/*
 * Runs the DVD startup screen. While a background ThreadCheckDvd finds a DVD server, opens the
 * disc and checks its region, a progress dialog is shown, and the thread reports each outcome as
 * an empty message code to the handler here. The handler turns those codes into progress text, an
 * error or region-change prompt, or a launch of the movie player. Once the player has been
 * started, the next onResume asks the wrapper whether the media was corrupted, then shows an error
 * dialog or finishes. onDestroy unloads and destroys the shared pfplayer wrapper and resets its
 * static fields.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;

public class ProDVD_DVDInit extends Activity
{
	/**
	 * Gate checked in onCreate: while it is 0, an error is logged and finish is called.
	 */
	public static int vendorKey	= 0;
	/**
	 * Passed by ThreadCheckDvd as the third argument of WrapperDVDInit.
	 */
	public static int isDVDOriginalMenu = 1;
	/**
	 * Counts 70 messages (failed server polls) since loading last started or stopped, e.g. the
	 * third failed poll shows Connecting...(3).
	 */
	private int connectingCount = 0;
	ThreadCheckDvd dvdThread;
	/**
	 * Set by startDVD, so the onResume after the player returns runs the corrupted-media check
	 * once and clears the flag.
	 */
	private boolean isStarted;
	/**
	 * Dialog id shared by showDialog in onResume and by onCreateDialog.
	 */
	final int MEDIA_IS_CORRUPTED = 2;
	private ProgressDialog progressDialog;

	/**
	 * Built while the activity is constructed, so its callbacks run on the UI thread.
	 * ThreadCheckDvd and the region-change thread post their codes here.
	 */
	private Handler handle = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			// Codes 70 and 71 only change the dialog text; every other code ends loading, so the
			// progress dialog is gone before a prompt appears or the player starts.
			if (msg.what != 70 && msg.what != 71)
			{
				stopLoading();
			}
			switch (msg.what)
			{
			// Region mismatch with changes left: type 1 asks Yes or No.
			case 63:
			    showDialogBoxForDVDConnection(1);
				break;
			// Region mismatch with no changes left.
			case 64:
			    showDialogBoxForDVDConnection(0);
				break;
			// Posted by the region-change thread when the change returned 0 or less.
			case 65:
			    showDialogBoxForDVDConnection(2);
				break;
			// No server found, or disc init failed; type 3 falls to the last branch, which shows
			// the connection title.
			case 61:
			    showDialogBoxForDVDConnection(3);
				break;
			// Posted by the thread after each poll that did not find exactly one server.
			case 70:
				connectingCount++;
				// The thread can still post after onDestroy has cleared the dialog, hence the null
				// check.
				if (progressDialog != null)
					progressDialog
							.setMessage(LocalLanguage.getValue("id_1", "Connecting") + "...(" + connectingCount + ")");

				break;
			// Posted once a server is found in search mode.
			case 71:
				if (progressDialog != null)
				{
					progressDialog.setMessage(LocalLanguage.getValue("id_2", "Loading") + "...");
					progressDialog.setTitle("");
				}
				break;
			// Region accepted, either by the thread or after a successful region change.
			case 60:
				startDVD();
				break;
			// The wrapper reported corrupted media after a failed region check.
			case 101:
			    showDialogBoxForDVDConnection(5);
				break;
			// Posted when the region check returns -123; type 4 shows the one-user message.
			case 66:
			    showDialogBoxForDVDConnection(4);
				break;
			}
			// Returning false lets Handler.handleMessage run as well, which a plain Handler leaves
			// empty.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (vendorKey == 0)
		{
			LogManager.writeError("Incorrect vendor key");
			finish();
		}
		TextView t1 = new TextView(this);
		setContentView(t1);
		isStarted = false;

		// Keeps the screen on while loading; onDestroy removes the flag again.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		lp.screenBrightness = 255;
		getWindow().setAttributes(lp);
		// A 10x10 RGB_565 bitmap is passed to WrapperSanityCheck along with the model and the
		// native library folder, then recycled because nothing else uses it.
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);		
    	pfplayer.getWrapperObj().WrapperSanityCheck(android.os.Build.MODEL, "/data/data/"+getPackageName()+"/lib/", bmp);
		if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
        }

		String m_packPath = "/data/data/" + getPackageName() + "/lib/";

		// A uuid extra means a server was already chosen, so the thread selects it directly and
		// the wrapper setup is skipped. Without one, the wrapper is configured and DLNA loaded
		// before the thread searches.
		String uuid = getIntent().getStringExtra("uuid");
		if (uuid != null)
		{
			LogManager.writeDebug("Selected server UUID: " + uuid);
			dvdThread = new ThreadCheckDvd(handle, true);
			dvdThread.setSelectedServer(null, uuid);
		}
		else
		{
			pfplayer.getWrapperObj().WrapperSetEnvParams(android.os.Build.MODEL, 0, m_packPath);
			if (android.os.Build.VERSION.SDK_INT >= 21)
				pfplayer.getWrapperObj().WrapperInit(9999);

			pfplayer.getWrapperObj().WrapperInit(SystemInfo.getProcessorCoreCount());
			LogManager.writeDebug("before WrapperSetDeviceInfo ...");

			// Arguments are the core count, readCpuSpeed divided by 1000 (e.g. 1500000 becomes
			// 1500), the CPU type ordinal, and 1 or 0 for background buffering.
			pfplayer.getWrapperObj().WrapperSetDeviceInfo(SystemInfo.getProcessorCoreCount(),
					SystemInfo.readCpuSpeed() / 1000, SystemInfo.CPU_TYPE.ordinal(), ((DlnaServer.getEnableBackgroundBuffering()) ? 1
							: 0));
			LogManager.writeDebug("after WrapperSetDeviceInfo ");

			// Loaded before the thread starts, since its run issues WrapperDLNAExecuteCommand.
			pfplayer.getWrapperObj().WrapperDLNALoad();
			dvdThread = new ThreadCheckDvd(handle, false);
		}

		// On API 8 and below the screen is locked to landscape; startDVD passes the requested
		// orientation on to the player.
		if (android.os.Build.VERSION.SDK_INT <= 8)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The thread starts before the dialog exists, but its posts are handled on the UI thread
		// only after onCreate returns, so startLoading has already run.
		dvdThread.start();
		startLoading();
		// Replaces the Please wait text that startLoading sets.
		progressDialog.setMessage(LocalLanguage.getValue("id_2", "Loading") + "...");
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder mediaIsCorrupted;
		switch (id)
		{
		// Dismissing this dialog with OK, or any other way, finishes the activity.
		case MEDIA_IS_CORRUPTED:
			mediaIsCorrupted = new AlertDialog.Builder(this);

			mediaIsCorrupted.setPositiveButton(LocalLanguage.getValue("id_9", "OK"), null);
			mediaIsCorrupted.setMessage(LocalLanguage.getValue("id_103", "System error occurred. Please check your DVD drive and network connection."));
			dialog = mediaIsCorrupted.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});

			break;
		default:
			// Other ids get the platform default.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogManager.writeDebug("DVDInit onResume isStarted = " + isStarted);
		// The flag is true only after startDVD, so this check runs when the activity comes back
		// from the player. A nonzero result shows the error dialog, which finishes the activity
		// when dismissed; 0 finishes at once.
		if (isStarted)
		{
			isStarted = false;
			int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
			LogManager.writeInfo("Media is corrupted: " + result);
			if (result != 0)
				showDialog(MEDIA_IS_CORRUPTED);
			else
			{
				LogManager.writeDebug("Is Media OK =  " + result);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		LogManager.writeDebug("DVDInit onDestroy");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The flag is cleared only when it is set, because the XOR below would otherwise turn it
		// on.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
		{

			lp.flags = lp.flags ^ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			lp.screenBrightness = 255;
			getWindow().setAttributes(lp);
		}

		// DLNA is unloaded before the wrapper is destroyed. createPFPlayer and wrapper are then
		// reset so the destroyed instance is not used again.
		if (pfplayer.wrapper != null)
		{
			pfplayer.getWrapperObj().WrapperDLNAUnload();
			LogManager.writeDebug("Before WrapperDestroy");
			pfplayer.getWrapperObj().WrapperDestroy();
			LogManager.writeDebug("After WrapperDestroy");

			pfplayer.createPFPlayer = 0;// need to create after destroy
			pfplayer.wrapper = null;
		}
		progressDialog = null;
		dvdThread = null;

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		LogManager.writeDebug("DVDInit onPause");
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		LogManager.writeDebug("DVDInit onRestart");
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key down is tracked and consumed, and every key up is consumed, so the default key
		// handling, Back included, never runs on this screen.
		event.startTracking();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return true;
	}

	/**
	 * Starts the movie player with the thread's DVD path, fixed DVD flags and the requested
	 * orientation. The player's vendorKey gate is opened first, and isStarted is set so onResume
	 * checks the media on return.
	 */
	private void startDVD()
	{
		LogManager.writeDebug("StartDVD....");
		Intent intent = new Intent(ProDVD_DVDInit.this, ProDVD_SmartMobileMoviePlayer.class);

		intent.putExtra("m_path", dvdThread.getDvdPath());
		intent.putExtra("m_isDVD", 5);
		intent.putExtra("m_isDVDloaded", 1);
		intent.putExtra("GetCurrentRotation", getRequestedOrientation());
		LogManager.writeDebug("before Set Start Path = " + dvdThread.getDvdPath());

		ProDVD_SmartMobileMoviePlayer.vendorKey = 1;
		startActivity(intent);
		isStarted = true;
		LogManager.writeDebug("After set Start Path");

	}

	private void startLoading()
	{
		// Called at startup and again before each region-change attempt; the counter restarts at 0
		// each time.
		connectingCount = 0;
		progressDialog = ProgressDialog.show(ProDVD_DVDInit.this, "",
				LocalLanguage.getValue("id_10", "Please wait") + "...", true);
		progressDialog.takeKeyEvents(false);
		// Only Search is swallowed; other keys return false and get normal dialog handling.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				LogManager.writeDebug("Key Code  = " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}
				return false;
			}
		});
		progressDialog.show();

	}

	private void stopLoading()
	{
		// Any exception from dismiss is printed and swallowed, so the handler goes on to process
		// the code.
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			connectingCount = 0;
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * The type picks the prompt: 1 is the region-change question with Yes and No, 0 means no
	 * changes left, 2 a failed change, 4 the one-user limit, 5 a system error, and any other value
	 * the connection message with a title. Only type 1 has a positive button.
	 */
	private void showDialogBoxForDVDConnection(int type)
	{

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:

					dialog.dismiss();

					// On Yes, the region change runs on a new thread while a fresh progress dialog
					// shows. Disc region entry 1 is passed, and the thread posts 65 for a result
					// of 0 or less, else 60.
					Thread th = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							int errorCode = pfplayer.getWrapperObj().WrapperDVDChangeRegionCode(dvdThread.getDiscRegionInfo(1));
							if (errorCode <= 0)
							{
								handle.sendEmptyMessage(65);
							}
							else
							{
								handle.sendEmptyMessage(60);
							}
						}
					});

					startLoading();
					th.start();
					break;

				// No, or the single OK button of the other types, closes the dialog and finishes
				// the activity.
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					finish();

					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Search and Back are swallowed, and outside taps are blocked below, so only the buttons
		// close the prompt.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		if (type == 1)
		{
			String messageText;
			messageText = LocalLanguage
					.getValue(
							"id_3",
							"Your drive and DVD region does not match.\nIn order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum "
									+ dvdThread.getRegionChanges(0) + " times allowed)");
			// A translated string may hold %d in place of the count; it is replaced with
			// regionChanges[0], e.g. up to %d times with 3 becomes up to 3 times.
			if (messageText.indexOf("%d") >= 0)
			{
				messageText = messageText.replace("%d", String.valueOf(dvdThread.getRegionChanges(0)));
			}
			LogManager.writeDebug("Show Text =" + messageText + "    ==" + String.valueOf(dvdThread.getRegionChanges(0)));

			builder.setMessage(messageText);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
		}
		else
		{
			builder.setNegativeButton(LocalLanguage.getValue("id_9", " OK "), dialogClickListener);
			if (type == 0)
			{
				String messageText;
				messageText = LocalLanguage
						.getValue("id_4",
								"Your drive and DVD region  does not match.\nIn order to play DVD, you need to change the drive's region.\nBut you have already changed maximum 5 times allowed.");

				builder.setMessage(messageText);
			}
			else if (type == 2)
			{
				builder.setMessage(LocalLanguage.getValue("id_5", "Changing region code failed!"));
			}
			else if (type == 4)
			{

				builder.setMessage(LocalLanguage.getValue("id_104", "1 user is already playing DVD. (maximum 1 user allowed.) Try again later."));
			}
			else if (type == 5)
			{
				builder.setMessage(LocalLanguage.getValue("id_103", "System error occurred. Please check your DVD drive and network connection."));
			}
			else
			{
			    builder.setMessage(LocalLanguage.getValue("id_107", "Please make sure DVD drive is connected and DVD media is in the drive."));
			    builder.setTitle(LocalLanguage.getValue("id_6", "Can not connect to DVD."));
			}
		}
		// No prompt is shown once the activity is finishing.
		if (!isFinishing())
		{
			AlertDialog ad = builder.show();
			ad.setCanceledOnTouchOutside(false);
		}

	}
}
