package com.tellatra.flashlight;

/**
 * <p>
 * Auto-generated file. Describes the application resources.
 */
public final class R {

	/**
	 * Drawable resources.
	 */
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
		public static final int lock_off = 0x7f020001;
		public static final int lock_on = 0x7f020002;
		public static final int switch_off = 0x7f020003;
		public static final int switch_on = 0x7f020004;
		public static final int titlebar_back = 0x7f020005;
		public static final int titlebar_feedback = 0x7f020006;
		public static final int titlebar_help = 0x7f020007;
		public static final int titlebar_share = 0x7f020008;
	}

	/**
	 * Style resources.
	 */
	public static final class style {
		public static final int AppBaseTheme = 0x7f040000;
		public static final int AppTheme = 0x7f040001;
	}

	/**
	 * Attribute resources.
	 */
	public static final class attr {
	}

	/**
	 * Internationalization resources.
	 */
	public static final class string {
		public static final int app_name = 0x7f030000;
	}
}
