/*
 * Adapts Retrofit's callback to a ResponseCallback listener and sorts each outcome by status code
 * into onSuccess, onFail or onError. Both callbacks first check connectivity through the
 * application context. When offline, they show a toast and return without calling the listener. An
 * optional view is re-enabled once a response or failure gets past that check. The two-argument
 * listener methods forward to the three-argument ones with request code 0, and onError is the only
 * method a listener must implement.
 */
package com.valtavo.iprovpn.retrofit;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.helpers.UIHelper;
import com.valtavo.iprovpn.utils.CheckInternetConnection;

import de.blinkt.openvpn.core.App;

import java.util.Objects;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitNetworkHandling<T> implements Callback<T> {

    private final ResponseCallback<T> listener;
    /**
     * Null with the one-argument constructor, in which case no view is re-enabled.
     */
    private View view;
    /**
     * Taken from the application when the handler is built, so it is already set before any
     * callback runs.
     */
    private final Context context = App.getApplication();


    public RetrofitNetworkHandling(final ResponseCallback<T> listener) {
        this.listener = listener;
    }


    public RetrofitNetworkHandling(View view,
                                   final ResponseCallback<T> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // Checked before the status code, so while offline even a 200 response reaches no listener
        // method and only the toast appears.
        if (!CheckInternetConnection.getInternetConnection(context).isConnectedToInternet()) {
            UIHelper.showToast(R.string.chk_internet_connectivity);
            return;
        }
        if (response.headers().get("auth-token") != null && !response.headers().get("auth-token").equals("")) {
            BasePreferenceHelper pre = new BasePreferenceHelper(context.getApplicationContext());
        }

        // Re-enabled before the listener runs, so a listener that disables the view again leaves
        // it disabled.
        if (view != null) {
            view.setEnabled(true);
        }
        switch (response.code()) {
            // Only 200 and 202 count as success; any other code, such as 201, falls to the default
            // branch and reaches onFail.
            case 200:
            case 202:
                listener.onSuccess(call, response.body());
                break;
            // onFail receives the error body parsed as a WebResponse (its type is named without T,
            // which Gson can't read). If reading or parsing it throws, onError receives an empty
            // WebResponse instead.
            case 403:
                try {
                    String errorBody = response.errorBody().string();
                    Type webType = new TypeToken<WebResponse<Object>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Gson returns null for an empty error body, so in that case onFail receives
                    // null rather than the catch block running.
                    WebResponse<T> error = gson.fromJson(errorBody, webType);
                    listener.onFail(call, (T) error);

                } catch (Exception e) {
                    e.printStackTrace();
                    WebResponse<T> r = new WebResponse<>();
                    listener.onError(call, (T) r);
                }
                break;
            // For 401 the listener's onFail receives the raw Retrofit Response cast to T, not a
            // parsed body, and only while the context is non-null.
            case 401:
                try {
                    if (context != null) {
                        WebResponse<T> result = new WebResponse<>();
                        result.setMessage("Session Time Out");
                        listener.onFail(call, (T) response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Every other code, for example 404 or 500, passes the raw Response to onFail; onError
            // is reached only if onFail itself throws, and then it gets a WebResponse holding a
            // retry message.
            default:

                try {
                    listener.onFail(call, (T) response);

                } catch (Exception e) {
                    e.printStackTrace();
                    WebResponse<T> r = new WebResponse<>();
                    r.setMessage("Please try again...");
                    listener.onError(call, (T) r);
                }
        }

    }


    /**
     * Transport failures land here. The message passed to onFail is the cause's message, or the
     * failure's own when it has no cause. It is an empty string when that has no message.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        if (!CheckInternetConnection.getInternetConnection(context).isConnectedToInternet()) {
            UIHelper.showToast(R.string.chk_internet_connectivity);
            return;
        }
        WebResponse<String> webResponse = new WebResponse<>();
        // Unwraps one level only: for an IOException wrapping a SocketTimeoutException, the inner
        // exception decides both the message and the toast.
        Throwable cause = t.getCause() != null ? t.getCause() : t;

        try {
            if (context != null) {
                if (view != null) {
                    view.setEnabled(true);
                }
                webResponse.setMessage(Objects.toString(cause.getMessage(), ""));
                // The listener receives a String cast to T. A ClassCastException thrown inside the
                // listener is caught and printed, while any other exception propagates.
                listener.onFail(call, (T) webResponse.getMessage());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Only a socket timeout, as the failure or its cause, shows a toast.
        if (cause instanceof SocketTimeoutException) {
            UIHelper.showToast("Connection Timeout");
        } else if (cause instanceof ConnectException) {
        } else if (cause instanceof UnknownHostException) {
        }
    }


    /**
     * The default two-argument methods pass 0 as the request code, so implementers may override
     * either form.
     */
    public interface ResponseCallback<T> {
        default void onSuccess(Call<T> call, T response) {
            onSuccess(call, response, 0);
        }

        default void onFail(Call<T> call, T response) {
            onFail(call, response, 0);
        }

        void onError(Call<T> call, T response);

        default void onSuccess(Call<T> call, T response, int reqCode) {
        }

        default void onFail(Call<T> call, T response, int reqCode) {
        }
    }
}
