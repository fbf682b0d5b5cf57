/*
 * Implements the WireGuard backend Tunnel callback, printing each reported state change to
 * standard output.
 */
package wireguard;

import com.wireguard.android.backend.Tunnel;

public class WgTunnel implements Tunnel {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void onStateChange(State state) {
        // Uses the state's toString form.
        System.out.println("--wg states : " + state.toString());
    }
}
