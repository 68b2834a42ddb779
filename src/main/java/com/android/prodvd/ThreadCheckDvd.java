/*
 * Runs on its own thread to find or select a DVD server through the wrapper, open the disc on it
 * and check its region. Each outcome is posted to the given handler as one empty message code. The
 * region arrays it fills are read later through the getters. In search mode it polls up to 14
 * times, one second apart; in select mode it tries the given uuid once.
 */
package com.android.prodvd;

import android.os.Handler;

import com.android.prodvd.utils.LogManager;

class ThreadCheckDvd extends Thread
{

	private Handler			handle;
	private String			dvdPath;
	private String			serverUUID;
	/**
	 * Only the uuid is kept, and the name is ignored; it must be set before start for select mode
	 * to see it.
	 */
	public void setSelectedServer(String name, String uuid) {
		serverUUID = uuid;
	}

	/**
	 * Filled by WrapperDVDCheckRegionCode. regionChanges[0] appears in the region-change prompt, and
	 * 0 there means no change is offered.
	 */
	private int				regionChanges[];
	/**
	 * Nine entries filled by WrapperDVDCheckRegionCode; entry 1 is what the region-change prompt
	 * passes on.
	 */
	private int				discregionsinfo[];
	private int				deviceregioninfo[];
	private boolean changeSelectedServer;

	/**
	 * changeServer true selects the uuid given to setSelectedServer instead of searching.
	 */
	public ThreadCheckDvd(Handler h, boolean changeServer)
	{

		handle = h;
		changeSelectedServer = changeServer;
		regionChanges = new int[2];
		discregionsinfo = new int[9];
		deviceregioninfo = new int[9];
	}

	public String getDvdPath()
	{
		return dvdPath;
	}

	public int getDiscRegionInfo(int index)
	{
		return discregionsinfo[index];
	}

	public int getRegionChanges(int index)
	{
		return regionChanges[index];
	}

	@Override
	protected void finalize() throws Throwable
	{
		regionChanges = null;
		discregionsinfo = null;
		deviceregioninfo = null;
		handle = null;
		dvdPath = null;
		super.finalize();
	}

	@Override
	public void run()
	{

		String[] serverInfo = new String[2];
		int CheckingTime = 15;
		int ret;
		boolean serverFound = false;

		if (!changeSelectedServer)
		{
			// command 5 refreshes the device list, command 1 queries the device count
			pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(5, serverInfo, DlnaServer.getDlnaConnectionType());
	
			// Starting at 15 and stopping at 1 gives 14 polls. Only a count of exactly one ends
			// the search; 0, 2 or more posts 70 and polls again.
			while (CheckingTime > 1)
			{
				CheckingTime--;
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				int serverCount = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(1, serverInfo, DlnaServer.getDlnaConnectionType());
	
				if (serverCount == 1)
				{
					// The path is the first returned string between slashes, e.g. abc becomes
					// /abc/.
					dvdPath = "/" + serverInfo[0] + "/";
					serverFound = true;
					break;
				}
				else
				{
					handle.sendEmptyMessage(70);
					LogManager.writeDebug("------------After While + " + CheckingTime);
				}
			}
		}
		else
		{
			// The uuid goes in slot 0; a positive result means success, and slot 0 then forms the
			// path.
			serverInfo[0] = serverUUID;
			LogManager.writeDebug("Send to WrapperDLNAExecuteCommand " + serverInfo[0]);
			// command 7 selects the server
			ret = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(7, serverInfo, DlnaServer.getDlnaConnectionType());
			if (ret > 0)
			{
				dvdPath = "/" + serverInfo[0] + "/";
				serverFound = true;
			}
			else
				LogManager.writeError("WrapperDLNAExecuteCommand(SELECT_SERVER," + serverInfo[0] + "," + DlnaServer.getDlnaConnectionType() + ") return " + ret);

		}

		LogManager.writeDebug("------------After While + " + serverFound);
		// After a one-second pause, 61 is posted and the UI shows the connection message.
		if (!serverFound)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			handle.sendEmptyMessage(61);

		}
		else
		{
			// 71 switches the dialog text to Loading in search mode; select mode already shows it.
			if (!changeSelectedServer)
				handle.sendEmptyMessage(71);
			int errorCode = pfplayer.getWrapperObj().WrapperDVDInit(dvdPath, 1, ProDVD_DVDInit.isDVDOriginalMenu);
			LogManager.writeDebug("TEST 1     }}" + errorCode);
			// A failed init posts 61 and ends the check; the region check does not run.
			if (errorCode < 0)
			{
				handle.sendEmptyMessage(61);
				return;
			}
			LogManager.writeDebug("TEST 2");
			errorCode = pfplayer.getWrapperObj().WrapperDVDCheckRegionCode(regionChanges, discregionsinfo, deviceregioninfo);
			// -123 posts 66. Any other negative asks about corruption: 1 posts 101, anything else
			// 61. A result of 0 posts 64 with no changes left and 63 otherwise, and a positive
			// result posts 60 to start playback.
			if (errorCode == -123)
			{
				handle.sendEmptyMessage(66);
			}
			else
			{
				LogManager.writeDebug("TEST 3 " + errorCode);
				if (errorCode < 0)
				{
				    int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
				    LogManager.writeInfo("Media is corrupted: " + result);
				    if(result == 1)
					    handle.sendEmptyMessage(101);
				    else
				        handle.sendEmptyMessage(61);
				}
				else if (errorCode == 0 && regionChanges[0] == 0)
					handle.sendEmptyMessage(64);
				else if (errorCode == 0)
					handle.sendEmptyMessage(63);
				else
					handle.sendEmptyMessage(60);
			}
		}

	}

}
