/*
 * Shows a two-button rating prompt from an activity and records the answer in the private
 * "pinglun1" preferences. It then broadcasts that an answer was given and sends the user either to
 * a follow-up dialog that can open the rating flow or to FeedbackActivity. showAlertDialog and
 * showAlertDialog1 differ only in the preference key, the bundle extra and the broadcast action
 * they use. Both reassign the static sharedPreferences and editor fields before building the
 * dialog, and the click handlers read those fields when pressed. gotoEmail uses getVersion to
 * build a mailto subject with app name, version, device model and OS release.
 */
package com.eltavik.dailyscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.cysano.common.rate.AppRater;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.FeedbackActivity;
import com.eltavik.dailyscreen.tabpager.Tab2Pager;
import com.eltavik.dailyscreen.tabpager.Tab3Pager;
import com.eltavik.dailyscreen.views.CustomDialog.Builder;

public class AlertUtil {
	public static void showAlertDialog(final Activity activity) {
		// The editor is opened before any button exists so both handlers can write through it; the
		// flag is set whichever button is pressed.
		sharedPreferences = activity.getSharedPreferences("pinglun1",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		Builder builder = new Builder(activity);
		builder.setMessage(activity.getString(R.string.comment_message));
		builder.setPositiveButton(activity.getString(R.string.nice),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("pl", "pl");
						intent.putExtras(bundle);
						// Either button sends the same broadcast with a "pl" extra to
						// Tab3Pager.xuyc, then saves "pl" as true with a synchronous commit before
						// dismissing.
						intent.setAction(Tab3Pager.xuyc);
						activity.sendBroadcast(intent);
						editor.putBoolean("pl", true);
						editor.commit();
						dialog.dismiss();
						// A positive answer opens a second dialog: its positive button only closes
						// it, and its negative button starts AppRater's goRating flow.
						Builder niceBuilder = new Builder(activity);
						niceBuilder.setMessage(activity
								.getString(R.string.comment_nice));
						niceBuilder.setPositiveButton(
								activity.getString(R.string.cancel),
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						niceBuilder.setNegativeButton(
								activity.getString(R.string.goto_comment),
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										AppRater rater = new AppRater();
										rater.goRating(activity);
									}
								});
						niceBuilder.create(R.layout.nice_dialog_layout).show();

					}
				});
		builder.setNegativeButton(activity.getString(R.string.terrible),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("pl", "pl");
						intent.putExtras(bundle);
						intent.setAction(Tab3Pager.xuyc);
						activity.sendBroadcast(intent);
						editor.putBoolean("pl", true);
						editor.commit();
						dialog.dismiss();
						// A negative answer skips the follow-up dialog and goes to the in-app
						// feedback screen.
						gotoFeedback(activity);

					}
				});
		builder.create(R.layout.comment_dialog_layout).show();
	}

	/**
	 * Same flow as showAlertDialog, but it stores "pl1", puts a "pl1" extra and broadcasts
	 * Tab2Pager.pingfenyincang; here the preference is committed before the broadcast is sent.
	 */
	public static void showAlertDialog1(final Activity activity) {
		sharedPreferences = activity.getSharedPreferences("pinglun1",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		Builder builder = new Builder(activity);
		builder.setMessage(activity.getString(R.string.comment_message));
		builder.setPositiveButton(activity.getString(R.string.nice),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						editor.putBoolean("pl1", true);
						editor.commit();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("pl1", "pl1");
						intent.putExtras(bundle);
						intent.setAction(Tab2Pager.pingfenyincang);
						activity.sendBroadcast(intent);
						dialog.dismiss();
						Builder niceBuilder = new Builder(activity);
						niceBuilder.setMessage(activity
								.getString(R.string.comment_nice));
						niceBuilder.setPositiveButton(
								activity.getString(R.string.cancel),
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						niceBuilder.setNegativeButton(
								activity.getString(R.string.goto_comment),
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										AppRater rater = new AppRater();
										rater.goRating(activity);
									}
								});
						niceBuilder.create(R.layout.nice_dialog_layout).show();

					}
				});
		builder.setNegativeButton(activity.getString(R.string.terrible),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						editor.putBoolean("pl1", true);
						editor.commit();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("pl1", "pl1");
						intent.putExtras(bundle);
						intent.setAction(Tab2Pager.pingfenyincang);
						activity.sendBroadcast(intent);
						dialog.dismiss();
						gotoFeedback(activity);

					}
				});

		builder.create(R.layout.comment_dialog_layout).show();
	}

	/**
	 * get app versionName, "1.0" if it can't be read
	 */
	public static String getVersion(Context context) {
		String versionName;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "1.0";
		}
		return versionName;
	}

	/**
	 * Shared by both dialog methods and read later by the button handlers, so a second call before
	 * a click replaces the editor that an earlier dialog's buttons use.
	 */
	private static SharedPreferences sharedPreferences;
	private static Editor editor;

	public static void gotoEmail(Activity context) {
		// ACTION_SENDTO with a mailto URI restricts the handlers to email apps.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		String address = "feedback@mail.example";
		data.setData(Uri.parse("mailto:" + address));
		String title = context.getString(R.string.app_name) + "("
				+ AlertUtil.getVersion(context) + ")";
		String model = android.os.Build.MODEL;
		String release = android.os.Build.VERSION.RELEASE;
		// Example: app name "Daily", version "2.3", model "X1" and release "9" give the subject
		// "Daily(2.3)-X1-9".
		data.putExtra(Intent.EXTRA_SUBJECT, title + "-" + model + "-" + release);
		context.startActivity(data);
	}
	/**
	 * Opens FeedbackActivity on top of the given activity with no extras.
	 */
	public static void gotoFeedback(Activity activity) {
		Intent intent = new Intent(activity, FeedbackActivity.class);
		activity.startActivity(intent);
	}
}
