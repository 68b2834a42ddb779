/*
 * Shows the DVD servers that the native wrapper reports and lets the user pick one, which is then
 * opened in ProDVD_DVDInit with its uuid as an extra. onCreate builds the UI, initialises the
 * wrapper and calls dlnaScan to start a scan. It then starts a thread that sends message 5 to the
 * static handler once a second, and the handler answers by calling refresh. refresh reads the
 * server count, names and uuids into the static arrays, restores or resets the selection and ends
 * the progress state. dlnaScan clears the list and restarts the timeout clock. The views, arrays
 * and adapter are all static, so refresh and dlnaScan act on whatever the last created instance
 * stored.
 */
package com.android.prodvd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

@SuppressLint("NewApi")
public class DVDServersListActivity extends Activity {

	/**
	 * Must be non-zero before this activity starts. When it is 0, onCreate logs an error and calls
	 * finish().
	 */
	public static int vendorKey = 0;
	
	static Activity context;
	
	/**
	 * Static, so it is not tied to any one activity instance. Message 5 is the only case it
	 * handles, and the update thread in onCreate sends it.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				refresh();			
				break;
			} // end switch
		}; // end handleMessage
	};
	private static TextItemsAdapter adapter;
	protected Intent intent;
	private static int ORANGE = Color.rgb(242, 84, 20);
	private static int BLUE = Color.rgb(9, 131, 245);
	private static int GRAY = Color.rgb(121, 121, 121);
	private static View btnRefresh;
	private static Button btnOk;
	private static Button btnCancel;
	private static TextView tvAppVer;
	private static TextView tvNote;
	private Thread update;
	private static ListView serversListView;
	private static ProgressBar serverListRefreshProgress;

	protected static long scanStartTime;
	/**
	 * Starts as a one-row list that holds the localized "Empty" placeholder, with a one-slot uuid
	 * array whose entry stays null. refresh and dlnaScan restore this shape whenever there are no
	 * servers, so the adapter is never given an empty list.
	 */
	protected static String[] names = new String[] { LocalLanguage.getValue("id_70", "Empty") };
	protected static String[] uuid = new String[1];
	/**
	 * Slot 0 holds the chosen uuid and slot 1 its name. Only slot 0 is passed on to the next
	 * activity, and refresh updates only slot 0.
	 */
	protected static String[] selectedServer = new String[2];
	protected static String[] path = new String[1];
	protected static int count;
	/**
	 * Compared case-insensitively with the alternate UI type string in onCreate, refresh and the
	 * click handlers. Any other value gets the default layout with OK and Cancel buttons.
	 */
	public static String UI_TYPE  = "Samsung";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(vendorKey == 0){
			LogManager.writeError("Incorrect vendor key.");
			finish();
		}
		LogManager.writeDebug("Create DVD Servers Activity.....");
		LogManager.writeInfo("UI type: " + UI_TYPE);
		int id = 0;
		if(UI_TYPE.equalsIgnoreCase("logitec")){
			id = res.GetLayoutId(getApplicationContext(), "logitec_servers_list");
		}else{
			id = res.GetLayoutId(getApplicationContext(), "dvd_servers_list");
		}
		LogManager.writeDebug("Set layout as content id: " + id);
		setContentView(id);
		
		// btnOk and btnCancel are assigned only in initDefaultUI, which the alternate UI skips.
		// This is why later uses of btnOk check it for null.
		if(!UI_TYPE.equalsIgnoreCase("logitec")){
			initDefaultUI();
		}
		
		serverListRefreshProgress = (ProgressBar) findViewById(res.GetId(this, "refreshServerListProgress"));
		btnRefresh = findViewById(res.GetId(getBaseContext(), "buttonRefresh"));
		// buttonRefresh may be any View in the layout. Only a Button gets the localized caption,
		// but every kind of view gets the click listener.
		if(btnRefresh instanceof Button){
			((Button)btnRefresh).setText(LocalLanguage.getValue("id_112", "Refresh"));
		}
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlnaScan();	
			}
		});


		tvNote = (TextView) findViewById(res.GetId(this, "textNote"));
		setDefaultNote();
		tvAppVer = (TextView) findViewById(res.GetId(this, "textVer"));
		// textVer is optional in the layout. If the package lookup fails, the label is simply left
		// unchanged.
		if(tvAppVer != null){
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				tvAppVer.setText("Ver. " + pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		serversListView = (ListView) findViewById(res.GetId(getBaseContext(), "serversListView"));
		
		serversListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				if(adapter != null){
					LogManager.writeDebug("Click position: " + position);
					String element = (String) adapter.getObject(position);
					LogManager.writeInfo("String " + element);
					// The placeholder row is filtered out by comparing its text with the localized
					// "Empty" string. A server whose name equals that string therefore cannot be
					// picked.
					if(element != null && !element.equalsIgnoreCase(LocalLanguage.getValue("id_70", "Empty"))){
						adapter.setSelectedChanged(position);
						selectedServer[1] = element;
						// OK is enabled only when the adapter returns a non-null uuid for the
						// clicked row.
						selectedServer[0] = adapter.getUUID(position);
						if(btnOk != null)
							btnOk.setEnabled(selectedServer[0] != null);
						
						// Logitec UI has no OK button, so a click opens the server directly
						if(UI_TYPE.equalsIgnoreCase("logitec") && selectedServer[0] != null){
							intent.putExtra("uuid", selectedServer[0]);
							startActivity(intent);
							finish();
						}
					}
				}
			} // end onItemClick()
		}); // end setOnItemClickListener()

				context = this;
				intent = new Intent(this, ProDVD_DVDInit.class);
				// Sets the static vendorKey of ProDVD_DVDInit to 1 before that activity can be
				// started from this list.
				ProDVD_DVDInit.vendorKey = 1;
				adapter = new TextItemsAdapter(context, names);
				// The second argument is the fill color of the selected row: gray under the
				// alternate UI, blue otherwise.
				adapter.setHighlightColors(0, (UI_TYPE.equalsIgnoreCase("logitec"))? GRAY:BLUE); // 2nd parameter color fill selected list item
				serversListView.setAdapter(adapter);

				LogManager.writeDebug("Init Wrapper....");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					pfplayer
							.getWrapperObj()
							.WrapperInit(9999);					
				}
				// The same core count goes to WrapperInit and WrapperSetDeviceInfo. The results
				// are only logged, so a failure does not stop the activity.
				int result = pfplayer.getWrapperObj().WrapperInit(SystemInfo.getProcessorCoreCount());
				LogManager.writeDebug("WrapperInit return " + result);
				LogManager.writeDebug("before WrapperSetDeviceInfo ...");
				// CPU speed is integer-divided by 1000, so 1500000 becomes 1500. The CPU type is
				// passed as its enum ordinal and background buffering as 1 or 0.
				pfplayer.getWrapperObj().WrapperSetDeviceInfo(SystemInfo.getProcessorCoreCount(), SystemInfo.readCpuSpeed() / 1000, SystemInfo.CPU_TYPE.ordinal(), DlnaServer.getEnableBackgroundBuffering() ? 1 : 0);
				LogManager.writeDebug("after WrapperSetDeviceInfo ");
				result = pfplayer.getWrapperObj().WrapperDLNALoad();
				LogManager.writeDebug("WrapperDLNALoad return " + result);

				// The first scan starts only after WrapperDLNALoad, and before the update thread.
				// The 10 second timeout in refresh is therefore counted from this point.
				dlnaScan();
				
				// Refresh the server list once a second until the activity finishes
				update = new Thread(new Runnable() {
					public void run() {

						// Checks its own activity, not the static context, so the loop of a
						// recreated instance ends when that instance is destroyed.
						while (DVDServersListActivity.this.isFinishing() == false && DVDServersListActivity.this.isDestroyed() == false) {
							handler.sendEmptyMessage(5);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});

				update.start();

	} // end onCreate()
	
	/**
	 * Connection type 1 gets the note about the DVD drive and network, and any other type gets the
	 * note about the hub being powered on. dlnaScan calls this again, so each new scan restores
	 * the text that refresh may have replaced.
	 */
	private static void setDefaultNote(){
		if(DlnaServer.getDlnaConnectionType() == 1){
			tvNote.setText(LocalLanguage.getValue("id_110", "If DVD servers can't be found, please check DVD drive and network connection of mobile device and PC."));
		}else{
			tvNote.setText(LocalLanguage.getValue("id_113", "If DVD servers can not be found, please check if Smart Hub is powered on."));
		}
	}

	private void initDefaultUI() {
		TextView title = (TextView) findViewById(res.GetId(this, "titleTextView"));
		title.setText(LocalLanguage.getValue("id_111", "DVD Server List"));
		
		btnOk = (Button) findViewById(res.GetId(getBaseContext(), "buttonOK"));
		btnOk.setText(LocalLanguage.getValue("id_9", "OK"));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a server is selected. Otherwise it passes the uuid as the
				// "uuid" extra, starts the next activity and closes this one.
				if(selectedServer[0] != null){
					intent.putExtra("uuid", selectedServer[0]);
					startActivity(intent);
					finish();	
				}
			}
		});
		btnCancel = (Button) findViewById(res.GetId(getBaseContext(), "buttonCancel"));
		btnCancel.setText(LocalLanguage.getValue("id_28", "Cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Example: the wrapper reports 3 servers and the remembered uuid equals uuid[2], so index
	 * becomes 2 and that row stays highlighted. If the uuid matches none of them, index becomes 0
	 * and uuid[0] becomes the selection. With 0 servers the placeholder list returns, the
	 * selection is cleared and index stays -1.
	 */
	static void refresh() {

		LogManager.writeDebug("Check DVD Server count for connection type " + DlnaServer.getDlnaConnectionType());
		// The return value of command 6 for the current connection type is taken as the server
		// count. path is passed through as the wrapper's string argument.
		count = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(6, path, DlnaServer.getDlnaConnectionType());
		LogManager.writeDebug("DLNA Server count: " + count);
		if (count > 0) {
			// Fresh arrays sized to the count are handed to WrapperDLNAGetDVDServerNames to be
			// filled. Its result is only logged.
			names = new String[count];
			uuid = new String[count];
			LogManager.writeDebug("Get Server Names....");
			int result = pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(
					names, uuid, count);	
			LogManager.writeDebug("WrapperDLNAGetDVDServerNames return "
					+ result);
		} else {
			names = new String[] { LocalLanguage.getValue("id_70", "Empty") };
			uuid = new String[1];
		}

		int index = -1;
		// Under the alternate UI the previous choice is not searched for, so a non-empty list
		// always resets the selection to the first row.
		if(!UI_TYPE.equalsIgnoreCase("logitec") && selectedServer[0] != null){
			for(int i=0; i<uuid.length; i++){
				if(uuid[i] != null && uuid[i].equalsIgnoreCase(selectedServer[0])){
					index = i;
					break;
				}
			}
		}
		if(index == -1){
			if(count > 0){
				index = 0;
				selectedServer[0] = uuid[0];
			}else{
				selectedServer[0] = null;
			}
		}
		// The adapter receives the arrays on every tick, even when nothing has changed.
		adapter.setItems(names, uuid);
		adapter.setSelectedChanged(index);

		// Stop showing progress once servers are found or the scan has run for 10 seconds
		if (count > 0 || ((System.currentTimeMillis() - scanStartTime) >= 10000)) {
			
			if(selectedServer[0] != null){
				if(btnOk != null)
					btnOk.setEnabled(true);
			}else{
				if(btnOk != null)
					btnOk.setEnabled(false);
			}
			btnRefresh.setEnabled(true);
			serverListRefreshProgress.setVisibility(View.GONE);
			serversListView.setVisibility(View.VISIBLE);
		}
		// Under the alternate UI, once servers appear the note changes to a prompt to select one.
		if(count > 0 && UI_TYPE.equalsIgnoreCase("logitec")){
			tvNote.setText(LocalLanguage.getValue("id_116", "Select DVD server."));	
		}
	}

	/**
	 * Asks the wrapper to start a scan with command 5 and hides the list behind the progress bar.
	 * It disables OK and Refresh until refresh ends the progress state, clears the highlight and
	 * records the start time for the 10 second timeout. The arrays reset here reach the adapter
	 * only on the next refresh.
	 */
	static void dlnaScan() {
		names = new String[] { LocalLanguage.getValue("id_70", "Empty") };
		uuid = new String[1];
		pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(5, new String[]{""}, DlnaServer.getDlnaConnectionType());
		serversListView.setVisibility(View.INVISIBLE);
		setDefaultNote();
		serverListRefreshProgress.setVisibility(View.VISIBLE);
		if(btnOk != null)
			btnOk.setEnabled(false);
		btnRefresh.setEnabled(false);
		adapter.setSelectedChanged(-1);
		scanStartTime = System.currentTimeMillis();
	}
}
