// Stand-in for the strongSwan module's VpnProfileControlActivity: it makes no IKEv2 tunnel. It
// answers START_PROFILE and DISCONNECT with the app's local broadcasts, then finishes.
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnProfileControlActivity extends Activity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String DISCONNECT = "org.strongswan.android.action.DISCONNECT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // the VPN service answers after this activity has gone, once the app is in front again
        new Handler(Looper.getMainLooper()).post(() -> {
            if (START_PROFILE.equals(intent.getAction())) {
                if (canStart(intent)) {
                    lbm.sendBroadcast(new Intent("com.valtavo.iprovpn.ACTION_VPN_CONNECTING"));
                    lbm.sendBroadcast(new Intent("com.valtavo.iprovpn.ACTION_VPN_CONNECTED"));
                } else {
                    lbm.sendBroadcast(new Intent("com.valtavo.iprovpn.ACTION_VPN_SERVER_NOT_RESPONDING"));
                }
            } else if (DISCONNECT.equals(intent.getAction())) {
                lbm.sendBroadcast(new Intent("com.valtavo.iprovpn.ACTION_VPN_DISCONNECTED"));
            }
        });
        finish();
    }

    // IKEv2 with EAP needs the server's remote id and the account's username and password.
    private static boolean canStart(Intent intent) {
        if (TextUtils.isEmpty(intent.getStringExtra("username")) || TextUtils.isEmpty(intent.getStringExtra("password"))) {
            return false;
        }
        String json = intent.getStringExtra("server");
        if (json == null) return false;
        try {
            JSONObject server = new JSONObject(json);
            return !server.isNull("remote_id") && !server.optString("remote_id").isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }
}
