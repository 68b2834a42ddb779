/*
 * Pauses and resumes a PlayerController as the screen turns off, turns on or is unlocked. Power
 * and keyguard services are looked up on first use and cached in fields.
 */
package com.android.prodvd;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;

import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.utils.LogManager;

public class ScreenReceiver extends BroadcastReceiver
{
    private PlayerController controller;

    private PowerManager powerManager;
    private KeyguardManager keyGuard;

    public ScreenReceiver(PlayerController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // On unlock, playback resumes only when the controller reports landscape; any other
        // orientation leaves it as it is.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
        {
            LogManager.writeDebug("Broadcast ACTION_USER_PRESENT");

            if (controller.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            {
                LogManager.writeDebug("ORIENTATION_LANDSCAPE => let's play...");
                controller.play();
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            LogManager.writeDebug("Broadcast ACTION_SCREEN_OFF");
            // Pauses only if the screen is still off when the broadcast is handled.
            if (!getPowerManager(context).isScreenOn())
                controller.pause();
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            LogManager.writeDebug("Broadcast ACTION_SCREEN_ON");
            // If the screen comes on while the keyguard is still up, nothing resumes here; the
            // unlock broadcast handles that case.
            if (!getKeyGuard(context).inKeyguardRestrictedInputMode())
                controller.play();
        }
        else
        {
            LogManager.writeDebug("Broadcast " + intent.getAction());
        }
    }

    /**
     * Looked up once, through the context of the first call, and reused after that.
     */
    private PowerManager getPowerManager(Context context)
    {
        LogManager.writeDebug("ScreanReciver getPowerManager...");
        if (powerManager == null)
        {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    private KeyguardManager getKeyGuard(Context context)
    {
        LogManager.writeDebug("ScreanReciver getKeyGuard...");
        if (keyGuard == null)
        {
            keyGuard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyGuard;
    }
}
