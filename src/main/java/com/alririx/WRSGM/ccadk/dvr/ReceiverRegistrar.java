/*
 * Static helpers that call an activity's three-argument registerReceiver with the given flags, one
 * overload each for DVRActivity and UpgradeActivity, and return its sticky-intent result.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.alririx.WRSGM.module.setting.UpgradeActivity;

public final class ReceiverRegistrar {
    public static Intent registerReceiver(DVRActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(UpgradeActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }
}
