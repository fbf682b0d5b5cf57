/*
 * Holds typed references to the views of the fragment_server_list layout, including three
 * CustomServerTabButton views, a RadioGroup, a SearchView and three RecyclerViews. Either inflate
 * overload creates the layout and passes its root to bind, which resolves all nineteen child ids
 * in declaration order. Seven of them (back, cv_Search, ivSearch, navContainer, rvList,
 * rv_servers_name, tvAccount) must exist or bind throws, and the other twelve are stored as null
 * when absent. All fields are final and set once in the private constructor, so a binding never
 * changes after it is built.
 */
package com.valtavo.iprovpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.iprovpn.R;
import com.valtavo.iprovpn.utils.CustomServerTabButton;

public final class FragmentServerListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final CardView cvSearch;

    /**
     * dummyFocus is typed as plain View, so bind accepts any view class under that id without a
     * cast failure.
     */
    @Nullable
    public final View dummyFocus;

    @Nullable
    public final ImageView ivEmptyList;

    @Nullable
    public final ImageView ivFilter;

    @NonNull
    public final ImageView ivSearch;

    @Nullable
    public final LinearLayout llServerListItems;

    @NonNull
    public final LinearLayout navContainer;

    /**
     * The three tab buttons and rgServerTab are each nullable and resolved independently, so one
     * may be present while another is null.
     */
    @Nullable
    public final CustomServerTabButton radioBtnCountry;

    @Nullable
    public final CustomServerTabButton radioBtnDvpn;

    @Nullable
    public final CustomServerTabButton radioBtnStreaming;

    @Nullable
    public final RadioGroup rgServerTab;

    /**
     * rvList, rvSearchList and rvServersName are separate lists, and only rvSearchList may be null
     * after bind.
     */
    @NonNull
    public final RecyclerView rvList;

    @Nullable
    public final RecyclerView rvSearchList;

    @NonNull
    public final RecyclerView rvServersName;

    @Nullable
    public final SearchView svServers;

    @NonNull
    public final TextView tvAccount;

    @Nullable
    public final TextView tvEmptyList;

    @Nullable
    public final TextView tvServersName;

    /**
     * Stores the references exactly as bind resolved them; the annotations mark which ones bind
     * has already checked for null.
     */
    private FragmentServerListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView back, @NonNull CardView cvSearch, @Nullable View dummyFocus,
            @Nullable ImageView ivEmptyList, @Nullable ImageView ivFilter,
            @NonNull ImageView ivSearch, @Nullable LinearLayout llServerListItems,
            @NonNull LinearLayout navContainer, @Nullable CustomServerTabButton radioBtnCountry,
            @Nullable CustomServerTabButton radioBtnDvpn,
            @Nullable CustomServerTabButton radioBtnStreaming, @Nullable RadioGroup rgServerTab,
            @NonNull RecyclerView rvList, @Nullable RecyclerView rvSearchList,
            @NonNull RecyclerView rvServersName, @Nullable SearchView svServers,
            @NonNull TextView tvAccount, @Nullable TextView tvEmptyList,
            @Nullable TextView tvServersName) {
        this.rootView = rootView;
        this.back = back;
        this.cvSearch = cvSearch;
        this.dummyFocus = dummyFocus;
        this.ivEmptyList = ivEmptyList;
        this.ivFilter = ivFilter;
        this.ivSearch = ivSearch;
        this.llServerListItems = llServerListItems;
        this.navContainer = navContainer;
        this.radioBtnCountry = radioBtnCountry;
        this.radioBtnDvpn = radioBtnDvpn;
        this.radioBtnStreaming = radioBtnStreaming;
        this.rgServerTab = rgServerTab;
        this.rvList = rvList;
        this.rvSearchList = rvSearchList;
        this.rvServersName = rvServersName;
        this.svServers = svServers;
        this.tvAccount = tvAccount;
        this.tvEmptyList = tvEmptyList;
        this.tvServersName = tvServersName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentServerListBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params for the root, so
        // the root's own layout attributes are not applied until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentServerListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by addView below rather than by the inflater, so the returned
        // binding always wraps the layout root. A true flag with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_server_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Can bind to any already inflated view, as long as the root is a ConstraintLayout containing
     * the required ids.
     */
    @NonNull
    public static FragmentServerListBinding bind(@NonNull View rootView) {
        // Optional views may stay null; a missing required view reports its id below.
        int id;
        // The block is exited with break on the first required view that is null, leaving id
        // pointing at it. A successful pass returns from inside the block, so the throw after it
        // is reached only on a miss.
        missingId: {
            id = R.id.back;
            // findChildViewById searches beneath rootView, so an id set on the root itself does
            // not match.
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.cv_Search;
            CardView cvSearch = ViewBindings.findChildViewById(rootView, id);
            if (cvSearch == null) {
                break missingId;
            }

            id = R.id.dummyFocus;
            View dummyFocus = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivEmptyList;
            ImageView ivEmptyList = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivFilter;
            ImageView ivFilter = ViewBindings.findChildViewById(rootView, id);

            id = R.id.ivSearch;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.llServerListItems;
            LinearLayout llServerListItems = ViewBindings.findChildViewById(rootView, id);

            id = R.id.navContainer;
            LinearLayout navContainer = ViewBindings.findChildViewById(rootView, id);
            if (navContainer == null) {
                break missingId;
            }

            id = R.id.radioBtnCountry;
            // The result is cast to CustomServerTabButton at the assignment, so a view of another
            // class under this id throws ClassCastException instead of yielding null.
            CustomServerTabButton radioBtnCountry = ViewBindings.findChildViewById(rootView, id);

            id = R.id.radioBtnDvpn;
            CustomServerTabButton radioBtnDvpn = ViewBindings.findChildViewById(rootView, id);

            id = R.id.radioBtnStreaming;
            CustomServerTabButton radioBtnStreaming = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rgServerTab;
            RadioGroup rgServerTab = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rvList;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.rvSearchList;
            RecyclerView rvSearchList = ViewBindings.findChildViewById(rootView, id);

            id = R.id.rv_servers_name;
            RecyclerView rvServersName = ViewBindings.findChildViewById(rootView, id);
            if (rvServersName == null) {
                break missingId;
            }

            id = R.id.svServers;
            SearchView svServers = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvAccount;
            TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
            if (tvAccount == null) {
                break missingId;
            }

            id = R.id.tvEmptyList;
            TextView tvEmptyList = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tvServersName;
            TextView tvServersName = ViewBindings.findChildViewById(rootView, id);

            // The lookups above do not depend on each other, so reordering them only changes which
            // missing id is reported first when several are absent.
            return new FragmentServerListBinding((ConstraintLayout) rootView, back, cvSearch,
                    dummyFocus, ivEmptyList, ivFilter, ivSearch, llServerListItems, navContainer,
                    radioBtnCountry, radioBtnDvpn, radioBtnStreaming, rgServerTab, rvList,
                    rvSearchList, rvServersName, svServers, tvAccount, tvEmptyList, tvServersName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException carries the resource name. For example, the name ends in
        // id/tvAccount when every earlier required view was found and tvAccount was not.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
