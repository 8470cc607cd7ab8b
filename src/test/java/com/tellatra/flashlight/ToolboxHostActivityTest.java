/*
 * Checks that FlashLightActivity works as a plug-in inside ToolboxHostActivity. The test resets
 * FlashState and adds the flash feature, then builds the host, which creates the plug-in and puts
 * it on its own window. It checks that the plug-in's container is the host's content and that the
 * switch image is loaded from the copied file. Clicking the switch must turn the torch on, and the
 * help button must bring up the host's dialog. Pausing the host must release the camera, and back
 * must finish the host.
 */
package com.tellatra.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolboxHostActivityTest {

	@Test
	public void runsFlashLightAsPluginInsideTheHost() {
		// The static state is shared with other tests, so it is cleared before the host is built.
		FlashState.isLightOn = false;
		FlashState.mCamera = null;
		// Only the flash feature is added here, which is all the torch path needs.
		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addSystemAvailableFeature(flash);
		ActivityController<ToolboxHostActivity> controller = Robolectric
				.buildActivity(ToolboxHostActivity.class).setup();
		ToolboxHostActivity host = controller.get();
		FlashLightActivity plugin = host.mPlugin;

		ViewGroup content = host.findViewById(android.R.id.content);
		// assertSame proves the plug-in's own container object became the first child of the
		// host's content view.
		assertSame(plugin.mContainer, content.getChildAt(0));
		ViewGroup titleBar = (ViewGroup) plugin.mContainer.getChildAt(0);
		assertEquals("FlashLight", ((TextView) titleBar.getChildAt(3)).getText().toString());
		ImageView switchImg = (ImageView) ((ViewGroup) plugin.mContainer.getChildAt(1)).getChildAt(0);
		// switch_off.png, as copied into the files dir, is 240 px wide.
		assertEquals(240, ((BitmapDrawable) switchImg.getDrawable()).getBitmap().getWidth());

		switchImg.performClick();
		assertTrue(FlashState.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
				FlashState.mCamera.getParameters().getFlashMode());

		// In a host, the help broadcast reaches the host's receiver; idling the looper delivers
		// it, and the receiver shows a dialog whose title and message are strings[0] and
		// strings[1].
		titleBar.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(plugin.getStringArray()[0], shadowOf(help).getTitle().toString());
		assertEquals(plugin.getStringArray()[1], shadowOf(help).getMessage().toString());

		Camera camera = FlashState.mCamera;
		// The host forwards the pause to the plug-in, which turns the torch off, releases the
		// camera and sets the field to null.
		controller.pause();
		assertFalse(FlashState.isLightOn);
		assertNull(FlashState.mCamera);
		assertTrue(shadowOf(camera).isReleased());

		// Back in the plug-in finishes the host activity, since the host owns the window.
		titleBar.findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(host.isFinishing());
	}
}
