// Stand-in for the ad service's interstitial (not served here): an ad is loaded once asked for,
// and show closes it at once so that the listener runs.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public int requests, shows;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		requests++;
	}

	public boolean isLoaded() {
		return requests > shows;
	}

	public void show() {
		shows++;
		adListener.onAdClosed();
	}
}
