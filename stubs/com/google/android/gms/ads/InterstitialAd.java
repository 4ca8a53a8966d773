/*
 * Stand-in for Google Mobile Ads' full-screen ad, not the real SDK: there is no ad server here,
 * so a requested ad never loads and show() has nothing to show. Only the members that the app
 * calls are present.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest adRequest) {
		// No server answers the request.
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
