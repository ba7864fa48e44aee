/*
 * Builds two dialogs over an activity. showDialog shows a title and a message with one button that
 * only dismisses. showRatePopup shows a rating layout. Any rating change sets the "keyexit"
 * preference to true and then finishes the activity, and a rounded rating of 4 or more first opens
 * this app's own Play Store page. "Not interested" also sets "keyexit" before finishing, while
 * "maybe later" finishes without touching preferences. The listeners all reach the popup through
 * the shared dialog field, which is assigned before the popup is shown.
 */
package com.fenletia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletia.folderlock.R;

public class CustomDialog {

	Activity context;

	/**
	 * This field holds the rate popup only. showDialog keeps its dialog in a local variable
	 * instead.
	 */
	AlertDialog dialog;

	public CustomDialog(Activity context) {
		super();
		this.context = context;
		// This default is the only value buttonLabel is given, and showDialog uses it for its
		// button.
		buttonLabel = "Rate Now";
	}

	String buttonLabel;

	/**
	 * The button label comes from buttonLabel, set in the constructor. The button only dismisses the
	 * dialog.
	 */
	public Dialog showDialog(int logoId, String title, String message) {

		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(buttonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
		return alertDialog;
	}

	public Dialog showRatePopup(int imgId) {
		final View layout = View.inflate(context, R.layout.rating_view, null);

		RatingBar ratingBar = layout.findViewById(R.id.ratingBar1);

		RelativeLayout notInlay = layout
				.findViewById(R.id.notInlay);
		TextView header = layout.findViewById(R.id.header);
		TextView message = layout.findViewById(R.id.message);

		TextView notInterested = layout
				.findViewById(R.id.notInterested);
		TextView maybeLater = layout.findViewById(R.id.maybelater);

		RelativeLayout maybeLaterLayout = layout
				.findViewById(R.id.maybelay);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		// Because the popup is cancelable, back presses and outside touches close it without
		// writing a preference or finishing the activity.
		builder.setCancelable(true);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				// The rating is rounded to the nearest whole star. For example, 3.5 becomes 4 and
				// opens the store, while 3.4 becomes 3. fromUser is not checked, so ratings set by
				// code also take this path.
				int ratingValue = Math.round(rating);

				System.out.println("this is barvale :" + ratingValue);

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				// "keyexit" is written before the branch, so any rating, high or low, sets it.
				editor.putBoolean("keyexit", true);
				editor.commit();

				if (ratingValue >= 4) {
					dialog.cancel();
					// Links to this app's own package, not to a promoted app.
					final String appPackageName = context.getPackageName(); // package
																			// name
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ appPackageName));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, context.getString(R.string.google_play), Toast.LENGTH_LONG).show();
					}

					// The activity is finished even when no store app could be opened.
					context.finish();

				} else {

					dialog.cancel();
					context.finish();

				}

			}

		});

		ratingBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		notInlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				// "Not interested" records "keyexit" exactly as a rating does, but never opens the
				// store.
				editor.putBoolean("keyexit", true);
				editor.commit();
				dialog.cancel();
				context.finish();

			}
		});

		maybeLaterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Maybe later" leaves "keyexit" at whatever value it had before.
				dialog.cancel();
				context.finish();
			}
		});

		// The field is assigned before show, so the listeners above can cancel the dialog.
		dialog = builder.create();
		dialog.show();
		return dialog;
	}

}
