/*
 * Keeps torch and camera state in static fields, so every activity instance and each test reads
 * and resets the same values.
 */
package com.tellatra.flashlight;

import android.hardware.Camera;

/**
 * Static state shared by every activity instance. isLightOn is true while the torch is on. mCamera
 * is null whenever no camera is held.
 */
public class FlashState {
	public static boolean isLightOn = false;
	public static Camera mCamera = null;
	public static boolean isDelete = false;
}
