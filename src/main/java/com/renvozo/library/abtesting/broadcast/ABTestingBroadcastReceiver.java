package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.abtesting.ABTestingManager;

/**
 * Local broadcasts to the A/B library: GET sends the current codes back, REQUEST asks the server
 * for new ones.
 */
public class ABTestingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE".equals(action)) {
            ABTestingBroadcast.sendCurrentCode(context);
        } else if ("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE".equals(action)) {
            ABTestingManager.requestCodes(context);
        }
    }
}
