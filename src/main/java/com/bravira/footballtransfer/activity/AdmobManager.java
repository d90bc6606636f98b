/*
 * Shows AdMob ads for the app's activities: a banner added to a container view and an interstitial
 * shown between screens. One shared instance from getInstance holds the current Activity, the
 * container and the preloaded interstitial. init must run first, because both loaders read
 * viewParent and rootadView. A show method displays the loaded interstitial, drops it, requests
 * the next one on dismissal and then calls a MainActivity navigation method chosen by pos. After
 * each show a 90-second cooldown, kept in allowShowQCFull, blocks further interstitials.
 */
package com.bravira.footballtransfer.activity;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bravira.footballtransfer.R;
import com.bravira.footballtransfer.utils.Defi;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobManager {
    /**
     * Created lazily by getInstance and then reused, so every caller shares the same fields.
     */
    private static AdmobManager adManager = null;
    private AdView adView;
    private AdRequest adRequestAdview;
    public Activity viewParent;
    public ViewGroup rootadView;
    /**
     * Null until a load succeeds, after a failed load, and once the shown ad is dismissed or fails
     * to show; both show methods skip when it is null.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * False from each show until the posted reset runs timeAds later, or until showing fails.
     */
    public boolean allowShowQCFull = true;
    /**
     * Cooldown in milliseconds: 90000 ms is 90 seconds between interstitials.
     */
    private int timeAds=90000;

    public static AdmobManager getInstance() {
        if (adManager == null) {
            adManager = new AdmobManager();
        }
        return adManager;
    }

    /**
     * Each call replaces the stored Activity and container, adds a new banner to that container
     * and starts a new interstitial load that replaces mInterstitialAd when it completes.
     */
    public void init(Activity viewParent, ViewGroup rootadView) {
        this.viewParent = viewParent;
        this.rootadView = rootadView;
        loadQuangCaoBanner();
        loadQuangCaoFull();
    }

    /**
     * Builds a new request with default settings on each call.
     */
    public AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Creates a fresh AdView on every call, so each init adds another banner to the container it
     * is given.
     */
    public void loadQuangCaoBanner() {
        adView = new AdView(viewParent);
        adView.setAdUnitId(Defi.qc_banner);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Kept GONE so the banner takes no space until onAdLoaded makes it visible; a banner that
        // never loads stays hidden.
        adView.setVisibility(View.GONE);
        rootadView.setBackgroundResource(R.color.transparent);
        if (rootadView != null) {
            // Full container width, with the height set by the banner itself.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootadView.addView(adView, layoutParams);
        }
        AdListener adListener;
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                rootadView.setBackgroundResource(R.color.transparent);
            }
        };
        adRequestAdview = getAdRequest();
        adView.setAdListener(adListener);
        adView.loadAd(adRequestAdview);

    }

    public void loadQuangCaoFull() {
        AdRequest adRequest = getAdRequest();
        // Asynchronous: until the callback runs, mInterstitialAd keeps its previous value, which
        // is null on first use, so an immediate show call may find nothing to show.
        InterstitialAd.load(viewParent, Defi.qc_full, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("ContentValues", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("ContentValues", loadAdError.toString());
                        // Clearing it makes both show methods do nothing until a later load
                        // succeeds.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the interstitial only when one is loaded and the cooldown has expired; otherwise this
     * returns without doing anything. Navigation for pos runs only after the ad is dismissed or
     * fails to show.
     */
    public void showQuangCaoFull(final int pos) {
        if (allowShowQCFull) {
            if (mInterstitialAd != null) {
                // The callback is registered before show so the dismissal and failure paths below
                // are in place when the ad appears.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("ContentValues", "Ad dismissed fullscreen content.");
                        mInterstitialAd = null;
                        // Requests the next interstitial at once, so one may be ready when the
                        // cooldown ends.
                        loadQuangCaoFull();
                        Handler handler=new Handler();
                        // Navigation is posted with zero delay, so it runs on a later pass of the
                        // current thread's message loop rather than inside the ad callback.
                        // Example: pos 3 calls MainActivity.me.changeDetailTopSource(), and a pos
                        // outside 1 to 4 opens nothing.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                switch (pos) {
                                    case 1:
                                        MainActivity.me.changeDetailTransferNews();
                                        break;
                                    case 2:
                                        MainActivity.me.changeDetailConfirm();
                                        break;
                                    case 3:
                                        MainActivity.me.changeDetailTopSource();
                                        break;
                                    case 4:
                                        MainActivity.me.changeDetailBreaking();
                                        break;
                                }
                            }
                        },0);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.

                        Log.e("ContentValues", "Ad failed to show fullscreen content.");
                        // A failed show lifts the cooldown and goes on as after a dismissal: the
                        // ad is dropped, the next one requested and pos opened.
                        mInterstitialAd = null;
                        allowShowQCFull = true;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("ContentValues", "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("ContentValues", "Ad showed fullscreen content.");
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });

                mInterstitialAd.show(viewParent);
                // The cooldown starts right after show, and the runnable below sets it back to
                // true after timeAds, 90 seconds.
                allowShowQCFull = false;
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        allowShowQCFull = true;
                    }
                },timeAds);
            }
        }

    }
    /**
     * Same flow as showQuangCaoFull: it does nothing when no ad is loaded or the cooldown is
     * running. After dismissal it calls the MainActivity change methods listed below instead; pos
     * 5 calls changeMore, and values outside 1 to 5 open nothing.
     */
    public void showQuangCaoFull_Fragment(final int pos) {
        if (allowShowQCFull) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("ContentValues", "Ad dismissed fullscreen content.");
                        mInterstitialAd = null;
                        loadQuangCaoFull();
                        Handler handler=new Handler();
                        // Zero delay posts the switch to run after this callback returns.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                switch (pos) {
                                    case 1:
                                        MainActivity.me.changeTransferNews();
                                        break;
                                    case 2:
                                        MainActivity.me.changeConfirm();
                                        break;
                                    case 3:
                                        MainActivity.me.changeTopSource();
                                        break;
                                    case 4:
                                        MainActivity.me.changeBreakingNews();
                                        break;
                                    case 5:
                                        MainActivity.me.changeMore();
                                        break;
                                }
                            }
                        },0);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.

                        Log.e("ContentValues", "Ad failed to show fullscreen content.");
                        // A failed show clears the ad, lifts the cooldown and then runs the
                        // dismissal path, so pos is still opened and a new ad is requested.
                        mInterstitialAd = null;
                        allowShowQCFull = true;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("ContentValues", "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("ContentValues", "Ad showed fullscreen content.");
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });

                mInterstitialAd.show(viewParent);
                // Blocks further interstitials until the posted runnable sets the flag back after
                // timeAds.
                allowShowQCFull = false;
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        allowShowQCFull = true;
                    }
                },timeAds);
            }
        }

    }


}
