/*
 * Stand-in for the Android Market licensing library (com.android.vending.licensing) and its
 * licence server, which can't be had here. It holds only what Splash calls.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence checker and the licence server behind it: the server always refuses,
 * so every check answers dontAllow(), later on the main thread as the real check does.
 */
public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow();
			}
		});
	}

	public void onDestroy() {
	}
}
