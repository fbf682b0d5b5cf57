// Stand-in for the OpenVPN engine's ConnectionStatus (ics-openvpn): the levels the app and the stand-ins use.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
