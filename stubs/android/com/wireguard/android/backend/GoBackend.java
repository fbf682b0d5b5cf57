// Stand-in for the wireguard-android tunnel library's GoBackend, which needs a TUN device and a
// native library. It checks the config it is given and keeps each tunnel's state; no packets flow.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;
import com.wireguard.config.Peer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GoBackend implements Backend {
    // One device, one VPN: shared by every GoBackend the app creates.
    private static final Map<String, Tunnel.State> states = new ConcurrentHashMap<>();
    private static final Map<String, Config> configs = new ConcurrentHashMap<>();

    public GoBackend(Context context) {
    }

    // For tests: the config the named tunnel was last brought up with, or null.
    public static Config lastConfig(String tunnelName) {
        return configs.get(tunnelName);
    }

    @Override
    public Set<String> getRunningTunnelNames() {
        Set<String> running = new HashSet<>();
        for (Map.Entry<String, Tunnel.State> e : states.entrySet()) {
            if (e.getValue() == Tunnel.State.UP) running.add(e.getKey());
        }
        return running;
    }

    @Override
    public Tunnel.State getState(Tunnel tunnel) {
        Tunnel.State state = states.get(tunnel.getName());
        return state == null ? Tunnel.State.DOWN : state;
    }

    @Override
    public Statistics getStatistics(Tunnel tunnel) {
        return new Statistics();
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean isAlwaysOn() {
        return false;
    }

    @Override
    public boolean isLockdownEnabled() {
        return false;
    }

    @Override
    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State current = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        if (state == Tunnel.State.UP) {
            if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            if (config.getInterface().getKeyPair() == null) throw new IllegalArgumentException("interface has no private key");
            if (config.getPeers().isEmpty()) throw new IllegalArgumentException("config has no peer");
            for (Peer peer : config.getPeers()) {
                if (peer.getPublicKey() == null || !peer.getEndpoint().isPresent()) {
                    throw new IllegalArgumentException("peer needs an endpoint and a public key");
                }
            }
            configs.put(tunnel.getName(), config);
        }
        if (state == current) return current;
        states.put(tunnel.getName(), state);
        tunnel.onStateChange(state);
        return state;
    }

    public static class VpnService extends android.net.VpnService {
    }
}
