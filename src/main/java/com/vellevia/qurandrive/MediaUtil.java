/*
 * Reports whether the device has a microphone, using the package manager's feature list.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device checks for recording.
 */
public class MediaUtil {

	public boolean getMicrophoneExists(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

}
