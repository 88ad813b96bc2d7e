/*
 * Activity exposing two static methods implemented natively in the jniinterface library.
 */
package com.ga3.verification;

import android.app.Activity;

public class testjni extends Activity {

	static {
		// Runs at class load, so both native methods resolve.
		System.loadLibrary("jniinterface");
	}

	public static native String getString();

	public static native int getInt();

}
