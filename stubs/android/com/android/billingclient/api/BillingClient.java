// Stand-in for Google Play Billing (billing 5.x, SkuDetails API): BillingClient. Play's billing
// service can't run here, so it answers unpaid: setup OK, product details from catalogue.json
// beside it, and every purchase flow ends USER_CANCELED with no purchase. Answers arrive on the
// main looper. Only code among the tests may set `checkout` to act as the purchase screen.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    // The purchase screen: null (unpaid) unless a test plugs one in.
    public static Checkout checkout;

    public interface Checkout {
        BillingResult onLaunch(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener);
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener or no enablePendingPurchases() call, where Play Billing's
         * builder throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always ends OK and the service never disconnects, so onBillingServiceDisconnected is
     * never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("com/android/billingclient/api/catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String sku : params.skus) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject product = catalogue.getJSONObject(i);
                    if (sku.equals(product.getString("productId")) && product.getString("type").equals(params.skuType)) {
                        found.add(new SkuDetails(product.toString()));
                    }
                }
            }
        } catch (Exception e) {
            // A missing or bad catalogue throws to the caller here instead of reaching the
            // listener as an error result.
            throw new IllegalStateException("billing stand-in catalogue unreadable", e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (checkout != null) return checkout.onLaunch(activity, params.skuDetails, listener);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Ignores the token: every acknowledgement answers OK, and Purchase.isAcknowledged() still
     * reads only its JSON.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
