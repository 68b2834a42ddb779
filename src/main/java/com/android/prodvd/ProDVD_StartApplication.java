/*
 * Opens the DVD, movie or music screens. It checks the API level and argument ranges, stores
 * connection, buffering and surface options in static fields of DlnaServer and the player class,
 * opens the chosen screen's vendorKey gate, sets the language from the device locale and starts
 * that activity. A separate method asks the wrapper for the server count.
 */
package com.android.prodvd;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;

import java.util.Locale;

public class ProDVD_StartApplication
{

    String TAG = "ProDVD_StartApplication";

    /**
     * Defaults: RGBA8888 surface off, media overlay on, transparent window off.
     */
    public void CreatePlayer(Context activeContext, int mediaType, int connectionType, Boolean isBackgroundBufferingEnable)
    {
        CreatePlayer(activeContext, mediaType, connectionType, isBackgroundBufferingEnable, false, true, false);
    }

    /**
     * Any value of 1 or more turns on background buffering, e.g. 2 gives true, while 0 or -1 gives
     * false.
     */
    public void CreatePlayer(Context activeContext, int mediaType, int connectionType, int isBackgroundBufferingEnable)
    {
        CreatePlayer(activeContext, mediaType, connectionType, Boolean.valueOf(isBackgroundBufferingEnable >= 1), false, true, false);
    }

    public void CreatePlayer(Context activeContext, int mediaType, int connectionType, Boolean isBackgroundBufferingEnable, boolean enableSurfaceRGBA8888,
            boolean enableMediaOverlay, boolean setWindowTRANSPARENT)
    {

        // Below API 8 a toast is shown and nothing else happens; no exception is thrown.
        if (android.os.Build.VERSION.SDK_INT < 8)
        {
            Toast.makeText(activeContext, "Minimum OS should be 2.2 . Please upgrade your OS", Toast.LENGTH_LONG).show();
            return;
        }
        // mediaType must be 1 to 4 and connectionType 0 or 1; e.g. mediaType 5 or connectionType 2
        // throws before any static field changes.
        if ((mediaType < 1 || mediaType > 4) || (connectionType < 0 || connectionType > 1))
            throw new IllegalArgumentException("CreatePlayer: Input flag is out of range.");

        LogManager.writeInfo("Create Player: " + enableSurfaceRGBA8888 + " " + enableMediaOverlay + " " + setWindowTRANSPARENT);

        Intent intent = null;
        LogManager.writeDebug("before setConnectionType()....");
        DlnaServer.setConnectionType(connectionType);
        DlnaServer.setEnableBackgroundBuffering(isBackgroundBufferingEnable);

        DlnaServer.selectedServerName = "SmartHub";

        ProDVD_SmartMobileMoviePlayer.enableSurfaceRGBA8888 = enableSurfaceRGBA8888;
        ProDVD_SmartMobileMoviePlayer.enableMediaOverlay = enableMediaOverlay;
        ProDVD_SmartMobileMoviePlayer.setWindowTransparent = setWindowTRANSPARENT;

        // media types: 1 DVD, 2 movie, 3 music, 4 Logitec DVD
        if (mediaType == 4)
            DVDServersListActivity.UI_TYPE = "Logitec";
        else
            DVDServersListActivity.UI_TYPE = "Samsung";

        // Types 1 and 4 open the same server list, and only UI_TYPE, set just above, tells them
        // apart. Each branch sets the target's vendorKey to 1 before starting it.
        if ((mediaType == 1) || (mediaType == 4))
        {
            intent = new Intent(activeContext, DVDServersListActivity.class);
            intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
            DVDServersListActivity.vendorKey = 1;
        }

        else if (mediaType == 2)
        {
            intent = new Intent(activeContext, ProDVD_MovieExplorer.class);
            intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
            ProDVD_MovieExplorer.vendorKey = 1;
        }
        else if (mediaType == 3)
        {
            intent = new Intent(activeContext, ProDVD_MusicExplorer.class);
            intent.putExtra("DVD_VIDEO_MUSIC", mediaType);
            ProDVD_MusicExplorer.vendorKey = 1;

        }

        // The language is reset from the current default locale on every call, before the activity
        // starts.
        LocalLanguage.setLanguageName(Locale.getDefault());
        LocalLanguage.ChangeLanguage(activeContext);

        LogManager.writeDebug("before start intent....");
        activeContext.startActivity(intent);

    }

    /**
     * Returns the wrapper's DVD server count for argument 1, without starting any screen.
     */
    public int GetMovieStreamerServersCount()
    {
        return pfplayer.getWrapperObj().WrapperGetDVDServersCount(1);
    }

}
