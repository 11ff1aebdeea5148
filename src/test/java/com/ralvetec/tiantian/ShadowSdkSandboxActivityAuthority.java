/*
 * A Robolectric shadow that replaces the hidden SDK sandbox check on activity intents with a
 * constant false.
 */
package com.ralvetec.tiantian;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Fixes the host, not the app: LocalActivityManager fails on SDK 35 without a system context. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answering false sends every intent down the ordinary activity start path.
		return false;
	}
}
