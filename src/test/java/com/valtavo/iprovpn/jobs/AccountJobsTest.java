/*
 * Robolectric tests that drive the account flows through the app's screens as a user would, using
 * AppDriver. Each test checks the outcome on screen, in stored preferences and on BackendServer.
 * Every test launches the app itself, which resets the statics of the previous launch while
 * preferences within the test persist. Backend effects are read from BackendServer's request log
 * and last form per endpoint, or checked with raw HTTP through call, which leaves the reply body
 * in the shared lastBody field. The private helpers at the end read preferences, field errors and
 * request counts, and open drawer items.
 */
package com.valtavo.iprovpn.jobs;

import static com.valtavo.iprovpn.AppDriver.click;
import static com.valtavo.iprovpn.AppDriver.loggedIn;
import static com.valtavo.iprovpn.AppDriver.newAccount;
import static com.valtavo.iprovpn.AppDriver.snackbar;
import static com.valtavo.iprovpn.AppDriver.start;
import static com.valtavo.iprovpn.AppDriver.text;
import static com.valtavo.iprovpn.AppDriver.toast;
import static com.valtavo.iprovpn.AppDriver.topFragment;
import static com.valtavo.iprovpn.AppDriver.type;
import static com.valtavo.iprovpn.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonParser;
import com.valtavo.iprovpn.AppDriver;
import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.activities.MainActivity;
import com.valtavo.iprovpn.fragments.ChangePasswordFragment;
import com.valtavo.iprovpn.fragments.ForgotPasswordFragment;
import com.valtavo.iprovpn.fragments.HomeFragment;
import com.valtavo.iprovpn.fragments.LoginFragment;
import com.valtavo.iprovpn.fragments.ProfileFragment;
import com.valtavo.iprovpn.fragments.SettingFragment;
import com.valtavo.iprovpn.fragments.SignupFragment;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling;
import com.valtavo.iprovpn.retrofit.WebResponse;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.Response;

/** Session and account jobs: J01–J04, J26–J29, J36, J39, J40. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The one password for every account these tests create. It has no characters that need
     * URL-encoding, so paidAccount and the TV validate test put it into form bodies unencoded.
     */
    private static final String PW = "secret123";

    // ---- J01 start

    @Test
    public void j01_start_withoutAccount_opensLogin() {
        // Robolectric gives each test a new application with empty preferences, so no user is
        // stored and the login screen is expected.
        start(false);
        assertTrue(topFragment() instanceof LoginFragment);
    }

    @Test
    public void j01_start_withStoredAccount_homeShowsPackageServerAndEmail() {
        // Logs in once, then launches again. The second start resets the app's statics, so the
        // home screen can only come from the user kept in preferences.
        String email = loggedIn(false, PW);
        start(false);
        assertTrue(topFragment() instanceof HomeFragment);
        assertEquals("Free", text(R.id.tvPackage));
        assertEquals("New York", text(R.id.tvServer));
        assertEquals("Disconnected", text(R.id.tvConnectionStatus));
        // The email is read from the drawer header through the activity's binding, not from the
        // main screen.
        TextView header = main().getBinding().navView.getHeaderView(0).findViewById(R.id.email_tv);
        assertEquals(email, header.getText().toString());
    }

    // ---- J02 log in

    @Test
    public void j02_logIn_opensHome() {
        String email = loggedIn(false, PW);
        assertTrue(topFragment() instanceof HomeFragment);
        // lastForm returns the fields of the most recent authenticate request. A phone launch is
        // expected to send platform "android".
        Map<String, String> form = BackendServer.lastForm("authenticate");
        assertEquals(email, form.get("email"));
        assertEquals("android", form.get("platform"));
        assertEquals(email, prefs().getUser().getUserinfo().getEmail());
    }

    @Test
    public void j02_logIn_emptyFieldsSendNothing_wrongPasswordShowsServerMessage() {
        String email = newAccount(PW);
        start(false);
        // Request lines are counted before and after the clicks, so refused field checks must send
        // nothing: if 3 were logged before, 3 must be logged after.
        long before = count("POST /v3/authenticate");
        click(R.id.tvLogin);
        // With both fields empty, only the email error is asserted; the password error is expected
        // once the email is filled.
        assertEquals("Email is required", error(R.id.etEmail));
        type(R.id.etEmail, email);
        click(R.id.tvLogin);
        assertEquals("Password is required", error(R.id.etPassword));
        assertEquals(before, count("POST /v3/authenticate"));

        type(R.id.etPassword, "wrong-password");
        click(R.id.tvLogin);
        // With both fields filled, the request goes out. The server's refusal reaches the user as
        // a toast, and the login screen stays.
        assertEquals("Invalid email or password", toast());
        assertTrue(topFragment() instanceof LoginFragment);
    }

    // ---- J03 sign up

    @Test
    public void j03_signUp_createsAccountAndLandsOnHome() {
        // nanoTime makes the email unique so it cannot clash with an account made earlier in the
        // run.
        String email = "new." + System.nanoTime() + "@example.com";
        start(false);
        click(R.id.tvSignUp);
        assertTrue(topFragment() instanceof SignupFragment);
        type(R.id.etEmail, email);
        type(R.id.etPassword, PW);
        type(R.id.etConfirmPassword, PW);
        click(R.id.tvRegister);
        assertTrue(BackendServer.hasAccount(email));
        assertTrue(topFragment() instanceof HomeFragment);
        assertEquals(email, prefs().getUser().getUserinfo().getEmail());
        // The bearer token the app stored after sign-up must be accepted: an authenticated GET of
        // servers answers 200.
        assertEquals(200, call("GET", "servers", null, prefs().getBearerToken()));
    }

    @Test
    public void j03_signUp_refusesMismatchMalformedAndTakenEmail() {
        String taken = newAccount(PW);
        start(false);
        click(R.id.tvSignUp);
        long before = count("POST /v3/signup");
        type(R.id.etEmail, "other." + System.nanoTime() + "@example.com");
        type(R.id.etPassword, PW);
        // The confirmation differs by one character, so the mismatch error lands on the confirm
        // field.
        type(R.id.etConfirmPassword, PW + "x");
        click(R.id.tvRegister);
        assertEquals("Passwords do not match", error(R.id.etConfirmPassword));

        // Fixing the confirmation while breaking the email checks the email format on its own.
        // Neither click may send a signup request, as the count at 835 shows.
        type(R.id.etEmail, "not-an-email");
        type(R.id.etConfirmPassword, PW);
        click(R.id.tvRegister);
        assertEquals("email format incorrect", error(R.id.etEmail));
        assertEquals(before, count("POST /v3/signup"));

        // A well-formed but taken email passes the local checks, so the request is sent and the
        // server's refusal comes back as a snackbar.
        type(R.id.etEmail, taken);
        click(R.id.tvRegister);
        assertEquals("An account with this email already exists", snackbar());
        assertTrue(topFragment() instanceof SignupFragment);
    }

    // ---- J04 forgot password

    @Test
    public void j04_forgotPassword_knownEmail_showsSuccessAndGoesBack() {
        String email = newAccount(PW);
        start(false);
        click(R.id.tvForgotPassword);
        assertTrue(topFragment() instanceof ForgotPasswordFragment);
        type(R.id.etEmail, email);
        click(R.id.btnSendCode);
        assertEquals("A reset link has been sent to " + email, snackbar());
        // The return to login is expected only after the snackbar is dismissed, so the screen is
        // checked once its time has run out.
        waitSnackbarGone();
        assertTrue(topFragment() instanceof LoginFragment);
    }

    @Test
    public void j04_forgotPassword_emptyOrUnknownEmail_showsMessageAndStays() {
        start(false);
        click(R.id.tvForgotPassword);
        click(R.id.btnSendCode);
        // An empty email is refused with the app's own string resource, not a server message.
        assertEquals(str(R.string.email_field_req), snackbar());
        waitSnackbarGone();
        // An unknown address does reach the server, whose message is shown. In both cases the
        // screen stays.
        type(R.id.etEmail, "nobody." + System.nanoTime() + "@example.com");
        click(R.id.btnSendCode);
        assertEquals("No account found for this email", snackbar());
        waitSnackbarGone();
        assertTrue(topFragment() instanceof ForgotPasswordFragment);
    }

    // ---- J26 profile

    @Test
    public void j26_profile_showsNameEmailPackageExpiryAndDaysLeft() {
        // paidAccount already creates the account, so the login goes through the screen by hand;
        // loggedIn would create a second account.
        String email = paidAccount();
        start(false);
        type(R.id.etEmail, email);
        type(R.id.etPassword, PW);
        click(R.id.tvLogin);
        openFromDrawer(R.id.ivProfile);
        assertTrue(topFragment() instanceof ProfileFragment);
        assertEquals("Paid Tester", text(R.id.tvName));
        assertEquals(email, text(R.id.textView7));
        assertEquals("1 Month", text(R.id.tvPackage));
        // The test expects a one-month product to expire 31 days after today on the test's own
        // clock, with 31 days left, so the check holds on any day.
        assertEquals(LocalDate.now().plusDays(31).toString(), text(R.id.tvExpiry));
        assertEquals("31", text(R.id.tvDays));
    }

    @Test
    public void j26_profile_freeAccount_hidesExpiryAndOffersUpgrade() {
        loggedIn(false, PW);
        openFromDrawer(R.id.ivProfile);
        assertEquals("Free", text(R.id.tvPackage));
        // The labels are hidden but still in the layout, so they are found with findViewById;
        // view() returns only shown views and would throw.
        assertEquals(View.INVISIBLE, main().findViewById(R.id.tvExpiryName).getVisibility());
        assertEquals(View.INVISIBLE, main().findViewById(R.id.tvDaysName).getVisibility());
        assertTrue(AppDriver.shown(R.id.bUpgrade));
        ProfileFragment profile = (ProfileFragment) topFragment();
        // Leaving the profile for settings ends the fragment's view. The assertion checks that its
        // LiveData observers went with it.
        openFromDrawer(R.id.ivSettings);
        assertFalse("its observers end with the screen", profile.getSettingViewModel().getMutableLiveDataLogout().hasObservers());
    }

    // ---- J27 change password

    @Test
    public void j27_changePassword_clearsSessionOpensLogin_newPasswordLogsIn() {
        String email = loggedIn(false, PW);
        openChangePassword();
        type(R.id.etCurrentPassword, PW);
        type(R.id.etNewPassword, "fresh4567");
        type(R.id.etConfirmNewPassword, "fresh4567");
        click(R.id.btnSave);
        // Success is shown first. Clearing the session and moving to login are checked only after
        // the snackbar is gone.
        assertEquals("Password changed", snackbar());
        waitSnackbarGone();
        assertTrue(topFragment() instanceof LoginFragment);
        assertNull(prefs().getUser());

        // Logging in with the new password on the same screen shows the backend really changed it.
        type(R.id.etEmail, email);
        type(R.id.etPassword, "fresh4567");
        click(R.id.tvLogin);
        assertTrue(topFragment() instanceof HomeFragment);
    }

    @Test
    public void j27_changePassword_emptyFieldsAndWrongCurrent_showMessages() {
        loggedIn(false, PW);
        openChangePassword();
        click(R.id.btnSave);
        assertEquals(str(R.string.current_pass_req), snackbar());
        waitSnackbarGone();
        // Fields are checked in order: current, new, then confirm, with one message per click. A
        // wrong current password passes the local check and is refused by the server only once all
        // three are filled.
        type(R.id.etCurrentPassword, "wrong-password");
        click(R.id.btnSave);
        assertEquals(str(R.string.new_pass_req), snackbar());
        waitSnackbarGone();
        type(R.id.etNewPassword, "fresh4567");
        click(R.id.btnSave);
        assertEquals(str(R.string.confirm_new_pass_req), snackbar());
        waitSnackbarGone();
        type(R.id.etConfirmNewPassword, "fresh4567");
        click(R.id.btnSave);
        assertEquals("Current password is incorrect", snackbar());
        waitSnackbarGone();
        ChangePasswordFragment screen = (ChangePasswordFragment) topFragment();
        // A refused change leaves the user logged in.
        assertTrue(prefs().getUser() != null);
        // The back press pops the screen, and settle lets the fragment transaction and lifecycle
        // changes run before the observer check.
        main().onBackPressed();
        AppDriver.settle();
        assertFalse("its observers end with the screen", screen.getChangePasswordViewModel().getChangePasswordResponse().hasObservers());
    }

    // ---- J28 log out

    @Test
    public void j28_logOut_fromSettings_endsSessionAndToken() {
        loggedIn(false, PW);
        String token = prefs().getBearerToken();
        assertEquals(200, call("GET", "servers", null, token));
        openFromDrawer(R.id.ivSettings);
        assertTrue(topFragment() instanceof SettingFragment);
        // Logout asks for confirmation first. view() finds tvYes in the dialog on top before
        // searching the screen.
        click(R.id.tvLogout);
        click(R.id.tvYes);
        assertTrue(topFragment() instanceof LoginFragment);
        assertNull(prefs().getUser());
        // The same token answers 200 before logout and 401 after, so logout must end it on the
        // server, not only clear it locally.
        assertEquals(401, call("GET", "servers", null, token));
    }

    @Test
    public void j28_logOut_fromProfile_endsSessionAndToken() {
        loggedIn(false, PW);
        String token = prefs().getBearerToken();
        assertEquals(200, call("GET", "servers", null, token));
        openFromDrawer(R.id.ivProfile);
        click(R.id.tvLogout);
        click(R.id.tvYes);
        assertTrue(topFragment() instanceof LoginFragment);
        assertNull(prefs().getUser());
        assertEquals(401, call("GET", "servers", null, token));
    }

    // ---- J29 delete account

    @Test
    public void j29_deleteAccount_fromSettings_removesAccountAndLoginFails() {
        String email = loggedIn(false, PW);
        openFromDrawer(R.id.ivSettings);
        click(R.id.tv_delete_account);
        // Deleting asks for confirmation with this exact text before anything is sent.
        assertEquals("Are you sure to delete the account?", text(R.id.tv_dialogDesc));
        click(R.id.tvYes);
        assertFalse(BackendServer.hasAccount(email));
        assertTrue(topFragment() instanceof LoginFragment);
        assertNull(prefs().getUser());

        type(R.id.etEmail, email);
        type(R.id.etPassword, PW);
        click(R.id.tvLogin);
        // The deleted account can no longer log in; the refusal is the same message a wrong
        // password gets.
        assertEquals("Invalid email or password", toast());
        assertTrue(topFragment() instanceof LoginFragment);
    }

    @Test
    public void j29_deleteAccount_fromProfile_removesAccountAndOpensLogin() {
        String email = loggedIn(false, PW);
        openFromDrawer(R.id.ivProfile);
        click(R.id.tvDelete);
        click(R.id.tvYes);
        assertFalse(BackendServer.hasAccount(email));
        assertTrue(topFragment() instanceof LoginFragment);
        assertNull(prefs().getUser());
    }

    // ---- J36 validate on resume

    @Test
    public void j36_homeResume_sendsStoredCredentialsToValidate() {
        String email = loggedIn(false, PW);
        long before = count("POST /v3/validate");
        // leaveAndReturn pauses and stops the activity, then resumes it. Resuming home is expected
        // to send exactly one validate request.
        AppDriver.leaveAndReturn();
        assertEquals(before + 1, count("POST /v3/validate"));
        Map<String, String> form = BackendServer.lastForm("validate");
        assertEquals(email, form.get("email"));
        // The stored password itself is sent, so once it is changed elsewhere the backend can
        // refuse it, as the TV test shows.
        assertEquals(PW, form.get("password"));
        assertEquals("android", form.get("platform"));
        assertTrue(topFragment() instanceof HomeFragment);
    }

    @Test
    public void j36_tvHomeResume_refusedCredentials_logOut() {
        loggedIn(true, PW);
        // the password is changed elsewhere (another device), so the stored one no longer validates
        assertEquals(200, call("POST", "change-password",
                "current_password=" + PW + "&new_password=other789&confirm_password=other789", prefs().getBearerToken()));
        // On resume the stored password fails validation. The app is expected to log out to the
        // login screen and clear the stored user.
        AppDriver.leaveAndReturn();
        // A launch with the television qualifier is expected to send platform "tv".
        assertEquals("tv", BackendServer.lastForm("validate").get("platform"));
        assertTrue(topFragment() instanceof LoginFragment);
        assertNull(prefs().getUser());
    }

    // ---- J39 FCM token

    @Test
    public void j39_logIn_sendsFcmToken() {
        loggedIn(false, PW);
        // requests() is the log of method-and-path lines, and lastForm gives the fields of the
        // last fcm post.
        assertTrue(BackendServer.requests().contains("POST /v3/fcm"));
        Map<String, String> form = BackendServer.lastForm("fcm");
        assertEquals("android", form.get("device"));
        // The test expects the device type "android" and the messaging token "test_123" that this
        // test run provides.
        assertEquals("test_123", form.get("token"));
    }

    // ---- J40 notification permission

    @Test
    public void j40_mainActivity_asksForNotificationPermission() {
        start(false);
        // Robolectric records the permissions an activity asks for; starting the main screen is
        // enough to trigger the request.
        String[] asked = shadowOf(main()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.POST_NOTIFICATIONS));
    }

    // ---- failed requests, which every job's screen answers from

    @Test
    public void rules_failedRequest_handsOnTheTimeoutOrTheServersError() {
        start(false);
        List<Object> failed = new ArrayList<>();
        // A callback that records whatever reaches onFail, to see what RetrofitNetworkHandling
        // passes on for each kind of failure.
        RetrofitNetworkHandling<Object> handling = new RetrofitNetworkHandling<>(new RetrofitNetworkHandling.ResponseCallback<Object>() {
            @Override
            public void onFail(Call<Object> call, Object response) {
                failed.add(response);
            }

            @Override
            public void onError(Call<Object> call, Object response) {
            }
        });
        // A null call is enough here. A socket timeout is expected to toast "Connection Timeout"
        // and pass the exception's message to onFail as the first entry.
        handling.onFailure(null, new SocketTimeoutException("timeout"));
        assertEquals("Connection Timeout", toast());
        assertEquals("timeout", failed.get(0));
        // For an HTTP error, the JSON error body is expected to be parsed into a WebResponse whose
        // message reaches onFail as the second entry.
        handling.onResponse(null, Response.error(403, ResponseBody.create("{\"status\":false,\"message\":\"Forbidden\"}", MediaType.get("application/json"))));
        assertEquals("Forbidden", ((WebResponse<?>) failed.get(1)).getMessage());
    }

    // ---- helpers

    private static MainActivity main() {
        return (MainActivity) AppDriver.activity();
    }

    private static BasePreferenceHelper prefs() {
        // Built anew on each call, so it reads whatever the app has stored at that moment.
        return new BasePreferenceHelper(RuntimeEnvironment.getApplication());
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String error(int id) {
        // Null when the field shows no error.
        CharSequence e = ((EditText) view(id)).getError();
        return e == null ? null : e.toString();
    }

    private static long count(String request) {
        // Exact match on the whole request line, such as "POST /v3/validate", counted over
        // BackendServer's whole request log.
        return BackendServer.requests().stream().filter(request::equals).count();
    }

    /** The drawer's menu item, as the user taps it in the NavigationView. */
    private static void openFromDrawer(int item) {
        // performIdentifierAction runs the item's selection as a tap would, and settle then lets
        // the fragment change finish.
        main().getBinding().navView.getMenu().performIdentifierAction(item, 0);
        AppDriver.settle();
    }

    private static void openChangePassword() {
        openFromDrawer(R.id.ivProfile);
        click(R.id.btnChangePassword);
        assertTrue(topFragment() instanceof ChangePasswordFragment);
    }

    /** Lets the snackbar's time run out (its dismissal runs the screen's follow-up). */
    private static void waitSnackbarGone() {
        // Advances the main looper's clock by four seconds, which the test takes to outlast the
        // snackbar. settle then starts whatever its dismissal asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppDriver.settle();
        assertNull(snackbar());
    }

    /** A new account made paid on the stand-in (as setup): it signs up, logs in and subscribes over HTTP. */
    private static String paidAccount() {
        String email = "paid." + System.nanoTime() + "@example.com";
        BackendServer.start();
        // "Paid+Tester" is form-encoded and decodes to "Paid Tester", the name j26 expects.
        assertEquals(200, call("POST", "signup", "email=" + enc(email) + "&password=" + PW + "&name=Paid+Tester", null));
        call("POST", "authenticate", "email=" + enc(email) + "&password=" + PW
                + "&platform=android&version=15&app_version=1", null);
        // The token is read from lastBody straight after authenticate, because the next call
        // overwrites it. The reply is expected to hold data.token.
        String token = JsonParser.parseString(lastBody).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        // Subscribes to the one-month product with the new token, which makes the account paid
        // before the app ever sees it.
        assertEquals(200, call("POST", "create-subscription",
                "transaction_id=t1&receipt_data=r1&productId=com.iprovpn.vpn.one.month", token));
        return email;
    }

    /**
     * Shared by every call; it keeps only the body of the most recent one.
     */
    private static String lastBody;

    /** An HTTP call to the stand-in; returns the status code (body in lastBody). */
    private static int call(String method, String path, String form, String token) {
        try {
            // Proxy.NO_PROXY sends the request straight to api.base.url and ignores any proxy the
            // JVM is set to use.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path)
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(method);
            // The header is added only when a token is given, so signup and authenticate go
            // without one.
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // HttpURLConnection throws from getInputStream on error codes, so bodies of status 400
            // and above come from the error stream.
            lastBody = new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
                    StandardCharsets.UTF_8);
            return code;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
