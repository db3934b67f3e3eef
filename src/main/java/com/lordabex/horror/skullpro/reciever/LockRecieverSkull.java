/*
 * Shows the lock screen on screen-off, boot and quick-boot broadcasts when the lock-enable
 * preference allows it. Each of these actions goes through the same steps: read the enable flag
 * from the shared preference file, with true as the default. If the service has a live instance,
 * that instance is asked to make the lock visible; if not, the service is started with a
 * check_start extra set to true. The screen-on branch is empty.
 */
package com.lordabex.horror.skullpro.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordabex.horror.skullpro.object.CommonVLSkull;
import com.lordabex.horror.skullpro.service.LockServiceSkull;

public class LockRecieverSkull extends BroadcastReceiver {

    /**
     * Both fields are reassigned before each use, so no value is read from an earlier broadcast.
     */
    private SharedPreferences sharedPreferences;
    private boolean check_enable;

    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null)
                return;
            {
                // A null intent or action throws here; the catch below logs it and the broadcast
                // is ignored.
                if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
                    sharedPreferences = context.getSharedPreferences(CommonVLSkull.DATANAME, Context.MODE_PRIVATE);
                    check_enable = sharedPreferences.getBoolean(CommonVLSkull.NAME_LOCK_ENABLE, true);
                    Log.e("check_enable", check_enable + "");
                    if (check_enable) {
                        // When a service instance exists, the lock is shown through it rather than
                        // by starting the service again.
                        if (LockServiceSkull.getInstance() != null) {
                            LockServiceSkull.getInstance().visibleLock(true);
                        } else {
                            Intent serviceIntent = new Intent(context, LockServiceSkull.class);
                            // The same string as CommonVLSkull.CHECK_START, written here as a
                            // literal.
                            serviceIntent.putExtra("check_start", true);
                            context.startService(serviceIntent);
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
                }

                // This test runs after the screen-off chain, so a SCREEN_OFF action matches
                // neither boot action and falls through without doing anything more.
                if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                    this.startLock(context);
                } else {
                    if (intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
                        this.startLock(context);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception thrown while handling the broadcast ends here, so it is logged and
            // does not propagate.
            Log.e("LockRecieverSkull", "broadcast not handled", ex);
        }
    }

    /**
     * Repeats the screen-off steps for boot actions: when the flag is false, nothing is shown and
     * nothing is started.
     */
    private void startLock(Context context) {
        sharedPreferences = context.getSharedPreferences(CommonVLSkull.DATANAME, Context.MODE_PRIVATE);
        check_enable = sharedPreferences.getBoolean(CommonVLSkull.NAME_LOCK_ENABLE, true);
        Log.e("check_enable", check_enable + "");
        if (check_enable) {
            if (LockServiceSkull.getInstance() != null) {
                LockServiceSkull.getInstance().visibleLock(true);
            } else {
                Intent serviceIntent = new Intent(context, LockServiceSkull.class);
                serviceIntent.putExtra("check_start", true);
                context.startService(serviceIntent);
            }
        }
    }
}
