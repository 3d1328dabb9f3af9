/*
 * Stand-in for the Android Market licensing library (com.android.vending.licensing) and its
 * licence server, which can't be had here. It holds only what Splash calls.
 */
package com.android.vending.licensing;

/** Receives the answer of a licence check. */
public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** Errors of the check itself; the stand-in server never reports one. */
	enum ApplicationErrorCode {
	}
}
