// Stand-in for the OpenVPN engine's VpnStatus (ics-openvpn): state listeners and the reports
// LaunchVPN and OpenVPNService send them.
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public static void addStateListener(StateListener sl) {
        stateListeners.addIfAbsent(sl);
    }

    public static void removeStateListener(StateListener sl) {
        stateListeners.remove(sl);
    }

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        for (StateListener sl : stateListeners) {
            sl.updateState(state, msg, resid, level);
        }
    }

    public static void setConnectedVPNProfile(String uuid) {
        for (StateListener sl : stateListeners) {
            sl.setConnectedVPN(uuid);
        }
    }
}
