package com.galvavio.mobile.ui.customViews;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel;

import org.json.JSONObject;

/**
 * Base of the app's screens: holds the activity's measurement view model, the screen's tab and
 * page-view report flags, and the callbacks the interstitial flow calls on the visible screen.
 */
public class CustomFragment extends Fragment {

    public CoreViewModel coreViewModel;
    public Boolean reportPageViewDone = false;
    public boolean reportIsInterstitial = false;
    public boolean reportIsCommercial = false;
    public boolean shouldReportIsRefreshed = false;
    public int fragmentContainerId;
    public int tabId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coreViewModel = new ViewModelProvider(requireActivity()).get(CoreViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (coreViewModel == null) {
            coreViewModel = new ViewModelProvider(requireActivity()).get(CoreViewModel.class);
        }
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    /** Keeps the view below the status bar: its top padding grows by the status bar height. */
    public void applyStatusBarPadding(View view) {
        final int baseTop = view.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), baseTop + bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /** Keeps the page-view data of this screen for its page-view report. */
    public void fetchDomoPageView(JSONObject domoPageView) {
        if (coreViewModel != null) {
            coreViewModel.setDomoPageView(domoPageView);
        }
    }

    /** The interstitial step is over (an ad is showing, or none came): show the content. */
    public void onInterstitialAd() {
    }

    /** The shown interstitial was closed. */
    public void onInterstitialAdClosed() {
    }

    /** No interstitial was shown. */
    public void onInterstitialDismissed() {
    }

    /** Scrolls the screen's list back to its top. */
    public void scrollTop() {
    }
}
