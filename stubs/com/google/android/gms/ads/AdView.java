/*
 * Stand-in for Google Mobile Ads' banner view, not the real SDK: there is no ad server here, so a
 * requested ad never arrives and the view stays empty. Only the members that the app calls are
 * present, plus isLoading, which tells whether a request is pending.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest pendingRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The request stays pending: no server answers it. */
	public void loadAd(AdRequest adRequest) {
		pendingRequest = adRequest;
	}

	public boolean isLoading() {
		// Stays true until destroy; in the SDK, loading ends when a request finishes.
		return pendingRequest != null;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		pendingRequest = null;
	}
}
