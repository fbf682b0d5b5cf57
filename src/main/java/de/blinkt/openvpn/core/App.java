/*
 * An Application subclass that records itself in onCreate so getApplication can return the context
 * statically. It also keeps VPN state in public static fields that other code reads and writes
 * directly. The WireGuard tunnel is created once with the class, and every getTunnel call returns
 * that same instance. getBackend returns only what setBackend last stored, and null before that.
 */
package de.blinkt.openvpn.core;

import android.app.Application;
import android.content.Context;

import com.valtavo.iprovpn.beans.Server;
import com.wireguard.android.backend.Backend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Peer;

import wireguard.WgTunnel;

/**
 * The application. Holds the VPN state shared by the screens and the VPN code, in memory only.
 */
public class App extends Application {

    private static Context application;

    public static int connection_status = 0;
    public static IOpenVPNServiceInternal mService;
    public static Tunnel.State tunnelStatus = Tunnel.State.DOWN;
    public static Backend backend;
    public static Peer.Builder peerBuilder = new Peer.Builder();
    public static boolean abortConnection = false;
    public static int CountDown = 0;
    public static Server server;

    private static final Tunnel tunnel = new WgTunnel();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Context getApplication() {
        return application;
    }

    public static Backend getBackend() {
        return backend;
    }

    public static void setBackend(Backend backend) {
        App.backend = backend;
    }

    public static Tunnel getTunnel() {
        return tunnel;
    }
}
