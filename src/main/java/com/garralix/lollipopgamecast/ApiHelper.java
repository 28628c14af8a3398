/*
 * Exposes flags that tell whether the device's API level is at or above particular Android
 * releases. The flags are computed once, when the class loads. It also holds a table of API level
 * numbers that the flags compare against.
 */
package com.garralix.lollipopgamecast;

import android.os.Build;

/**
 * A utility class that determine the current version of Android
 * which the application is running upon.
 */
public class ApiHelper {

    /**
     * Each flag compares Build.VERSION.SDK_INT with a constant from VERSION_CODES below; for
     * example, on API 19 HAS_KITKAT is true and HAS_LOLLIPOP is false.
     */
    public static final boolean HAS_LOLLIPOP = Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP;
	public static final boolean HAS_KITKAT = Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT;
	public static final boolean HAS_JELLY_BEAN_MR2 = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2;
	public static final boolean HAS_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1;
	public static final boolean HAS_JELLY_BEAN = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;

	public static interface VERSION_CODES {
        public static final int LOLLIPOP = 21;
        public static final int LOLLIPOP_MR1 = 22;
		public static final int KITKAT = 19;
		public static final int JELLY_BEAN_MR2 = 18;
		public static final int JELLY_BEAN_MR1 = 17;
		public static final int JELLY_BEAN = 16;
		public static final int ICE_CREAM_SANDWICH_MR1 = 15;
		public static final int ICE_CREAM_SANDWICH = 14;
		public static final int HONEYCOMB_MR2 = 13;
		public static final int HONEYCOMB_MR1 = 12;
		public static final int HONEYCOMB = 11;
		public static final int GINGERBREAD_MR1 = 10;
		public static final int GINGERBREAD = 9;

	}

}
