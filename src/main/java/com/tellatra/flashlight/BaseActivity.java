/*
 * Builds the screen for a flashlight activity that runs either as a normal Android activity or
 * inside a host activity supplied by a toolbox. Subclasses provide the strings, the body view and
 * plugin lifecycle hooks. onCreate picks the host, sets a vertical container with a code-built
 * title bar above the subclass body, then calls pluginOnCreate. The back, share, feedback and help
 * controls share one click listener, which maps view ids to finishing the host, sending share or
 * view intents, or broadcasting a help request. In toolbox mode, images are decoded from the
 * plugin's unpacked files and the Activity super lifecycle calls are skipped.
 */
package com.tellatra.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends android.app.Activity {
	// The key of whether starting from the toolbox
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	// A flag for whether starting from the toolbox
	protected boolean mStartFromToolbox = false;

	// 布局整体样式
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	/**
	 * Passed to TextView.setTextSize(float), so it is read as scaled pixels (sp).
	 */
	static final int TITLEBAR_TEXT_SIZE = 24;
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
	static final int SCREEN_BACKGROUND = 0xFF292929;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
	/**
	 * Width in raw pixels of both separator lines; unlike the other title bar sizes, it is not
	 * scaled to the display.
	 */
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	static final int TITLEBAR_ITEM_MARGIN = 10;

	// 标题栏样式
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
	/**
	 * These ids are set on the title bar views and matched in mTitleBarOnClickListener;
	 * RelativeLayout rules such as RIGHT_OF also refer to them.
	 */
	static final int ID_4_BTN_BACK = 0x1001;
	static final int ID_4_BTN_SHARE = 0x1002;
	static final int ID_4_BTN_FEEDBACK = 0x1003;
	static final int ID_4_BTN_HELP = 0x1004;
	/**
	 * Given both to the left separator and to the transparent help button; the listener routes
	 * clicks on this id to jumpHelp.
	 */
	static final int ID_5_BTN_HELP_BT = 0x1005;

	/******************************************************************
	 * Strings used by the title bar and its actions:
	 * 
	 * 0 app name, 1 help text, 2 app description, 3 share subject,
	 * 4 share text, 5 feedback URL
	 ******************************************************************/
	public abstract String[] getStringArray();

	/**
	 * Names the plugin's folder under the app's files directory, from which decodeBitmap reads
	 * title bar images in toolbox mode.
	 */
	public abstract String getPluginApkname();

	/**
	 * Added to the content container directly below the title bar, so the returned view should not
	 * already have a parent.
	 */
	public abstract View getLayoutBody();

	public abstract void pluginOnCreate();

	public abstract void pluginOnResume();

	public abstract void pluginOnPause();

	public abstract void pluginOnDestroy();

	// 将传入的Activity作为宿主Activity
	protected Activity mHostActivity;
	/**
	 * True when the default locale's language code is "zh"; set at the start of onCreate.
	 */
	protected boolean mIsLangChinese;

	// 获取xxx.png, 如果从Toolbox中启动, 则从插件目录decode图像
	@SuppressWarnings("deprecation")
	protected final Drawable decodeBitmap(Context targetContext,
			boolean fromToolbox, String Filename) {

		// In the packaged case the extension is cut at the last dot, so "titlebar_back.png" is
		// looked up as drawable "titlebar_back"; a name without a dot makes lastIndexOf return -1
		// and substring throw.
		if (!fromToolbox) {
			int endIndex = Filename.lastIndexOf(".");
			String fileNameWOexe = Filename.substring(0, endIndex);
			return targetContext.getResources().getDrawable(
					ResourceIdHelper.getResourceId(targetContext, "drawable",
							fileNameWOexe));

		} else {
			// In the toolbox case the image is read from the files directory, then the plugin apk
			// name folder, then res/drawable-xhdpi, and rescaled to the screen density.
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) targetContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(dm);
			int lcdDensityGroup = dm.densityDpi;

			String filesDirPath = targetContext.getFilesDir().getAbsolutePath();

			BitmapDrawable drawable = new BitmapDrawable(
					targetContext.getResources(),
					BitmapFactory.decodeFile(filesDirPath + "/"
							+ getPluginApkname() + "/res/drawable-xhdpi/"
							+ Filename));

			// The target density is the bitmap's density times the screen dpi, divided by
			// DENSITY_HIGH (240): a 320 density bitmap on a 480 dpi screen gets 320 * 480 / 240 =
			// 640. A missing or unreadable file makes decodeFile return null, so this line then
			// throws NullPointerException.
			int drawableDensity = drawable.getBitmap()
					.getDensity()
					* lcdDensityGroup
					/ DisplayMetrics.DENSITY_HIGH;

			drawable.setTargetDensity(drawableDensity);

			return drawable;
		}
	}

	/**
	 * Must be called before onCreate when starting from the toolbox, because onCreate then uses
	 * mHostActivity without assigning it.
	 */
	public void setActivity(Activity activity) {
		mHostActivity = activity;
	}

	// 通过标题栏返回
	public final void onGoBack() {
		// Finishes the host, which is this activity itself outside toolbox mode.
		mHostActivity.finish();
	}

	public final void jumpFeedBack() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Opens the string at index 5 as a URI with ACTION_VIEW; startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Uri content_url = Uri.parse(getStringArray()[5]);

		intent.setData(content_url);
		mHostActivity.startActivity(intent);
	}

	// 提供可送入第三方程序的原始文本/プレーンテキスト
	public final void jumpShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);
		mHostActivity.startActivity(intent);
	}

	// 跳转到帮助栏目
	public final void jumpHelp() {
		Display display;
		// In toolbox mode the display is taken from the host's window manager, since this instance
		// never ran super.onCreate.
		if (mStartFromToolbox)
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		else
			display = getWindowManager().getDefaultDisplay();
		// Raw pixel sizes from the deprecated Display getters, sent as the width and height
		// extras.
		int screenHeight = display.getHeight();
		int screenWidch = display.getWidth();

		Intent intent = new Intent();
		intent.setAction("tooxbox.action.JUMP_HELP");

		intent.putExtra("helpText", getStringArray()[1]);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);

		intent.putExtra("width", screenWidch);
		intent.putExtra("height", screenHeight);

		// The help request goes out as a broadcast rather than an activity start, so nothing
		// happens if no receiver is registered for this action.
		mHostActivity.sendBroadcast(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The toolbox flag is read only from saved instance state; on a fresh start with a null
		// bundle it stays false.
		if (savedInstanceState != null) {
			mStartFromToolbox = savedInstanceState.getBoolean(
					EXTRA_START_FROM_TOOLBOX, false);
		}
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");

		// Outside toolbox mode this activity is its own host and runs the normal Activity
		// onCreate. In toolbox mode super.onCreate is skipped, and the host set through
		// setActivity shows the content.
		if (!mStartFromToolbox) {
			mHostActivity = this;
			super.onCreate(savedInstanceState);
		}
		mHostActivity.setContentView(getContentView());

		// 必须在开始页面和标题栏加载完毕后才可以调用子类onCreate()
		pluginOnCreate();
	}

	protected LinearLayout mContainer;

	protected View getContentView() {
		// Created lazily with the host as context. If it is already built, it is reused, and the
		// title bar and body are appended to it again.
		if (mContainer == null) {
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);

		// Order matters in the vertical layout: the title bar goes on top and the body below it.
		mContainer.addView(getLayoutTitleBar());
		mContainer.addView(getLayoutBody());

		return mContainer;
	}

	protected View getLayoutTitleBar() {
		Display display;
		if (mStartFromToolbox)
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		else
			display = getWindowManager().getDefaultDisplay();
		// Widths scale with the display width against 450, heights with the display height against
		// 800. On a 480 x 800 display, the back icon is 50 * 480 / 450 = 53 px wide (integer
		// division) and the bar is 65 * 800 / 800 = 65 px tall.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// The bar's height is 65/800 of the display height, and each child is vertically centered
		// within it.
		RelativeLayout container = new RelativeLayout(mHostActivity);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 65 * screenHeight / 800));

		container.setBackgroundColor(TITLEBAR_BACKGROUND);

		// 返回键
		ImageView back = new ImageView(mHostActivity);
		back.setId(ID_4_BTN_BACK);
		back.setOnClickListener(mTitleBarOnClickListener);
		back.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_BACK));

		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				50 * screenWidth / 450, 38 * screenHeight / 800);
		ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ly.leftMargin = 12 * screenWidth / 450;
		back.setLayoutParams(ly);
		// 返回键结束

		// 分割线
		ImageView line4Back = new ImageView(mHostActivity);
		line4Back.setId(ID_5_BTN_HELP_BT);
		line4Back.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);

		// Placed right of the back button with equal side margins; the title, set RIGHT_OF this
		// id, follows it.
		ly = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,
						45 * screenHeight / 800));
		ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ly.addRule(RelativeLayout.RIGHT_OF, ID_4_BTN_BACK);
		ly.leftMargin = 12 * screenWidth / 450;
		ly.rightMargin = 12 * screenWidth / 450;
		line4Back.setLayoutParams(ly);
		// 分割线结束

		// 标题
		TextView title = new TextView(mHostActivity);
		title.setTextColor(TITLEBAR_TEXT_COLOR);
		title.setText(getStringArray()[0]);
		title.setTextSize(TITLEBAR_TEXT_SIZE);

		ly = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ly.addRule(RelativeLayout.RIGHT_OF, ID_5_BTN_HELP_BT);
		title.setLayoutParams(ly);
		// 标题结束

		// 右方控件的分割线
		ImageView line4Help = new ImageView(mHostActivity);
		line4Help.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		// Uses plain ViewGroup params because it goes into the right-hand LinearLayout, not the
		// RelativeLayout.
		line4Help.setLayoutParams(new ViewGroup.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, 45 * screenHeight / 800));
		// 右方控件的分割线结束

		// 帮助
		ImageView help = new ImageView(mHostActivity);
		// The help icon gets no click listener; help is triggered by the transparent button at the
		// right end of the bar.
		help.setId(ID_4_BTN_HELP);
		help.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_HELP));

		LinearLayout.LayoutParams lyparam = new LinearLayout.LayoutParams(
				18 * screenWidth / 450, 26 * screenHeight / 800);
		lyparam.leftMargin = 12 * screenWidth / 450;
		lyparam.rightMargin = 12 * screenWidth / 450;
		help.setLayoutParams(lyparam);
		// 帮助结束

		// 分享
		ImageView share = new ImageView(mHostActivity);
		share.setId(ID_4_BTN_SHARE);
		share.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_SHARE));

		lyparam = new LinearLayout.LayoutParams(26 * screenWidth / 450,
				26 * screenHeight / 800);
		lyparam.leftMargin = 12 * screenWidth / 450;
		lyparam.rightMargin = 12 * screenWidth / 450;
		share.setLayoutParams(lyparam);

		share.setOnClickListener(mTitleBarOnClickListener);
		// 分享结束

		// 反馈
		ImageView feedback = new ImageView(mHostActivity);
		feedback.setId(ID_4_BTN_FEEDBACK);
		feedback.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));

		lyparam = new LinearLayout.LayoutParams(26 * screenWidth / 450,
				26 * screenHeight / 800);
		lyparam.leftMargin = 12 * screenWidth / 450;
		lyparam.rightMargin = 12 * screenWidth / 450;
		feedback.setLayoutParams(lyparam);

		feedback.setOnClickListener(mTitleBarOnClickListener);
		// 反馈结束

		// 放置help、feedback、share
		lyparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// Fills the bar and right-aligns its children, so from left to right they read separator,
		// share, feedback, help.
		LinearLayout feedback_share_help = new LinearLayout(mHostActivity);
		feedback_share_help.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		feedback_share_help.setLayoutParams(lyparam);
		feedback_share_help.setOrientation(LinearLayout.HORIZONTAL);
		feedback_share_help.addView(line4Help);
		feedback_share_help.addView(share);
		feedback_share_help.addView(feedback);
		feedback_share_help.addView(help);

		// 放置标题栏右边的透明帮助按键
		Button helpInvisibleBt = new Button(mHostActivity);
		helpInvisibleBt.setId(ID_5_BTN_HELP_BT);
		// Alpha 0 hides the button's default background while it still receives clicks.
		helpInvisibleBt.getBackground().setAlpha(0);

		// The button is 45/450 of the display width by 55/800 of its height, pinned to the right
		// edge of the bar.
		ly = new RelativeLayout.LayoutParams(45 * screenWidth / 450,
				55 * screenHeight / 800);
		ly.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		helpInvisibleBt.setLayoutParams(ly);
		helpInvisibleBt.setOnClickListener(mTitleBarOnClickListener);

		// Children are drawn in the order they are added, so the transparent button is drawn
		// beneath the views added after it.
		container.addView(helpInvisibleBt);
		container.addView(back);
		container.addView(line4Back);
		container.addView(title);
		container.addView(feedback_share_help);

		return container;
	}

	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Dispatches by view id; the default case ignores clicks from views whose id has no
			// mapping.
			switch (v.getId()) {
			case ID_4_BTN_BACK:
				BaseActivity.this.onGoBack();
				break;
			case ID_4_BTN_FEEDBACK:
				BaseActivity.this.jumpFeedBack();
				break;
			case ID_4_BTN_SHARE:
				BaseActivity.this.jumpShare();
				break;
			case ID_5_BTN_HELP_BT:
				BaseActivity.this.jumpHelp();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// Each lifecycle callback runs the plugin hook first, then calls the Activity super method
		// only when not in toolbox mode, matching onCreate.
		pluginOnResume();
		if (!mStartFromToolbox) {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		pluginOnPause();
		if (!mStartFromToolbox) {
			super.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		pluginOnDestroy();
		if (!mStartFromToolbox) {
			super.onDestroy();
		}
	}
}
