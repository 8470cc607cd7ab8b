/*
 * Runs FlashLightActivity as an embedded plug-in instead of a launched activity. The host
 * constructs the plug-in, copies its images into the folder it reads from, and registers a
 * receiver that turns help broadcasts into a dialog. It then binds the plug-in to itself and
 * forwards onCreate, onResume, onPause and onDestroy to it in lifecycle order.
 */
package com.tellatra.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A stand-in for the toolbox app, another app of this maker that cannot be had here. It is an
 * example host, not part of the app: it runs FlashLightActivity as a plug-in on its own window.
 */
public class ToolboxHostActivity extends Activity {
	/**
	 * The plug-in is never started by the system, so its lifecycle methods run only through the
	 * forwarding calls below.
	 */
	final FlashLightActivity mPlugin = new FlashLightActivity();

	// Shows the help that the plug-in sends in a dialog.
	private final BroadcastReceiver mHelpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new AlertDialog.Builder(ToolboxHostActivity.this)
					.setTitle(intent.getStringExtra("appName"))
					.setMessage(intent.getStringExtra("helpText")).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The plug-in reads its images from <files dir>/<plugin apk name>/res/drawable-xhdpi/.
		File images = new File(getFilesDir(), mPlugin.getPluginApkname() + "/res/drawable-xhdpi");
		// The folder must exist before the copies, because Files.copy does not create parent
		// directories.
		images.mkdirs();
		try {
			// The path is relative to the process working directory; REPLACE_EXISTING lets a
			// repeated onCreate overwrite earlier copies.
			for (File png : new File("src/main/res/drawable-xhdpi").listFiles()) {
				Files.copy(png.toPath(), new File(images, png.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// onCreate cannot throw a checked exception, so a failed copy is rethrown unchecked
			// and stops creation.
			throw new RuntimeException(e);
		}
		// The receiver is registered before the plug-in is created, so no help request can arrive
		// unheard.
		registerReceiver(mHelpReceiver, new IntentFilter("tooxbox.action.JUMP_HELP"));

		Bundle state = new Bundle();
		// The flag goes into the bundle passed as savedInstanceState, which is how the plug-in
		// learns it is running in a host.
		state.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
		// setActivity must come before onCreate, so that the plug-in builds its views on this
		// window.
		mPlugin.setActivity(this);
		mPlugin.onCreate(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlugin.onResume();
	}

	@Override
	protected void onPause() {
		// The plug-in pauses before the host does, which turns the torch off and releases the
		// camera first.
		mPlugin.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The plug-in is destroyed before the receiver is removed, and the receiver is
		// unregistered before super.onDestroy.
		mPlugin.onDestroy();
		unregisterReceiver(mHelpReceiver);
		super.onDestroy();
	}
}
