/*
 * Stand-in for Google Mobile Ads' AdRequest, not the real SDK: there is no ad service here.
 * Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
