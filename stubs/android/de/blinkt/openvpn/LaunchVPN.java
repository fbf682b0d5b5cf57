// Stand-in for the OpenVPN engine's LaunchVPN activity (ics-openvpn). It makes no tunnel: it
// "connects" the stored profile by setting App.connection_status = 3 and reporting LEVEL_CONNECTED.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "no profile for this id", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        } else if (profile.mUsePassword && (TextUtils.isEmpty(profile.mUsername) || TextUtils.isEmpty(profile.mPassword))) {
            VpnStatus.updateStateString("AUTH_FAILED", "no username or password", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        } else {
            App.connection_status = 3;
            VpnStatus.setConnectedVPNProfile(profile.getUUID().toString());
            VpnStatus.updateStateString("CONNECTED", profile.mServerName, 0, ConnectionStatus.LEVEL_CONNECTED);
        }
        // Finishes at once with no VPN consent prompt or credentials dialog, both of which the
        // real activity can show before connecting.
        finish();
    }
}
