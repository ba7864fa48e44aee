/*
 * Shows a promotion dialog for another app and remembers which promotions the user has already
 * answered. showCustomPopup fills a layout with a title, HTML-formatted points, a logo and a
 * banner loaded through Glide, then shows it. Either button sets the "keycustom" preference to
 * false, appends the promotion id to the JSON list kept under "promopackage" in default
 * SharedPreferences, cancels the dialog and finishes the activity. getArrayList and saveArrayList
 * turn that list into a Gson string and back. getBitmapFromURL fetches an image over HTTP, and
 * AsyncLoadBitmap runs that fetch in the background and sets the result on an ImageView.
 */
package com.fenletia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.fenletia.folderlock.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CustoOtherApp {

	/**
	 * The activity supplies the layout inflater and the preferences, starts the store intent, and
	 * is finished after either button is tapped.
	 */
	Activity context;
	/**
	 * Set only in showCustomPopup. The listeners read this field when they are clicked, so they
	 * act on whichever dialog was created last.
	 */
	AlertDialog dialog;

	public CustoOtherApp(Activity context) {
		super();
		this.context = context;
	}
	
	/**
	 * Blocks while the download runs, so it must not be called on the main thread. Returns null on
	 * IOException, and also when BitmapFactory cannot decode the bytes as an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        return BitmapFactory.decodeStream(input, null, options);
		    } catch (IOException e) {
		        System.out.println("IOException");
		        e.printStackTrace();
		        return null;
		    }
		}
	
	/**
	 * doInBackground runs the download on a worker thread, and onPostExecute then applies the
	 * result to the ImageView on the main thread.
	 */
	public class AsyncLoadBitmap extends AsyncTask<Void, Void, Bitmap> {

		String appBannerUrl;
		ImageView imageSlider;
		
		public AsyncLoadBitmap(String appBannerUrl, ImageView imageSlider) {
			super();
			this.appBannerUrl = appBannerUrl;
			this.imageSlider = imageSlider;
		}

		@Override
        public Bitmap doInBackground(Void... params) {
			
			return getBitmapFromURL(appBannerUrl);
        }
		  @Override
	        public void onPostExecute(Bitmap bitmap) {
	            super.onPostExecute(bitmap);
	         if (bitmap != null) {
	             System.out.println("bitmap : "+bitmap.getHeight());
	         }
	         // This is called even when the bitmap is null, and a null bitmap clears whatever the
	         // view showed before.
	         imageSlider.setImageBitmap(bitmap);
	        }

	}

	/**
	 * Returns null when the key is absent or holds an empty document. Otherwise the stored text
	 * must decode to a single list with nothing after it, or JsonSyntaxException is thrown.
	 */
	public ArrayList<String> getArrayList(String key,Context context) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		Object result = null;
		// The null default lets an absent key be told apart from a stored value.
		String json = preferences.getString(key, null);
		// The anonymous subclass keeps the generic type ArrayList<String>, which erasure would
		// otherwise lose, so Gson builds a list of strings.
		TypeToken<?> typeToken = TypeToken.get(new TypeToken<ArrayList<String>>() {
		}.getType());
		if (json != null) {
			// Parse the stored JSON, then require the whole document to be consumed
			result = gson.fromJson(json, typeToken.getType());
		}
		// With that type, Gson yields either an ArrayList<String> or null, so the cast holds for
		// any input that parses.
		return (ArrayList<String>) result;
	}

	public void saveArrayList(ArrayList<String> list, String key,Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json;
		// A null list is stored as the JSON text null, which getArrayList reads back as null.
		if (list == null) {
			json = gson.toJson(JsonNull.INSTANCE);
		} else {
			json = gson.toJson(list, list.getClass());
		}
		System.out.println("appinfo : json string : " + json);
		editor.putString(key, json);
		// commit writes to storage synchronously, so the list is stored before the caller goes on
		// to finish the activity.
		editor.commit();
	}

	/**
	 * points must be non-null and images must hold at least one entry, or the loop or
	 * images.get(0) throws. permotion_id is both the id recorded in preferences and the package
	 * name used in the store link.
	 */
	public  Dialog showCustomPopup(String title , final ArrayList<String> points, ArrayList<String> images,String logoUrl,String storeUrl,final String permotion_id,final ArrayList<String> promopackage) {
		final View layout = context.getLayoutInflater().inflate(R.layout.exit_lay, null);
        final MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
      
	 final StringBuilder  strPoints = new StringBuilder();
	 
		// Each point becomes one line led by a bold pink asterisk. For example, ["Fast", "Free"]
		// gives two lines. The text goes into the HTML unescaped, so any markup inside a point is
		// rendered.
		for (int i = 0; i < points.size(); i++) {
			strPoints.append("<font color='#FF4081'><b>*</b></font>"+"  " +points.get(i) + "<br>");
		}
		
		ImageView imgSlider= layout.findViewById(R.id.imageSlider);
		TextView titleView = layout.findViewById(R.id.titlenew);
		ImageView logoView = layout.findViewById(R.id.logo_image);
		TextView messageView = layout.findViewById(R.id.message);
		titleView.setText(title);
		messageView.setText(Html.fromHtml(strPoints.toString() ));
		
		final Button negativeBtn = layout.findViewById(R.id.negativeBtn);
		negativeBtn.setText("No Thanks");

		final Button positiveBtn = layout.findViewById(R.id.positiveBtn);
		positiveBtn.setText("Download");
		
		ImageView imgClose = layout.findViewById(R.id.close_view);
		
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
				// The close icon only dismisses the dialog. It writes no preference and leaves the
				// activity running.
				dialog.cancel();
				
			}
		});
		
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("keycustom", false);
				editor.commit();
				
		         ArrayList<String> promotionIds = new ArrayList<String>();
		         
		         // Copies the stored ids and then adds this one. For example, stored ["a", "b"]
		         // with id "c" saves ["a", "b", "c"]. Duplicates are not checked, so an id can be
		         // appended more than once.
		         ArrayList<String> storedIds = getArrayList("promopackage",context);
		         if (storedIds!=null && storedIds.size()>0) {
		         for (int i = 0; i < storedIds.size(); i++) {
		        	
		 			promotionIds.add(storedIds.get(i));
					
				 }
		         
		         promotionIds.add(permotion_id);
		         } else {
		        	 	promotionIds.add(permotion_id);
		         }
		         saveArrayList(promotionIds, "promopackage",context);
		         
				dialog.cancel();
				context.finish();
				
			}
		});
		
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The promotion id is used as the Play Store package name.
				final String appPackageName = permotion_id;

				  Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				  intent.setData(Uri.parse("market://details?id=" + appPackageName));
				   try {
					   context.startActivity(intent);
				   } catch (ActivityNotFoundException e) {
					   Toast.makeText(context, context.getString(R.string.google_play), Toast.LENGTH_LONG).show();
				   }
				   // Records the answer exactly as the negative button does, so the two choices
				   // leave the same preference state.
				   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				   SharedPreferences.Editor editor = prefs.edit();
				   editor.putBoolean("keycustom", false);
				   editor.commit();
					
				         ArrayList<String> promotionIds = new ArrayList<String>();
				         
				         ArrayList<String> storedIds = getArrayList("promopackage",context);
				         if (storedIds!=null && storedIds.size()>0) {
				         for (int i = 0; i < storedIds.size(); i++) {
				        	
				 			promotionIds.add(storedIds.get(i));
							
						 }
				         
				         promotionIds.add(permotion_id);
				         } else {
				        	 promotionIds.add(permotion_id);
				         }
				         saveArrayList(promotionIds, "promopackage",context);
						dialog.cancel();
						context.finish();
				
			}
		});
		
		// Both caches are skipped, so the logo is downloaded every time the popup is shown.
		Glide.with(context).load(logoUrl)
		.centerCrop()
		.dontAnimate()
		.skipMemoryCache(true)
		.diskCacheStrategy(DiskCacheStrategy.NONE)
		.into(logoView);
		
		 // Only the first image is used, as the banner.
		 String appBannerUrl = images.get(0);

		System.out.println("appBannerUrl : "+ appBannerUrl);
		
		Glide.with(context)
        .load(appBannerUrl)
        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                System.out.println("onLoadFailed");
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                return false;
            }
        })
        .into(imgSlider);
        
        alert.setView(layout);
        // Back presses and outside touches cannot dismiss the dialog, so only the close icon and
        // the two buttons end it.
        alert.setCancelable(false);
        // The field is assigned before show, so it is already set when any listener fires.
        dialog = alert.create();
        // The transparent window lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
       
        dialog.show();
        
        return dialog; 
    
	}

}
