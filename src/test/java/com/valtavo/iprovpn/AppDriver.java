package com.valtavo.iprovpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app in tests the way its user does: through the views of the screen that is showing. */
public final class AppDriver {
    private static final AtomicInteger accounts = new AtomicInteger();

    private AppDriver() {
    }

    /** The app from its launcher, settled (see RunActivity). */
    public static Activity start(boolean tv) {
        return RunActivity.launch(tv);
    }

    public static Activity settle() {
        return RunActivity.settle();
    }

    /** The user leaves the app (home button) and comes back: the top activity is paused and stopped, then resumed. */
    public static Activity leaveAndReturn() {
        RunActivity.controllerOf(RunActivity.top()).pause().stop();
        return settle();
    }

    /** The system recreates the top activity (as on rotation): its state is saved, and fragments are rebuilt from it. */
    public static Activity recreate() {
        RunActivity.controllerOf(RunActivity.top()).recreate();
        return settle();
    }

    public static Activity activity() {
        return RunActivity.top();
    }

    /** The fragment showing on top (the last one added that is visible). */
    public static Fragment topFragment() {
        List<Fragment> fs = ((FragmentActivity) activity()).getSupportFragmentManager().getFragments();
        for (int i = fs.size() - 1; i >= 0; i--) if (fs.get(i).isVisible()) return fs.get(i);
        return null;
    }

    /** The shown view with this id: in the dialog on top if one shows it, else on the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View v = find(d.getWindow().getDecorView(), id);
            if (v != null) return (T) v;
        }
        View v = find(activity().getWindow().getDecorView(), id);
        if (v == null) throw new AssertionError("no view shown with id " + activity().getResources().getResourceEntryName(id));
        return (T) v;
    }

    private static View find(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static boolean shown(int id) {
        return find(activity().getWindow().getDecorView(), id) != null;
    }

    public static Activity click(int id) {
        view(id).performClick();
        return settle();
    }

    public static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the snackbar showing, or null. */
    public static String snackbar() {
        View v = find(activity().getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Each test starts unpaid and with no OpenVPN profile left by the one before (the engine stand-in keeps them per process). */
    public static ExternalResource fresh() {
        return new ExternalResource() {
            @Override
            protected void before() {
                BillingClient.checkout = null;
                ProfileManager pm = ProfileManager.getInstance(RuntimeEnvironment.getApplication());
                for (VpnProfile vp; (vp = pm.getProfileByName(Build.MODEL)) != null; ) pm.removeProfile(RuntimeEnvironment.getApplication(), vp);
            }

            @Override
            protected void after() {
                BillingClient.checkout = null;
            }
        };
    }

    /** A checkout that pays: the one way, for test code only, to make the billing stand-in answer with a purchase. */
    public static BillingClient.Checkout paying() {
        return (activity, sku, listener) -> {
            try {
                String json = "{\"orderId\":\"GPA.0001\",\"productId\":\"" + sku.getSku()
                        + "\",\"packageName\":\"com.valtavo.iprovpn\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
                listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), new ArrayList<>(List.of(new Purchase(json, "sig"))));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return new BillingResult(BillingClient.BillingResponseCode.OK);
        };
    }

    /** A new account on the backend stand-in, made as test setup (the sign-up screen's own job is J03). */
    public static String newAccount(String password) {
        String email = "user" + accounts.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        backend.BackendServer.start();
        post("signup", "email=" + enc(email) + "&password=" + enc(password) + "&name=Test");
        return email;
    }

    /** Starts the app with a new account logged in through the login screen; returns its email. */
    public static String loggedIn(boolean tv, String password) {
        String email = newAccount(password);
        start(tv);
        type(R.id.etEmail, email);
        type(R.id.etPassword, password);
        click(R.id.tvLogin);
        return email;
    }

    static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
