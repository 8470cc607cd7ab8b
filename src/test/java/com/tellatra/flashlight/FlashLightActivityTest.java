/*
 * Drives FlashLightActivity under Robolectric as a launched app and checks its torch, lock,
 * dialog, toast and title-bar behaviour. Each test first resets the shared FlashState fields and
 * adds the camera feature. Start then optionally adds the flash feature and builds the activity
 * from the launcher intent. The helpers find the title bar and the switch and lock images by their
 * child positions in mContainer, so any change to the layout order breaks them. Assertions read
 * the views, FlashState, shadowed intents, broadcasts, dialogs and toasts.
 */
package com.tellatra.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
	private Application app;
	private ActivityController<FlashLightActivity> controller;
	private FlashLightActivity activity;

	@Before
	public void setUp() {
		// FlashState is static and outlives each activity, so a torch left on or a camera held by
		// an earlier test would leak into the next one without this reset.
		FlashState.isLightOn = false;
		FlashState.mCamera = null;
		app = RuntimeEnvironment.getApplication();
		// Every test gets the camera feature, but only start(true) adds the flash feature, which
		// lets deviceWithoutFlashShowsToast see a device with a camera and no flash.
		addFeature(PackageManager.FEATURE_CAMERA);
	}

	private void addFeature(String name) {
		FeatureInfo feature = new FeatureInfo();
		feature.name = name;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
	}

	/** Starts the app as the launcher does, on a device that has a camera flash or not. */
	private void start(boolean flash) {
		if (flash) {
			addFeature(PackageManager.FEATURE_CAMERA_FLASH);
		}
		// Launching through the package's launcher intent also checks that the manifest maps the
		// launcher entry to FlashLightActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FlashLightActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, resume and visible, so the views exist as soon as this
		// returns.
		controller = Robolectric.buildActivity(FlashLightActivity.class, launch).setup();
		activity = controller.get();
	}

	private ViewGroup titleBar() {
		// The title bar is child 0 of mContainer and the body is child 1, with the switch image at
		// body index 0 and the lock image at index 1.
		return (ViewGroup) activity.mContainer.getChildAt(0);
	}

	private ImageView switchImg() {
		return (ImageView) ((ViewGroup) activity.mContainer.getChildAt(1)).getChildAt(0);
	}

	private ImageView lockImg() {
		return (ImageView) ((ViewGroup) activity.mContainer.getChildAt(1)).getChildAt(1);
	}

	private static void assertShows(int drawable, ImageView view) {
		// This compares the resource id the drawable was inflated from, so an image that merely
		// looks the same still fails.
		assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private static String flashMode() {
		// This throws a NullPointerException unless a camera has been opened, so call it only
		// after the torch has been switched on.
		return FlashState.mCamera.getParameters().getFlashMode();
	}

	private Intent nextStarted() {
		// Idling the main looper runs any posted work before the shadow's queue of started
		// activities is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startsFromLauncherWithTitleBarAndBody() {
		start(true);
		// Child 3 of the title bar is the title TextView.
		assertEquals("FlashLight", ((TextView) titleBar().getChildAt(3)).getText().toString());
		assertShows(R.drawable.switch_off, switchImg());
		assertShows(R.drawable.lock_off, lockImg());
	}

	@Test
	public void switchTurnsTorchOnAndOff() {
		start(true);
		switchImg().performClick();
		assertTrue(FlashState.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(shadowOf(FlashState.mCamera).isPreviewing());
		assertShows(R.drawable.switch_on, switchImg());

		switchImg().performClick();
		assertFalse(FlashState.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertShows(R.drawable.switch_off, switchImg());
	}

	@Test
	public void deviceWithoutFlashShowsToast() {
		start(false);
		switchImg().performClick();
		// Index 8 of getStringArray is the text of the no-flash toast.
		assertEquals(activity.getStringArray()[8], ShadowToast.getTextOfLatestToast());
		assertFalse(FlashState.isLightOn);
		assertNull(FlashState.mCamera);
	}

	@Test
	public void mi3ModelShowsDialogThatLinksToFullVersion() {
		// The model has to be set before start, because the click handler reads it when the switch
		// is pressed.
		ShadowBuild.setModel("MI 3W");
		start(true);
		switchImg().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String[] strings = activity.getStringArray();
		assertEquals(strings[6], shadowOf(dialog).getTitle().toString());
		assertEquals(strings[7], shadowOf(dialog).getMessage().toString());
		// Neither the torch nor the camera is taken for this model; the dialog is shown instead.
		assertFalse(FlashState.isLightOn);
		assertNull(FlashState.mCamera);

		// The positive button opens strings[11] with ACTION_VIEW.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(strings[11], view.getDataString());
	}

	@Test
	public void lockIgnoresSwitchUntilUnlocked() {
		start(true);
		// While the lock shows lock_on, switch clicks change neither the torch nor the image.
		lockImg().performClick();
		assertShows(R.drawable.lock_on, lockImg());
		switchImg().performClick();
		assertFalse(FlashState.isLightOn);
		assertShows(R.drawable.switch_off, switchImg());

		lockImg().performClick();
		assertShows(R.drawable.lock_off, lockImg());
		switchImg().performClick();
		assertTrue(FlashState.isLightOn);
	}

	@Test
	public void pauseTurnsTorchOffAndReleasesCamera() {
		start(true);
		switchImg().performClick();
		Camera camera = FlashState.mCamera;
		// Pausing has to turn the torch off and release the camera; the camera is captured
		// beforehand because the field is set to null.
		controller.pause();
		assertFalse(FlashState.isLightOn);
		assertNull(FlashState.mCamera);
		assertTrue(shadowOf(camera).isReleased());

		// After a resume the switch shows switch_off again, matching the torch state reset by the
		// pause.
		controller.resume();
		assertShows(R.drawable.switch_off, switchImg());
	}

	@Test
	public void titleBarButtons() {
		start(true);
		String[] strings = activity.getStringArray();

		// Share sends ACTION_SEND with strings[3] as the subject and strings[4] as the text.
		titleBar().findViewById(BaseActivity.ID_4_BTN_SHARE).performClick();
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(strings[3], share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(strings[4], share.getStringExtra(Intent.EXTRA_TEXT));

		// Feedback opens strings[5] with ACTION_VIEW.
		titleBar().findViewById(BaseActivity.ID_4_BTN_FEEDBACK).performClick();
		Intent feedback = nextStarted();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(strings[5], feedback.getDataString());

		// The transparent help button is the title bar's first child.
		titleBar().getChildAt(0).performClick();
		// Help is sent as a broadcast rather than an activity start, so the newest entry in the
		// list is the one checked.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent help = broadcasts.get(broadcasts.size() - 1);
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertEquals(strings[0], help.getStringExtra("appName"));
		assertEquals(strings[1], help.getStringExtra("helpText"));
		assertEquals(strings[2], help.getStringExtra("appDescribe"));
		// The default of -1 makes the check fail when the width or height extra is missing.
		assertEquals(display.getWidth(), help.getIntExtra("width", -1));
		assertEquals(display.getHeight(), help.getIntExtra("height", -1));

		// Back finishes the activity instead of starting anything.
		titleBar().findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleUsesChineseStrings() {
		start(true);
		assertEquals("手电筒", ((TextView) titleBar().getChildAt(3)).getText().toString());
	}

	@Test
	public void resourceIdHelperReadsStringsByName() {
		// The lookup is by resource name and returns null when no string has that name.
		assertEquals("FlashLight", ResourceIdHelper.getCustomVarInStringResource(app, "app_name"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(app, "no_such_name"));
	}
}
