/*
 * Test launcher screen for the player library. onCreate wires four buttons and the server-count
 * button to this activity, sets up three option checkboxes and shows device details, also writing
 * model, OS and core count to LogManager. onClick turns a play-button press into a player type and
 * passes it, with the checkbox states as 1/0 flags, to CreatePlayer on the shared startApp
 * instance; that instance also answers the server-count query. The checkbox fields are assigned in
 * onCreate and read in onClick.
 */
package smart.mobile.player.v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.ProDVD_StartApplication;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.Ping;
import com.android.prodvd.utils.SystemInfo;

public class LibTestApplicationActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Created with the activity and reused for every player launch and server-count query.
	 */
	ProDVD_StartApplication startApp = new ProDVD_StartApplication();
	CheckBox enableBackgroundBuff, isMovieStreamer, enableLogitecUI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Button m_dvd = (Button) this.findViewById(R.id.m_dvd);
		m_dvd.setOnClickListener(this);

		Button m_video = (Button) this.findViewById(R.id.m_video);
		m_video.setOnClickListener(this);

		Button m_music = (Button) this.findViewById(R.id.m_music);
		m_music.setOnClickListener(this);

		Button m_exit = (Button) this.findViewById(R.id.m_exit);
		m_exit.setOnClickListener(this);		

		enableBackgroundBuff = (CheckBox) this.findViewById(R.id.enableBackgroundBuffering);
		isMovieStreamer = (CheckBox) this.findViewById(R.id.isMovieStreamer);
		enableLogitecUI = (CheckBox) this.findViewById(R.id.enableLogitecUI);
		isMovieStreamer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(enableBackgroundBuff != null){
					if(isChecked)
						enableBackgroundBuff.setChecked(true);
					else
					{
						// Unchecking the streamer option clears background buffering only on
						// single-core or non-NEON devices; on capable devices it keeps its current
						// state.
						if( SystemInfo.getProcessorCoreCount() < 2  || SystemInfo.getProcessorType() != SystemInfo.CPU.NEON )
							enableBackgroundBuff.setChecked(false);
					}
				}
			}
		});
		// Initial default: checked only with at least two cores and a NEON processor, matching the
		// rule in the listener above.
		enableBackgroundBuff.setChecked( SystemInfo.getProcessorCoreCount() < 2 || SystemInfo.getProcessorType() != SystemInfo.CPU.NEON? false:true );

		Button serversCount = (Button) this.findViewById(R.id.serversCount);
		serversCount.setOnClickListener(this);

		//define for device name
		TextView deviceName=(TextView)findViewById(R.id.deviceName);
		deviceName.setText("Device Name :"+android.os.Build.MANUFACTURER+"  "+android.os.Build.MODEL);
		LogManager.writeInfo("Device model: "+android.os.Build.MODEL);

		//OS version
		TextView OSVersion=(TextView)findViewById(R.id.OSVersion);
		OSVersion.setText("OS version :"+android.os.Build.VERSION.RELEASE);
		LogManager.writeInfo("OS ver: "+android.os.Build.VERSION.RELEASE);
		LogManager.writeInfo("OS sdk-int: "+android.os.Build.VERSION.SDK_INT);

		//screen size
		TextView ScreenSize=(TextView)findViewById(R.id.ScreenSize);
		// Shown as height x width, in that order.
		ScreenSize.setText("Screen Size :"+(this.getWindowManager().getDefaultDisplay().getHeight())+"x"+(this.getWindowManager().getDefaultDisplay().getWidth()));

		//Device speed
		TextView deviceSpeed=(TextView)findViewById(R.id.deviceSpeed);
		int cpuSpeed = SystemInfo.readCpuSpeed();
		String strSpeed = "Proccessor speed :";
		// Thresholds treat readCpuSpeed as thousandths of a MHz: 1512000 gives "1,5 GHz"
		// (512000/1000/100 = 5, so only one truncated digit), 800000 gives "800 MHz", and 100 or
		// less gives "Unknown".
		if(cpuSpeed >= 1000000)
		{
			strSpeed +=(cpuSpeed / 1000000) + ",";
			strSpeed += ((cpuSpeed % 1000000) / 1000)/100 + " GHz";
		}
		else if( cpuSpeed > 100)strSpeed += (cpuSpeed / 1000) + " MHz";
		else strSpeed += "Unknown";

		deviceSpeed.setText(strSpeed);

		//Number of processor cores
		TextView NumberOfCore=(TextView)findViewById(R.id.NumberOfCore);
		NumberOfCore.setText("Number of Core :"+SystemInfo.getProcessorCoreCount());
		// getText() returns the label too, so the log line holds "Number of Core :" followed by
		// the count.
		LogManager.writeInfo("Number of CPU Core: "+NumberOfCore.getText());
	}

	@Override
	public void onClick(View v) {
		// Stays -1 for exit, server count and unknown views, so no player is created for them.
		int playType = -1;
		switch (v.getId()) {
		case R.id.m_dvd:
			playType = 1;
			break;

		case R.id.m_video:
			playType = 2;
			break;

		case R.id.m_music:
			playType = 3;
			break;

		case R.id.m_exit:
			finish();
			// Ends the whole process after finishing the activity.
			System.exit(1);
			break;

		case R.id.serversCount:
			try {
				// The reachability result is not checked; the count is queried regardless. Any
				// exception only prints a stack trace and no toast is shown.
				Ping.isReachable(this, 10000, true);
				Toast.makeText(v.getContext(), "MS count = "+startApp.GetMovieStreamerServersCount(), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

		if( playType > -1){
			// DVD with the Logitec UI enabled uses player type 4
			if(playType == 1 && enableLogitecUI.isChecked())
				playType = 4;

			startApp.CreatePlayer( v.getContext(), playType
					, (isMovieStreamer.isChecked()? 1:0) 
					, (enableBackgroundBuff.isChecked()? 1:0) );
		}
	}
}
