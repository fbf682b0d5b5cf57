// Stand-in for the OpenVPN engine's OpenVPNService (ics-openvpn): a bindable service whose
// stopVPN reports LEVEL_NOTCONNECTED. It runs no OpenVPN process.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNService extends Service {
    // Set by the app when it stops. This stand-in connects at once in LaunchVPN, so no attempt is
    // ever in flight for it to abort.
    public static boolean abortConnectionVPN = false;

    private final IOpenVPNServiceInternal.Stub mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            App.connection_status = 0;
            VpnStatus.updateStateString("NOPROCESS", "stopped", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
