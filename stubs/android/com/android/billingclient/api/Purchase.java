// Stand-in for Google Play Billing (billing 5.x, SkuDetails API): Purchase, read from the purchase's JSON.
// The app reads a purchase through Gson as "zzc" -> "nameValuePairs" (orderId, productId,
// packageName, purchaseToken), so the JSON is held in a JSONObject field of that name.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject zzc;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    // The stand-in verifies no signature.
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        zzc = new JSONObject(jsonPurchaseInfo);
    }

    public String getPurchaseToken() {
        return zzc.optString("purchaseToken");
    }

    // The stand-in's purchases are completed ones.
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return zzc.optBoolean("acknowledged", false);
    }
}
