/*
 * Takes the tag from the context's runtime class, so a subclass Activity logs under its own simple
 * name; a null context throws.
 */
package com.ralvetec.tiantian.utility;

import android.content.Context;
import android.util.Log;

/**
 * Writes a debug line to the log, tagged with the caller's class name.
 */
public class DebugInfo {

	public static void trace(Context context, String info) {
		Log.d(context.getClass().getSimpleName(), info);
	}
}
