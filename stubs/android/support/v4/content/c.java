/*
 * Stands in for the Android support library's LocalBroadcastManager under its shrunk name: a(context)
 * gives the process's manager, a(receiver, filter) registers a receiver and a(intent) delivers a
 * broadcast at once to each receiver whose filter takes its action.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedHashMap;
import java.util.Map;

public class c {

    private static c instance;

    private final Context context;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context) {
        if (instance == null) {
            instance = new c(context.getApplicationContext());
        }
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public boolean a(Intent intent) {
        boolean delivered = false;
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().matchAction(intent.getAction())) {
                entry.getKey().onReceive(context, intent);
                delivered = true;
            }
        }
        return delivered;
    }
}
