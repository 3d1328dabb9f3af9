/*
 * Stand-in for the Android Market licensing library (com.android.vending.licensing) and its
 * licence server, which can't be had here. It holds only what Splash calls.
 */
package com.android.vending.licensing;

/** Stand-in: the obfuscator of the licensing library; it keeps nothing. */
public class AESObfuscator {

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
