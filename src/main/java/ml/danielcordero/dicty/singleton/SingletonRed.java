/*
 * Asks the ConnectivityManager for the active network and reports true only when one exists and is
 * connected.
 */
package ml.danielcordero.dicty.singleton;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class SingletonRed {
    private final Context ctx;

    public SingletonRed(Context ctx) {
        this.ctx = ctx;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here means there is no default network, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
