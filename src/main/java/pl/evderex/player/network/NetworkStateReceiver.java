/*
 * Receives Android broadcasts but ignores them, since both the constructor and onReceive have
 * empty bodies.
 */
package pl.evderex.player.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {
    public NetworkStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
