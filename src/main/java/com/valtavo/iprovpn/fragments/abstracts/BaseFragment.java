package com.valtavo.iprovpn.fragments.abstracts;

import androidx.fragment.app.Fragment;

import com.valtavo.iprovpn.activities.MainActivity;
import com.valtavo.iprovpn.helpers.BasePreferenceHelper;
import com.valtavo.iprovpn.helpers.FragmentNavigator;
import com.valtavo.iprovpn.ui.views.CustomValidation;

/**
 * Base of the app's screens, shown inside MainActivity. Each screen sets up the title bar in
 * setTitleBar(), which is called whenever it resumes.
 */
public abstract class BaseFragment extends Fragment {

    private BasePreferenceHelper prefHelper;
    private CustomValidation customValidation;
    private FragmentNavigator fragmentNavigator;

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public BasePreferenceHelper getPrefHelper() {
        if (prefHelper == null) {
            prefHelper = new BasePreferenceHelper(requireContext().getApplicationContext());
        }
        return prefHelper;
    }

    /** The activity's navigator; kept once seen, so a screen that pops itself can still navigate. */
    public FragmentNavigator getFragmentNavigator() {
        MainActivity activity = getMainActivity();
        if (activity != null) fragmentNavigator = activity.getFragmentNavigator();
        return fragmentNavigator;
    }

    public CustomValidation getCustomValidation() {
        if (customValidation == null) {
            customValidation = new CustomValidation();
        }
        return customValidation;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleBar();
    }

    public abstract void setTitleBar();
}
