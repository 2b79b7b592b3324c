package connectivity;

import android.content.BroadcastReceiver;

/**
 * Holds the one connectivity receiver that the scanner screens register, so only one is active.
 */
public class ConnectivityReceiverHolder {
    private static final ConnectivityReceiverHolder instance = new ConnectivityReceiverHolder();
    private BroadcastReceiver receiver;

    public static ConnectivityReceiverHolder getInstance() {
        return instance;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}
