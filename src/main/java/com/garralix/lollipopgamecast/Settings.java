/*
 * Reads and writes the game's user preferences and best scores, and launches store and feedback
 * screens. Options such as difficulty, background, scroll direction, robot colour, music and
 * vibration live in the default shared preferences, while best scores live in a separate private
 * file with one entry per difficulty. Most lookups compare the stored string case-insensitively
 * and fall back to a default or caller-supplied value when it matches nothing. The small random
 * helpers at the end supply the random colour choice.
 */
package com.garralix.lollipopgamecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

public class Settings {

	private static final String PREFERENCES = "PREFERENCES";
	private static final String BEST_SCORE_VERY_HARD = "BEST_SCORE_VERY_HARD";
	private static final String BEST_SCORE_HARD = "BEST_SCORE_HARD";
	private static final String BEST_SCORE_NORMAL = "BEST_SCORE_NORMAL";
	private static final String BEST_SCORE_EASY = "BEST_SCORE_EASY";
	private static final String BEST_SCORE_VERY_EASY = "BEST_SCORE_VERY_EASY";
	/**
	 * Robot colours as ARGB ints, indexed by getRobotColor in the order green, red, blue, white,
	 * pink, yellow.
	 */
	private static final int SCOLORS[] = { 0xFF78C557, 0xFFFF2040, 0xFF7BAAF7,
			0xFFFFFFFF, 0xFFFF2E75, 0xFFFFC82E };

	/**
	 * Picks the score key for the current difficulty, falling back to the normal key for an
	 * unrecognised string, and returns its stored value, or 0 if nothing was saved yet.
	 */
	public static int getBestScore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		String diffString = manager.getString("settings_difficulty",
				context.getString(R.string.settings_difficulty_normal));
		String bestScoreString = BEST_SCORE_NORMAL;
		if ("veryhard".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_VERY_HARD;
		else if ("hard".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_HARD;
		else if ("normal".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_NORMAL;
		else if ("easy".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_EASY;
		else if ("veryeasy".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_VERY_EASY;
		return settings.getInt(bestScoreString, 0);
	}

	/**
	 * Overwrites the entry for the current difficulty with no comparison, so the caller must check
	 * that score beats getBestScore. The key choice matches getBestScore exactly, and both must
	 * change together.
	 */
	public static void setBestScore(Context context, int score) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		String diffString = manager.getString("settings_difficulty",
				context.getString(R.string.settings_difficulty_normal));
		String bestScoreString = BEST_SCORE_NORMAL;
		if ("veryhard".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_VERY_HARD;
		else if ("hard".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_HARD;
		else if ("normal".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_NORMAL;
		else if ("easy".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_EASY;
		else if ("veryeasy".equalsIgnoreCase(diffString))
			bestScoreString = BEST_SCORE_VERY_EASY;
		final SharedPreferences.Editor edit = settings.edit();
		edit.putInt(bestScoreString, score);
		// commit writes synchronously, so the new value is stored when this returns.
		edit.commit();
	}

	/**
	 * Stores 0 under all five difficulty keys rather than removing them; reads return 0 either
	 * way.
	 */
	public static void deleteBestScores(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putInt(BEST_SCORE_VERY_HARD, 0);
		edit.putInt(BEST_SCORE_HARD, 0);
		edit.putInt(BEST_SCORE_NORMAL, 0);
		edit.putInt(BEST_SCORE_EASY, 0);
		edit.putInt(BEST_SCORE_VERY_EASY, 0);
		edit.commit();
	}

	public static boolean isMusicEnabled(Context context) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Music is on until the user turns it off; PresentationService checks this before starting
		// playback.
		return manager.getBoolean("settings_music", true);
	}

	public static void setMusicEnabled(Context context, boolean enabled) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor edit = manager.edit();
		edit.putBoolean("settings_music", enabled);
		edit.commit();
	}

	public static boolean isVibrationEnabled(Context context) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		return manager.getBoolean("settings_vibration", true);
	}

	/**
	 * Returns a pixel size, read from dimension resources for the chosen difficulty, used as the
	 * obstacle gap. Unknown strings keep the normal gap loaded first.
	 */
	public static int getDifficulty(Context context) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		String diffString = manager.getString("settings_difficulty",
				context.getString(R.string.settings_difficulty_normal));
		int gap = context.getResources().getDimensionPixelSize(
				R.dimen.obstacle_gap_normal);
		if ("veryhard".equalsIgnoreCase(diffString))
			gap = context.getResources().getDimensionPixelSize(
					R.dimen.obstacle_gap_very_hard);
		else if ("hard".equalsIgnoreCase(diffString))
			gap = context.getResources().getDimensionPixelSize(
					R.dimen.obstacle_gap_hard);
		else if ("normal".equalsIgnoreCase(diffString))
			gap = context.getResources().getDimensionPixelSize(
					R.dimen.obstacle_gap_normal);
		else if ("easy".equalsIgnoreCase(diffString))
			gap = context.getResources().getDimensionPixelSize(
					R.dimen.obstacle_gap_easy);
		else if ("veryeasy".equalsIgnoreCase(diffString))
			gap = context.getResources().getDimensionPixelSize(
					R.dimen.obstacle_gap_very_easy);
		return gap;
	}

	/**
	 * Maps the background option to 0 for day, 1 for night, 2 for twilight and 3 for sunset. The
	 * random option, or any unknown string, returns the caller's random value unchanged.
	 */
	public static int getBackground(Context context, int random) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		String backgroundString = manager.getString("settings_background",
				context.getString(R.string.settings_background_default));
		int background = random;
		if ("day".equalsIgnoreCase(backgroundString))
			background = 0;
		else if ("night".equalsIgnoreCase(backgroundString))
			background = 1;
		else if ("twilight".equalsIgnoreCase(backgroundString))
			background = 2;
		else if ("sunset".equalsIgnoreCase(backgroundString))
			background = 3;
		else if ("random".equalsIgnoreCase(backgroundString))
			background = random;
		return background;
	}

	/**
	 * Returns false for left-to-right and true for right-to-left. The random option, or any
	 * unknown string, returns the caller's random value.
	 */
	public static boolean isFlipped(Context context, boolean random) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		String directionString = manager.getString("settings_direction",
				context.getString(R.string.settings_direction_random));
		boolean flipped = random;
		if ("leftright".equalsIgnoreCase(directionString))
			flipped = false;
		else if ("rightleft".equalsIgnoreCase(directionString))
			flipped = true;
		else if ("random".equalsIgnoreCase(directionString))
			flipped = random;
		return flipped;
	}

	/**
	 * Returns the ARGB colour for the chosen robot colour, or green when the string is unknown.
	 * The random option picks an index with irand(0, 6), so a draw of 0.5 gives 0.5 * 6 = 3.0 and
	 * white.
	 */
	public static int getRobotColor(Context context) {
		SharedPreferences manager = PreferenceManager
				.getDefaultSharedPreferences(context);
		String robotColorString = manager.getString("settings_robot_color",
				context.getString(R.string.settings_robot_color_default));
		int color = SCOLORS[0];
		if ("green".equalsIgnoreCase(robotColorString))
			color = SCOLORS[0];
		else if ("red".equalsIgnoreCase(robotColorString))
			color = SCOLORS[1];
		else if ("blue".equalsIgnoreCase(robotColorString))
			color = SCOLORS[2];
		else if ("white".equalsIgnoreCase(robotColorString))
			color = SCOLORS[3];
		else if ("pink".equalsIgnoreCase(robotColorString))
			color = SCOLORS[4];
		else if ("yellow".equalsIgnoreCase(robotColorString))
			color = SCOLORS[5];
		else if ("random".equalsIgnoreCase(robotColorString))
			color = SCOLORS[irand(0, SCOLORS.length)];
		return color;
	}

	public static final float frand() {
		return (float) Math.random();
	}

	/**
	 * Linear interpolation: x = 0 gives a, x = 1 gives b, and x = 0.25 between 0 and 8 gives 2.
	 */
	public static final float lerp(final float x, final float a, final float b) {
		return (b - a) * x + a;
	}

	/**
	 * Scales a random float from frand between a and b with lerp, then truncates toward zero; for
	 * example, 0.99 between 0 and 6 gives 5.94 and then 5.
	 */
	public static final int irand(final int a, final int b) {
		return (int) lerp(frand(), a, b);
	}

	private static final String MARKET_LOLLIPOP_GAME = "market://details?id=com.garralix.lollipopgamecast";

	/**
	 * Opens this app's store page through a market URI. Any exception, including having no
	 * activity to handle it, is swallowed, so the caller sees nothing happen.
	 */
	public static void rateApp(final Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(MARKET_LOLLIPOP_GAME)));
		} catch (final Exception e) {
			// No Market app available. do nothing
		}
	}

	private static final String MARKET_SEARCH_MORE_APPS = "market://search?q=pub:\"Example Studio\"";

	/**
	 * Opens a store search for the publisher's other apps, ignoring failures in the same way as
	 * rateApp.
	 */
	public static void launchMoreApps(final Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(MARKET_SEARCH_MORE_APPS)));
		} catch (final Exception e) {
			// No Market app available. do nothing
		}
	}

	/**
	 * Opens an email chooser prefilled with the feedback address and a subject that tags the app
	 * version, API level, manufacturer and model.
	 */
	public static void sendFeedback(final Activity activity) {
		final PackageManager pm = activity.getPackageManager();
		String appVersionName = "";
		String appInstaller = "";
		try {
			final PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			appVersionName = pi.versionName;
			pm.getInstallerPackageName(activity.getPackageName());
		} catch (final PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version stays empty and the email chooser still
			// opens.
			e.printStackTrace();
		}
		final Intent it = new Intent(Intent.ACTION_SEND);
		final String[] tos = { activity
				.getString(R.string.settings_info_feedback_email) };
		it.putExtra(Intent.EXTRA_EMAIL, tos);
		it.putExtra(Intent.EXTRA_SUBJECT, "[LOLLIPOP GAME]" + appInstaller
				+ "[" + appVersionName + "][" + Build.VERSION.SDK_INT + "]["
				+ Build.MANUFACTURER + " " + Build.MODEL + "]");
		// The message/rfc822 type asks the chooser for email apps.
		it.setType("message/rfc822");
		activity.startActivity(Intent.createChooser(it, activity
				.getString(R.string.settings_info_feedback_choose_email)));
	}

}
