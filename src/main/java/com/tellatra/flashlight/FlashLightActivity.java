/*
 * Builds a flashlight screen with a switch button, a lock button and a 1x1 surface, and drives the
 * camera flash in torch mode through the static FlashState fields. Taps go through
 * mBodyOnClickListener. The lock button toggles isLock. An unlocked switch tap shows a dialog,
 * shows a no-flash toast, or flips the torch through switchClick, openLight and closeLight. Each
 * switch tap reads hasFlashLight, set in pluginOnCreate, and model, set in pluginOnResume.
 * pluginOnPause turns the torch off and releases the camera, and all user-facing text comes from
 * getStringArray by index.
 */
package com.tellatra.flashlight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Views are built on mHostActivity, and all flash state lives in the static FlashState fields, so
 * it outlives this object.
 */
public class FlashLightActivity extends BaseActivity {

	/**
	 * Each call to getStringArray overwrites this with one of the two tables below.
	 */
	private String[] STRING = {};
	private final static int ID_SWITCH_BUTTON = 0x1005;

	private final static int ID_CAMERAPREVIEW = 0x1006;
	private final static int ID_LOCK_BUTTON = 0x1007;

	private ImageView switchImg = null;
	private boolean isLock = false;
	private ImageView lockImg = null;
	private boolean hasFlashLight;
	private String model;
	private Camera.Parameters mParameters;
	private RelativeLayout layout;

	private SurfaceView cameraPreview;
	private static String CURR_APK_NAME = "flashlight";

	/**
	 * Both tables use the same index meanings: 6 is the dialog title, 7 the dialog message, 8 the
	 * no-flash toast, 9 and 10 the button labels, and 11 the link opened by the positive dialog
	 * button.
	 */
	private static String[] MYSTRING_CN = {
			"手电筒",
			"打开软件点击开关按键，软件便会点亮您的手机闪光灯（如果您的手机没有闪光灯，很抱歉暂时不支持您的手机）",
			"手电筒是一款通过点亮用户手机闪光灯以达到照明目的的实用小工具，它会成为您应急照明的好帮手。简单易用的界面设计，让你随时一键取光",
			"安卓应用分享",
			"手电筒是一款通过点亮用户手机闪光灯以达到照明目的的实用小工具，它会成为您应急照明的好帮手。简单易用的界面设计，让你随时一键取光。点击下载：http://cn.apps.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_flashlight",
			"http://cn.apps.example/feedback?stype1=feedback_20&stype2=plugin_flashlight",
			"提示", "抱歉，插件暂不支持打开闪光灯，请下载手电筒完整版。","手机不支持闪光灯","确认","取消",
			"http://cn.apps.example/soft/detail/57?stype1=toolboxshare&stype2=plugin_flashlight" };
	private static String[]MYSTRING_EN={
			"FlashLight",
			"Start the tool and use the virtual button to switch on/off your phone's flash to use it as a flashlight. If your phone doesn't have a flash, this tool has no effect.",
			"A flashlight that uses your phone's flash. Very helpful whenever you quickly need some light. The intuitive controls will make this the last flashlight you will ever need.",
			"App Share",
			"Flashlights by light users is a practical gadget for mobile Flash for lighting purposes, it will become your good helper for emergency lighting. Easy to use interface design, give you one-click access. Download：http://en.apps.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_flashlight",
			"http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_flashlight",
			"Hint", "sorry, plug-in will not support Flash, please download the torchlight full version. "," Sorry, your phone cannot be used as a flashlight.",
			" OK ", " Cancel ", 
			"http://cn.apps.example/soft/detail/18?stype1=toolboxshare&stype2=plugin_flashlight"
			};
	@Override
	public View getLayoutBody() {
		// The size comes from the host window when started from the toolbox, otherwise from this
		// activity's own window.
		Display display;
		if (mStartFromToolbox)
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		else
			display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		switchImg = new ImageView(mHostActivity);
		switchImg.setId(ID_SWITCH_BUTTON);
		switchImg.setImageDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, "switch_off.png"));
		switchImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		switchImg.setOnClickListener(mBodyOnClickListener);
		// The switch is a square 358/450 of the screen width; for example, width 480 gives
		// 358*480/450 = 381 after integer division.
		RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(
				358 * screenWidth / 450, 358 * screenWidth / 450);
		lpCenter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpCenter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		// Only exact 320x480 and 240x320 screens get their own margins; for example, 320x480 gives
		// 220*480/800 = 132, and any other size uses 278/800 of the height, so 278 px on an
		// 800-high screen.
		if (screenWidth == 320 & screenHeight == 480) {
			lpCenter.bottomMargin = 220 * screenHeight / 800;// view的底座
		} else if (screenWidth == 240 & screenHeight == 320) {
			lpCenter.bottomMargin = 180 * screenHeight / 800;// view的底座
		} else {
			lpCenter.bottomMargin = 278 * screenHeight / 800;// view的底座
		}
		layout.addView(switchImg, lpCenter);
		lockImg = new ImageView(mHostActivity);
		lockImg.setId(ID_LOCK_BUTTON);
		lockImg.setImageDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, "lock_off.png"));
		lockImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lockImg.setOnClickListener(mBodyOnClickListener);

		// The lock button is 90/450 of the width, 96 px on a 480-wide screen, and its smaller
		// bottom margin (112 against 278 at height 800) places it below the switch.
		RelativeLayout.LayoutParams lockLp = new RelativeLayout.LayoutParams(90 * screenWidth / 450,
				90 * screenWidth / 450);
		lockLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lockLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		if (screenWidth == 320 & screenHeight == 480) {
			lockLp.bottomMargin = 60 * screenHeight / 800;
		} else if (screenWidth == 240 & screenHeight == 320) {
			lockLp.bottomMargin = 40 * screenHeight / 800;
		} else {
			lockLp.bottomMargin = 112 * screenHeight / 800;
		}
		layout.addView(lockImg, lockLp);
		// A 1x1 surface pinned to the bottom, so it takes almost no visible room.
		cameraPreview=new SurfaceView(mHostActivity);
		cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(1,1));
		cameraPreview.setId(ID_CAMERAPREVIEW);
		RelativeLayout.LayoutParams prepreviewLp=new RelativeLayout.LayoutParams(1,1);
		prepreviewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layout.addView(cameraPreview,prepreviewLp);
		return layout;
	}

	@Override
	public void pluginOnResume() {
		model=Build.MODEL;
		// model is set only here, and every switch tap reads it.
		Log.e("model", model);
		// Pause always clears isLightOn, so after any pause the switch comes back showing off.
		if (!FlashState.isLightOn) {
			switchImg.setImageDrawable(decodeBitmap(mHostActivity,
					mStartFromToolbox, "switch_off.png"));} 

	}

	@Override
	public void pluginOnPause() {
		// destroyFlash calls closeLight again, then releases the camera; the next openLight
		// reopens it through its NullPointerException path.
		closeLight();
		destroyFlash();
	}

	@Override
	public void pluginOnDestroy() {

	}

	@Override
	public void pluginOnCreate() {
		// hasFlashLight stays false until this runs, and then switch taps only show the no-flash
		// toast.
		hasFlashLight = hasFlashLight(mHostActivity);
	}

	@Override
	public String[] getStringArray() {
		if (mIsLangChinese) {
			STRING = MYSTRING_CN;
		} else {
			STRING = MYSTRING_EN;
		}
		return STRING;
	}

	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}

	private View.OnClickListener mBodyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While locked, switch taps do nothing; the lock button toggles in either state.
			if (v.getId() == ID_SWITCH_BUTTON) {
				if (!isLock) {
					if (hasFlashLight) {
						// Models whose name contains "MI 3" get the dialog instead of the torch.
						if (model.contains("MI 3")) {
							showDialog(getStringArray()[6],
									getStringArray()[7]);
						} else {
							switchClick();
						}
					} else {
						Toast.makeText(mHostActivity, getStringArray()[8],
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v.getId() == ID_LOCK_BUTTON) {
				if (!isLock) {
					lockImg.setImageDrawable(decodeBitmap(mHostActivity,
							mStartFromToolbox, "lock_on.png"));
					isLock = true;
				} else {
					lockImg.setImageDrawable(decodeBitmap(mHostActivity,
							mStartFromToolbox, "lock_off.png"));
					isLock = false;
				}
			}
		}
	};

	/**
	 * checks if there is a flash light
	 * 
	 * @param activity
	 * @return true if it has a flash light, otherwise false;
	 */
	public static boolean hasFlashLight(Context activity) {
		// Stays true when the feature list is empty. Otherwise it ends true only if
		// FEATURE_CAMERA_FLASH appears: [camera, flash] breaks with true, while [camera, wifi]
		// ends false.
		boolean hasFlashLight = true;
		FeatureInfo[] feature = activity.getPackageManager()
				.getSystemAvailableFeatures();
		for (FeatureInfo info : feature) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
				hasFlashLight = true;
				break;
			} else {
				hasFlashLight = false;
			}
		}
		return hasFlashLight;
	}

	private void switchClick() {
		// isLightOn is the on/off state; each tap flips it through openLight or closeLight.
		if (!FlashState.isLightOn) {
			switchImg.setImageDrawable(decodeBitmap(mHostActivity,
					mStartFromToolbox, "switch_on.png"));
			openLight();
		} else if (FlashState.isLightOn) {
			switchImg.setImageDrawable(decodeBitmap(mHostActivity,
					mStartFromToolbox, "switch_off.png"));
			closeLight();
		}
	}
	public void openLight() {
		try {
			// On the first tap mParameters is null, so setFlashMode throws and the inner catch
			// opens the camera. After a pause mParameters is kept but mCamera is null, so
			// setParameters throws and the same path reopens the camera.
			try {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				FlashState.mCamera.setParameters(mParameters);
				FlashState.mCamera.startPreview();
				FlashState.isLightOn = true;
			} catch (NullPointerException ne) {
				// camera not opened yet
				if (FlashState.mCamera == null) {
					FlashState.mCamera=Camera.open();
				}
				// isLightOn is set before the camera calls; the catch below clears it if one throws.
				FlashState.isLightOn = true;
				// The parameters are read from the freshly opened camera, so later taps can take
				// the first path with them.
				mParameters=FlashState.mCamera.getParameters();
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				FlashState.mCamera.setParameters(mParameters);
				FlashState.mCamera.startPreview();
			}
		} catch (Exception e) {
			// Any exception, including one thrown inside the inner catch, lands here; it resets
			// the state and icon and shows dialog strings 6 and 7.
			FlashState.isLightOn = false;
			switchImg.setImageDrawable(decodeBitmap(mHostActivity,
					mStartFromToolbox, "switch_off.png"));
			showDialog(getStringArray()[6], getStringArray()[7]);
			Log.e("openLight", e.toString());
		}
	}
	private void closeLight() {
		try {
			// When mCamera is null this throws, the catch logs it, and isLightOn is still cleared
			// below.
			mParameters=FlashState.mCamera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			if (FlashState.mCamera != null) {
				FlashState.mCamera.setParameters(mParameters);
				FlashState.mCamera.startPreview();
			}
		} catch (Exception e) {
			Log.e("closeLight", e.toString());
		}
		FlashState.isLightOn = false;
	}
	/**
	 * Turning torch mode off comes before release; nulling the field makes openLight reopen the
	 * camera.
	 */
	private void destroyFlash() {
		closeLight();
		if (FlashState.mCamera != null) {
			FlashState.mCamera.release();
			FlashState.mCamera = null;
		}
	}
	private void showDialog(String title,String content) {
		new AlertDialog.Builder(mHostActivity)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(getStringArray()[9],
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The positive button opens the link at index 11 with ACTION_VIEW.
								// The negative listener is empty, because AlertDialog buttons
								// dismiss the dialog on their own.
								mHostActivity.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(getStringArray()[11])));
								dialog.dismiss();
							}
						})
				.setNegativeButton(getStringArray()[10],
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
