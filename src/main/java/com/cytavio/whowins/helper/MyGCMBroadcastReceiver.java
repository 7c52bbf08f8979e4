package com.cytavio.whowins.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each push broadcast and hands it, with its payload extras unchanged, to
 * MyGCMIntentService while keeping the device awake; the service releases the wake lock when done.
 */
public class MyGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName _component = new ComponentName(context.getPackageName(), MyGCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(_component));
    }
}
