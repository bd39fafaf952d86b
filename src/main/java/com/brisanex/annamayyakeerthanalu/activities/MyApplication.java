package com.brisanex.annamayyakeerthanalu.activities;

import android.app.Application;

import com.brisanex.annamayyakeerthanalu.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an interstitial ad when the app starts, so that a screen can show it later.
 */
public class MyApplication extends Application {
  private InterstitialAd interstitialAd;

  @Override
  public void onCreate() {
    super.onCreate();
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
    interstitialAd.loadAd(new AdRequest.Builder().build());
  }

  /**
   * Shows the interstitial when one is loaded, else loads one for the next call.
   */
  public void showInterstitial() {
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
    } else {
      interstitialAd.loadAd(new AdRequest.Builder().build());
    }
  }
}
