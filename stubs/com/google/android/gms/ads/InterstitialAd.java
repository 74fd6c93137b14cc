/*
 * Stand-in for the ad SDK's InterstitialAd, which no registry here serves. No ad is ever loaded,
 * so isLoaded() answers false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false in this stub, because nothing loads; the real one returns true once an ad
		// has finished loading.
		return false;
	}

	public void show() {
	}
}
