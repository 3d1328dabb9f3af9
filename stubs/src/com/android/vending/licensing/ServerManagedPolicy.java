/*
 * Stand-in for the Android Market licensing library (com.android.vending.licensing) and its
 * licence server, which can't be had here. It holds only what Splash calls.
 */
package com.android.vending.licensing;

import android.content.Context;

/** Stand-in: the policy of the licensing library; it keeps nothing. */
public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
