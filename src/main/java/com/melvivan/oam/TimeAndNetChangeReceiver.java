package com.melvivan.oam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melvivan.oam.service.KeepService;

/**
 * On every time tick, time or time-zone change and network change, (re)starts KeepService; a
 * service that is already running only gets onStartCommand again.
 */
public class TimeAndNetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is explicit, so only KeepService is started, however often this fires.
        Intent service = new Intent(context, KeepService.class);
        // KeepService goes to the foreground in onCreate, as API 26+ requires of this start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            // Before API 26 a plain start needs no foreground promise.
            context.startService(service);
        }
    }
}
