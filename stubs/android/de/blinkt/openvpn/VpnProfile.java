// Stand-in for the OpenVPN engine's VpnProfile (ics-openvpn): the fields the app and ConfigParser set.
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public String mName;
    public String mUsername;
    public String mPassword;

    // Filled by ConfigParser from the .ovpn config.
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
    public boolean mUsePassword;

    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
