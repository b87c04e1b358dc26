/*
 * Holds at most one preloaded ad and a request counter shared by fresh loads. createInterstitial
 * either takes the preloaded ad, shows it and starts the next preload, or loads a fresh ad that
 * races an 8-second timeout. The counter lets only one of load success, load failure and timeout
 * act. SDK callbacks post to the main thread before touching fields or LiveData. Each step of a
 * show request is published, and notShown also lets the visible screen go on.
 */
package com.galvavio.mobile.ui.advertising;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomFragment;
import com.galvavio.mobile.ui.helpers.Utils;
import com.galvavio.mobile.ui.lobby.models.ads.DFP;
import com.galvavio.mobile.ui.splash.InterstitialResult;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;

/**
 * The app's interstitials: preloads one at start, shows the preloaded one or loads and shows a new
 * one on request, and reports each step in {@link #getInterstitialStateLiveData()} and to the
 * visible screen ({@link CustomFragment} callbacks).
 */
public class InterstitialManager {
    private static final String TAG = "InterstitialManager";
    /**
     * After this long a fresh load is given up and the screen goes on without an ad.
     */
    private static final long LOAD_TIMEOUT_MS = 8_000;

    /** Whether a lobby shows the preloaded interstitial or loads its own. */
    public enum ShowPreload {
        NOT_SET,
        SHOW,
        DONT_SHOW
    }

    private static InterstitialManager instance;

    /**
     * Written with setValue, so only on the main thread.
     */
    private final MutableLiveData<InterstitialResult> interstitialStateLiveData = new MutableLiveData<>();
    /**
     * Callbacks post through it so that fields and setValue are used on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a preload loads and cleared when a show takes it.
     */
    private InterstitialAd preloadedAd;
    /**
     * Kept even when empty, so after a show the re-preload repeats the same unit, or nothing.
     */
    private String preloadIu = "";
    /**
     * Id of the current fresh load. A callback acts only if its id still matches, then bumps the
     * counter so the others stop. For example, load 1 succeeds and requestId becomes 2; the
     * timeout for 1 then finds 2 and does nothing.
     */
    private int requestId = 0;

    public static synchronized InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    public MutableLiveData<InterstitialResult> getInterstitialStateLiveData() {
        return interstitialStateLiveData;
    }

    public boolean hasInterstitialReady() {
        return preloadedAd != null;
    }

    /** Loads an interstitial of this ad unit and keeps it for a later show. */
    public void preload(String iu) {
        // Stored before the empty check, so an empty unit also stops the re-preload after a show.
        preloadIu = iu;
        if (iu == null || iu.isEmpty()) return;
        InterstitialAd.load(new AdRequest.Builder(iu).build(), new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // A loaded preload is only kept, not published.
                mainHandler.post(() -> preloadedAd = ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failed preload leaves preloadedAd null, so the next show loads a fresh ad.
                Log.d(TAG, "preload of " + iu + " failed: " + adError.getMessage());
                // Screens waiting for the interstitial step see it is over.
                InterstitialStatus status = adError.getCode() == LoadAdError.ErrorCode.NO_FILL
                        ? InterstitialStatus.NO_AD : InterstitialStatus.FAILED;
                mainHandler.post(() -> publish(new InterstitialResult(status, null, iu, "", adError.getMessage())));
            }
        });
    }

    /**
     * Shows an interstitial over the activity: the preloaded one when {@code fromPreload} and one
     * is ready, else one loaded now for the DFP's ad unit and params.
     */
    public void createInterstitial(DFP dfp, Context context, String contentUrl, boolean fromPreload) {
        // With fromPreload but no ad ready, this falls through to a fresh load of dfp.
        if (fromPreload && preloadedAd != null) {
            InterstitialAd ad = preloadedAd;
            // Cleared before showing so a second request cannot take the same ad.
            preloadedAd = null;
            // The result names dfp's unit when one is given, else the preload unit.
            String iu = dfp != null ? dfp.getIu() : preloadIu;
            publish(new InterstitialResult(InterstitialStatus.READY, ad, iu, contentUrl, ""));
            show(ad, context, iu, contentUrl);
            // The next preload starts at once, whatever the outcome of the show.
            preload(preloadIu);
            return;
        }
        // With no unit nothing loads, and the screen is told at once.
        if (dfp == null || dfp.getIu().isEmpty()) {
            notShown(context, new InterstitialResult(InterstitialStatus.NO_AD, null, "", contentUrl, "no ad unit"));
            return;
        }
        final String iu = dfp.getIu();
        // The pre-increment gives this load a fresh id and makes any older load or timeout stale.
        final int id = ++requestId;
        AdRequest.Builder builder = new AdRequest.Builder(iu);
        Utils.setDfpCustParams(builder, dfp);
        if (contentUrl != null && !contentUrl.isEmpty()) {
            builder.setContentUrl(contentUrl);
        }
        publish(new InterstitialResult(InterstitialStatus.LOADING, null, iu, contentUrl, ""));
        // The timeout is never removed; after a load has acted, its id check makes it do nothing.
        mainHandler.postDelayed(() -> {
            if (id == requestId) {
                // Bumping here makes a late load result drop its ad.
                requestId++;
                notShown(context, new InterstitialResult(InterstitialStatus.TIMEOUT, null, iu, contentUrl, "load timed out"));
            }
        }, LOAD_TIMEOUT_MS);
        InterstitialAd.load(builder.build(), new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Posted, since the counter and LiveData are used on the main thread.
                mainHandler.post(() -> {
                    if (id != requestId) return;
                    requestId++;
                    publish(new InterstitialResult(InterstitialStatus.READY, ad, iu, contentUrl, ""));
                    show(ad, context, iu, contentUrl);
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mainHandler.post(() -> {
                    if (id != requestId) return;
                    requestId++;
                    InterstitialStatus status = adError.getCode() == LoadAdError.ErrorCode.NO_FILL
                            ? InterstitialStatus.NO_AD : InterstitialStatus.FAILED;
                    // NO_FILL becomes NO_AD, and any other error FAILED.
                    notShown(context, new InterstitialResult(status, null, iu, contentUrl, adError.getMessage()));
                });
            }
        });
    }

    private void show(InterstitialAd ad, Context context, String iu, String contentUrl) {
        // Only an Activity can host the ad; other contexts end as FAILED without showing it.
        if (!(context instanceof Activity)) {
            notShown(context, new InterstitialResult(InterstitialStatus.FAILED, ad, iu, contentUrl, "no activity to show in"));
            return;
        }
        ad.setAdEventCallback(new InterstitialAdEventCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // The screen gets onInterstitialAd when the ad shows and onInterstitialAdClosed
                // when it is dismissed.
                mainHandler.post(() -> {
                    publish(new InterstitialResult(InterstitialStatus.SHOW, ad, iu, contentUrl, ""));
                    CustomFragment screen = visibleScreen(context);
                    if (screen != null) screen.onInterstitialAd();
                });
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                mainHandler.post(() -> {
                    publish(new InterstitialResult(InterstitialStatus.CLOSED, ad, iu, contentUrl, ""));
                    CustomFragment screen = visibleScreen(context);
                    if (screen != null) screen.onInterstitialAdClosed();
                });
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
                // A failed show ends like a failed load, through notShown.
                mainHandler.post(() -> notShown(context,
                        new InterstitialResult(InterstitialStatus.FAILED, ad, iu, contentUrl, String.valueOf(error))));
            }
        });
        // Shown only after the event callback is set, so no show event is missed.
        ad.show((Activity) context);
    }

    /** No interstitial came on screen: the visible screen shows its content. */
    private void notShown(Context context, InterstitialResult result) {
        publish(result);
        CustomFragment screen = visibleScreen(context);
        if (screen != null) {
            // onInterstitialAd comes before onInterstitialDismissed, so the screen gets the start
            // signal too, although no ad came up.
            screen.onInterstitialAd();
            screen.onInterstitialDismissed();
        }
    }

    private void publish(InterstitialResult result) {
        // setValue needs the main thread, which is why the SDK callbacks post before reaching
        // here.
        interstitialStateLiveData.setValue(result);
    }

    /** The screen shown in the activity's navigation host, when it is one of the app's screens. */
    private static CustomFragment visibleScreen(Context context) {
        // Any context that is not a FragmentActivity gives null, so only the LiveData reports.
        if (!(context instanceof FragmentActivity)) return null;
        Fragment host = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.nav_host);
        if (host == null) return null;
        Fragment current = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Screens that are not a CustomFragment get only the LiveData.
        return current instanceof CustomFragment ? (CustomFragment) current : null;
    }
}
