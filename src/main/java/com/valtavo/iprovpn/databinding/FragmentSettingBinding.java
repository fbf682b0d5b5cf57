/*
 * Holds typed references to the views of the fragment_setting layout: five CustomRadioButton
 * views, a RadioGroup, nine SettingsView entries, a SwitchCompat, two CardViews, a ScrollView,
 * four layouts, an ImageView and twelve TextViews. Either inflate overload builds the layout and
 * passes the root to bind, which resolves thirty-six child ids in declaration order and stores
 * them through the private constructor. Thirty-two are required, so a layout lacking any of them
 * makes bind throw, naming the first missing id. Only linearLayout2, llAdBlockSwitch,
 * svKillSwitchNew and textView11 may be null. Callers read the public final fields after bind
 * returns, and nothing here updates them.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.ui.views.SettingsView;
import com.valtavo.iprovpn.utils.CustomRadioButton;

public final class FragmentSettingBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the given root to ConstraintLayout, so it is never another
     * class here.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final CardView btnProtocol;

    @NonNull
    public final CardView cardBg;

    @NonNull
    public final RadioGroup idProtocolGroup;

    /**
     * Typed ConstraintLayout and required. The lookup result is cast to that type, so a different
     * view class under R.id.linearLayout throws ClassCastException in bind.
     */
    @NonNull
    public final ConstraintLayout linearLayout;

    /**
     * One of only four nullable references in this binding, with llAdBlockSwitch, svKillSwitchNew
     * and textView11; bind stores null for these when the id is absent.
     */
    @Nullable
    public final LinearLayout linearLayout2;

    @Nullable
    public final LinearLayout llAdBlockSwitch;

    @NonNull
    public final LinearLayout llProtocol;

    /**
     * The five radio buttons are looked up independently of idProtocolGroup, and bind does not
     * check which view contains them.
     */
    @NonNull
    public final CustomRadioButton radioBtnAuto;

    @NonNull
    public final CustomRadioButton radioBtnIKEV;

    @NonNull
    public final CustomRadioButton radioBtnTCP;

    @NonNull
    public final CustomRadioButton radioBtnUDP;

    @NonNull
    public final CustomRadioButton radioBtnWG;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView status;

    @NonNull
    public final SettingsView svChatSupport;

    /**
     * svKillSwitch is required while svKillSwitchNew below is optional, so code touching the
     * latter must null-check it.
     */
    @NonNull
    public final SettingsView svKillSwitch;

    @Nullable
    public final SettingsView svKillSwitchNew;

    @NonNull
    public final SettingsView svPolicy;

    @NonNull
    public final SettingsView svShare;

    @NonNull
    public final SettingsView svSplitTunnel;

    @NonNull
    public final SettingsView svTerms;

    @NonNull
    public final SettingsView svUpgrade;

    /**
     * Required, while llAdBlockSwitch is nullable. bind checks each id on its own, without regard
     * to which view contains which.
     */
    @NonNull
    public final SwitchCompat swAdBlock;

    @NonNull
    public final TextView textView10;

    @Nullable
    public final TextView textView11;

    @NonNull
    public final TextView tvAbout;

    /**
     * Typed SettingsView and bound to R.id.tvAbout_new, unlike tvAbout, which is a TextView; both
     * are required.
     */
    @NonNull
    public final SettingsView tvAboutNew;

    @NonNull
    public final TextView tvDeleteAccount;

    @NonNull
    public final TextView tvDeleteInfoAcc;

    @NonNull
    public final TextView tvEmail;

    @NonNull
    public final TextView tvLogout;

    @NonNull
    public final TextView tvProtocol;

    @NonNull
    public final TextView tvProtocolName;

    @NonNull
    public final TextView tvSwitch;

    @NonNull
    public final TextView tvVersion;

    /**
     * Takes all thirty-six views in the same order bind resolves them. Since every field is final,
     * a binding cannot be re-pointed after construction.
     */
    private FragmentSettingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull CardView btnProtocol, @NonNull CardView cardBg,
            @NonNull RadioGroup idProtocolGroup, @NonNull ConstraintLayout linearLayout,
            @Nullable LinearLayout linearLayout2, @Nullable LinearLayout llAdBlockSwitch,
            @NonNull LinearLayout llProtocol, @NonNull CustomRadioButton radioBtnAuto,
            @NonNull CustomRadioButton radioBtnIKEV, @NonNull CustomRadioButton radioBtnTCP,
            @NonNull CustomRadioButton radioBtnUDP, @NonNull CustomRadioButton radioBtnWG,
            @NonNull ScrollView scrollView, @NonNull TextView status,
            @NonNull SettingsView svChatSupport, @NonNull SettingsView svKillSwitch,
            @Nullable SettingsView svKillSwitchNew, @NonNull SettingsView svPolicy,
            @NonNull SettingsView svShare, @NonNull SettingsView svSplitTunnel,
            @NonNull SettingsView svTerms, @NonNull SettingsView svUpgrade,
            @NonNull SwitchCompat swAdBlock, @NonNull TextView textView10,
            @Nullable TextView textView11, @NonNull TextView tvAbout,
            @NonNull SettingsView tvAboutNew, @NonNull TextView tvDeleteAccount,
            @NonNull TextView tvDeleteInfoAcc, @NonNull TextView tvEmail,
            @NonNull TextView tvLogout, @NonNull TextView tvProtocol,
            @NonNull TextView tvProtocolName, @NonNull TextView tvSwitch,
            @NonNull TextView tvVersion) {
        // Assignments follow field order and store nullable views without checks, relying on bind
        // having checked the required ones.
        this.rootView = rootView;
        this.back = back;
        this.btnProtocol = btnProtocol;
        this.cardBg = cardBg;
        this.idProtocolGroup = idProtocolGroup;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.llAdBlockSwitch = llAdBlockSwitch;
        this.llProtocol = llProtocol;
        this.radioBtnAuto = radioBtnAuto;
        this.radioBtnIKEV = radioBtnIKEV;
        this.radioBtnTCP = radioBtnTCP;
        this.radioBtnUDP = radioBtnUDP;
        this.radioBtnWG = radioBtnWG;
        this.scrollView = scrollView;
        this.status = status;
        this.svChatSupport = svChatSupport;
        this.svKillSwitch = svKillSwitch;
        this.svKillSwitchNew = svKillSwitchNew;
        this.svPolicy = svPolicy;
        this.svShare = svShare;
        this.svSplitTunnel = svSplitTunnel;
        this.svTerms = svTerms;
        this.svUpgrade = svUpgrade;
        this.swAdBlock = swAdBlock;
        this.textView10 = textView10;
        this.textView11 = textView11;
        this.tvAbout = tvAbout;
        this.tvAboutNew = tvAboutNew;
        this.tvDeleteAccount = tvDeleteAccount;
        this.tvDeleteInfoAcc = tvDeleteInfoAcc;
        this.tvEmail = tvEmail;
        this.tvLogout = tvLogout;
        this.tvProtocol = tvProtocol;
        this.tvProtocolName = tvProtocolName;
        this.tvSwitch = tvSwitch;
        this.tvVersion = tvVersion;
    }

    /**
     * Returns the same ConstraintLayout that bind received, so every view held in the fields was
     * found beneath it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no parent and no attach, so the caller must add getRoot to
        // a container itself if needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent here with attach false lets layout params come from it while the return
        // value stays the layout root. Attaching is done below by addView, which requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose children carry the ids below; the root must be a ConstraintLayout or
     * the final cast throws.
     */
    @NonNull
    public static FragmentSettingBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // With thirty-two required lookups, the label lets any of them jump straight to the error
        // path while id still holds the failing id. For example, if swAdBlock is absent but
        // everything before it is present, the message names swAdBlock and the later lookups are
        // skipped.
        missingId: {
            id = R.id.back;
            // findChildViewById searches the root's descendants and returns null when nothing
            // matches; it does not compare the id against rootView itself.
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.btn_protocol;
            CardView btnProtocol = ViewBindings.findChildViewById(rootView, id);
            if (btnProtocol == null) {
                break missingId;
            }

            id = R.id.card_bg;
            CardView cardBg = ViewBindings.findChildViewById(rootView, id);
            if (cardBg == null) {
                break missingId;
            }

            id = R.id.idProtocolGroup;
            RadioGroup idProtocolGroup = ViewBindings.findChildViewById(rootView, id);
            if (idProtocolGroup == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            ConstraintLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            // No null check: linearLayout2 is optional and is passed to the constructor as-is.
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);

            id = R.id.llAdBlockSwitch;
            LinearLayout llAdBlockSwitch = ViewBindings.findChildViewById(rootView, id);

            id = R.id.llProtocol;
            LinearLayout llProtocol = ViewBindings.findChildViewById(rootView, id);
            if (llProtocol == null) {
                break missingId;
            }

            id = R.id.radioBtnAuto;
            // Each radio button is required in turn, so a layout missing radioBtnIKEV fails there
            // even if radioBtnAuto was found.
            CustomRadioButton radioBtnAuto = ViewBindings.findChildViewById(rootView, id);
            if (radioBtnAuto == null) {
                break missingId;
            }

            id = R.id.radioBtnIKEV;
            CustomRadioButton radioBtnIKEV = ViewBindings.findChildViewById(rootView, id);
            if (radioBtnIKEV == null) {
                break missingId;
            }

            id = R.id.radioBtnTCP;
            CustomRadioButton radioBtnTCP = ViewBindings.findChildViewById(rootView, id);
            if (radioBtnTCP == null) {
                break missingId;
            }

            id = R.id.radioBtnUDP;
            CustomRadioButton radioBtnUDP = ViewBindings.findChildViewById(rootView, id);
            if (radioBtnUDP == null) {
                break missingId;
            }

            id = R.id.radioBtnWG;
            CustomRadioButton radioBtnWG = ViewBindings.findChildViewById(rootView, id);
            if (radioBtnWG == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.svChatSupport;
            // SettingsView is a view class imported from the app's ui package, and the lookup only
            // requires the found view to be an instance of it.
            SettingsView svChatSupport = ViewBindings.findChildViewById(rootView, id);
            if (svChatSupport == null) {
                break missingId;
            }

            id = R.id.svKillSwitch;
            SettingsView svKillSwitch = ViewBindings.findChildViewById(rootView, id);
            if (svKillSwitch == null) {
                break missingId;
            }

            id = R.id.svKillSwitchNew;
            SettingsView svKillSwitchNew = ViewBindings.findChildViewById(rootView, id);

            id = R.id.svPolicy;
            SettingsView svPolicy = ViewBindings.findChildViewById(rootView, id);
            if (svPolicy == null) {
                break missingId;
            }

            id = R.id.svShare;
            SettingsView svShare = ViewBindings.findChildViewById(rootView, id);
            if (svShare == null) {
                break missingId;
            }

            id = R.id.svSplitTunnel;
            SettingsView svSplitTunnel = ViewBindings.findChildViewById(rootView, id);
            if (svSplitTunnel == null) {
                break missingId;
            }

            id = R.id.svTerms;
            SettingsView svTerms = ViewBindings.findChildViewById(rootView, id);
            if (svTerms == null) {
                break missingId;
            }

            id = R.id.svUpgrade;
            SettingsView svUpgrade = ViewBindings.findChildViewById(rootView, id);
            if (svUpgrade == null) {
                break missingId;
            }

            id = R.id.swAdBlock;
            // Cast to SwitchCompat at the assignment, so a view of another class under this id
            // throws ClassCastException rather than breaking to the error path.
            SwitchCompat swAdBlock = ViewBindings.findChildViewById(rootView, id);
            if (swAdBlock == null) {
                break missingId;
            }

            id = R.id.textView10;
            TextView textView10 = ViewBindings.findChildViewById(rootView, id);
            if (textView10 == null) {
                break missingId;
            }

            id = R.id.textView11;
            // Optional like linearLayout2, while textView10 before it is required.
            TextView textView11 = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvAbout;
            TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
            if (tvAbout == null) {
                break missingId;
            }

            id = R.id.tvAbout_new;
            SettingsView tvAboutNew = ViewBindings.findChildViewById(rootView, id);
            if (tvAboutNew == null) {
                break missingId;
            }

            id = R.id.tv_delete_account;
            TextView tvDeleteAccount = ViewBindings.findChildViewById(rootView, id);
            if (tvDeleteAccount == null) {
                break missingId;
            }

            id = R.id.tv_delete_info_acc;
            TextView tvDeleteInfoAcc = ViewBindings.findChildViewById(rootView, id);
            if (tvDeleteInfoAcc == null) {
                break missingId;
            }

            id = R.id.tvEmail;
            TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
            if (tvEmail == null) {
                break missingId;
            }

            id = R.id.tvLogout;
            TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
            if (tvLogout == null) {
                break missingId;
            }

            id = R.id.tvProtocol;
            TextView tvProtocol = ViewBindings.findChildViewById(rootView, id);
            if (tvProtocol == null) {
                break missingId;
            }

            id = R.id.tvProtocolName;
            TextView tvProtocolName = ViewBindings.findChildViewById(rootView, id);
            if (tvProtocolName == null) {
                break missingId;
            }

            id = R.id.tvSwitch;
            TextView tvSwitch = ViewBindings.findChildViewById(rootView, id);
            if (tvSwitch == null) {
                break missingId;
            }

            id = R.id.tvVersion;
            // Last required check. If tvVersion is missing after all thirty-one earlier required
            // views were found, the message names tvVersion.
            TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            // Reached only when every required lookup succeeded, so all arguments annotated
            // non-null are non-null here.
            return new FragmentSettingBinding((ConstraintLayout) rootView, back, btnProtocol,
                    cardBg, idProtocolGroup, linearLayout, linearLayout2, llAdBlockSwitch,
                    llProtocol, radioBtnAuto, radioBtnIKEV, radioBtnTCP, radioBtnUDP, radioBtnWG,
                    scrollView, status, svChatSupport, svKillSwitch, svKillSwitchNew, svPolicy,
                    svShare, svSplitTunnel, svTerms, svUpgrade, swAdBlock, textView10, textView11,
                    tvAbout, tvAboutNew, tvDeleteAccount, tvDeleteInfoAcc, tvEmail, tvLogout,
                    tvProtocol, tvProtocolName, tvSwitch, tvVersion);
        }
        // Only reached by a break, since the block above otherwise always returns; getResourceName
        // maps id to its package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is a NullPointerException with the resource name appended, thrown before any
        // binding object exists, so no partly filled binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
