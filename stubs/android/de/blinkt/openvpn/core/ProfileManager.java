// Stand-in for the OpenVPN engine's ProfileManager (ics-openvpn): keeps the profiles in memory
// for the life of the process.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.LinkedHashMap;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public static VpnProfile get(Context context, String profileUUID) {
        return profileUUID == null ? null : getInstance(context).profiles.get(profileUUID);
    }

    // The last connected profile is not remembered (nothing reconnects at boot here), so there is
    // nothing to clear.
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile vp : profiles.values()) {
            if (vp.mName != null && vp.mName.equals(name)) return vp;
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        if (profile != null) profiles.remove(profile.getUUID().toString());
    }

    // Profiles live in memory only; there is no list file to write.
    public void saveProfileList(Context context) {
    }

    public void saveProfile(Context context, VpnProfile profile) {
        addProfile(profile);
    }
}
