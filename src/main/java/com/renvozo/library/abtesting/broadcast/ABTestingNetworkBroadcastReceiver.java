/*
 * On any broadcast, checks for an active, connected network and asks ABTestingManager to request
 * codes only when there is one; the intent's action is never read.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.abtesting.util.ConnectionChecker;

/**
 * Asks for codes again when the network comes back.
 */
public class ABTestingNetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionChecker.isConnected(context)) {
            ABTestingManager.requestCodes(context);
        }
    }
}
