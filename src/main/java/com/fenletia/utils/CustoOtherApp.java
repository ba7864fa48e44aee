package com.fenletia.utils;

import android.app.Activity;
import android.app.Dialog;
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

import androidx.fragment.app.x1_2;

import b4.e_2;

import b5.j_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.fenletia.folderlock.R;

import g.d_2;
import g.g_2;

import g5.a_2;

import h5.c_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import z4.l_2;
import z4.o_2;
import z4.y_2;

/**
 * Shows a promotion popup over the given activity. Shown promotion ids are kept as a JSON list in
 * default shared preferences.
 */
public class CustoOtherApp {

	Activity context;
	/**
	 * Holds the most recently shown popup. Click listeners read this field when tapped, so they
	 * act on the latest popup, not necessarily the one they were built for.
	 */
	g_2 dialog;

	public CustoOtherApp(Activity context) {
		super();
		this.context = context;
	}
	
	/**
	 * This blocks on the network, so it must run off the main thread, as AsyncLoadBitmap does. Any
	 * IOException, including a malformed URL, returns null. So does a stream that BitmapFactory
	 * cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        Bitmap myBitmap = BitmapFactory.decodeStream(input, null, options);
		        
		        return myBitmap;
		    } catch (IOException e) {
		        System.out.println("IOException");
		        e.printStackTrace();
		        return null;
		    }
		}
	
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
	         // A null bitmap is still set, which clears whatever the view was showing.
	         imageSlider.setImageBitmap(bitmap);
	        }

	}

	/**
	 * Returns null when the key is absent or holds an empty document. Otherwise the stored text
	 * must decode to a single list with nothing after it, or o_2 is thrown.
	 */
	public ArrayList<String> getArrayList(String key,Context context) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		l_2 gson = new l_2();
		Object result = null;
		String json = preferences.getString(key, null);
		a_2 typeToken = a_2.get(new a_2<ArrayList<String>>() {
		}.getType());
		if (json != null) {
			// Parse the stored JSON, then require the whole document to be consumed
			h5.a_2 reader = new h5.a_2(new StringReader(json));
			reader.A = 2;
			boolean isEmpty = true;
			reader.A = 1;
			try {
				reader.w();
				// isEmpty is cleared only after the first token is peeked. An end of input after
				// that point means a truncated document and is rethrown.
				isEmpty = false;
				y_2 adapter = gson.b(typeToken);
				Object parsed = adapter.b(reader);
				Class expectedType = j_2.l(typeToken.getRawType());
				// A value of the wrong runtime type is rejected here, instead of failing later at
				// the unchecked cast on return.
				if (parsed != null && !expectedType.isInstance(parsed)) {
					throw new ClassCastException("Type adapter '" + adapter + "' returned wrong type; requested "
							+ typeToken.getRawType() + " but got instance of " + String.valueOf(parsed.getClass())
							+ "\nVerify that the adapter was registered for the correct type.");
				}
				result = parsed;
			} catch (EOFException e) {
				// An empty document yields null
				if (!isEmpty) {
					throw new o_2(e);
				}
			} catch (IllegalStateException e) {
				throw new o_2(e);
			} catch (IOException e) {
				throw new o_2(e);
			} catch (AssertionError e) {
				throw new AssertionError("AssertionError (GSON 2.13.2): " + e.getMessage(), e);
			} finally {
				reader.A = 2;
			}
			try {
				// The trailing check runs only when a value was decoded. An empty document skips
				// it.
				if (result != null && reader.w() != 10) {
					throw new o_2("JSON document was not fully consumed.");
				}
			} catch (c_2 e) {
				throw new o_2(e);
			} catch (IOException e) {
				throw new o_2(e);
			}
		}
		return (ArrayList<String>) result;
	}

	/**
	 * commit() writes synchronously, so a getArrayList call right after sees the new value.
	 */
	public void saveArrayList(ArrayList<String> list, String key,Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		l_2 gson = new l_2();
		String json;
		// A null list goes through a separate call that takes no value, so list.getClass() is
		// never reached with null.
		if (list == null) {
			StringBuilder builder = new StringBuilder();
			try {
				gson.d(gson.c(new x1_2(1, builder)));
			} catch (IOException e) {
				throw new o_2(e);
			}
			json = builder.toString();
		} else {
			StringBuilder builder = new StringBuilder();
			try {
				gson.e(list, list.getClass(), gson.c(new x1_2(1, builder)));
			} catch (IOException e) {
				throw new o_2(e);
			}
			json = builder.toString();
		}
		System.out.println("appinfo : json string : " + json);
		editor.putString(key, json);
		editor.commit();
	}

	public  Dialog showCustomPopup(String title , final ArrayList<String> points, ArrayList<String> images,String logoUrl,String storeUrl,final String permotion_id,final ArrayList<String> promopackage) {
		final View lay = context.getLayoutInflater().inflate(R.layout.exit_lay, null);
        final e_2 alert = new e_2(context);
      
	 final StringBuilder  strPoints = new StringBuilder();
	 
		// Points are spliced into HTML unescaped, so markup inside a point is rendered rather than
		// shown literally. An empty list leaves the message blank.
		for (int i = 0; i < points.size(); i++) {
			strPoints.append("<font color='#FF4081'><b>*</b></font>"+"  " +points.get(i) + "<br>");
		}
		
		ImageView imgSlider= (ImageView)lay.findViewById(R.id.imageSlider);
		TextView tv        = (TextView)lay.findViewById(R.id.titlenew);
		ImageView iv        = (ImageView)lay.findViewById(R.id.logo_image);
		TextView tv2        = (TextView)lay.findViewById(R.id.message);
		tv.setText(title);
		tv2.setText(Html.fromHtml(strPoints.toString() ));
		
		final Button negativeBtn = (Button)lay.findViewById(R.id.negativeBtn);
		negativeBtn.setText("No Thanks");

		final Button positiveBtn = (Button)lay.findViewById(R.id.positiveBtn);
		positiveBtn.setText("Download");
		
		ImageView imgClose = (ImageView)lay.findViewById(R.id.close_view);
		
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
				dialog.cancel();
				
			}
		});
		
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("keycustom", false);
				editor.commit();
				
		         // Appends this id to the stored list without checking for an existing entry, so
		         // repeated taps store duplicates. The Download button repeats the same steps.
		         ArrayList<String> fontinfo = new ArrayList<String>();
		         final ArrayList<String> promocategories = new ArrayList<String>();
		         
		         ArrayList<String> appinfo = getArrayList("promopackage",context);
		         if (appinfo!=null && appinfo.size()>0) {
		         for (int i = 0; i < appinfo.size(); i++) {
		        	
		 			fontinfo.add(appinfo.get(i));
					
				 }
		         
		         fontinfo.add(permotion_id);
		         } else {
		        	 	fontinfo.add(permotion_id);
		         }
		         saveArrayList(fontinfo, "promopackage",context);
		         
				dialog.cancel();
				context.finish();
				
			}
		});
		
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// permotion_id doubles as the package name in the store link.
				final String appPackageName = permotion_id;

				  Intent in = new Intent(android.content.Intent.ACTION_VIEW);
				  in.setData(Uri.parse("market://details?id=" + appPackageName));
				   // If no app handles the market: link, startActivity throws and none of the
				   // steps below run.
				   context.startActivity(in);
				   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				   SharedPreferences.Editor editor = prefs.edit();
				   editor.putBoolean("keycustom", false);
				   editor.commit();
					
				         ArrayList<String> fontinfo = new ArrayList<String>();
				         final ArrayList<String> promocategories = new ArrayList<String>();
				         
				         ArrayList<String> appinfo = getArrayList("promopackage",context);
				         if (appinfo!=null && appinfo.size()>0) {
				         for (int i = 0; i < appinfo.size(); i++) {
				        	
				 			fontinfo.add(appinfo.get(i));
							
						 }
				         
				         fontinfo.add(permotion_id);
				         } else {
				        	 fontinfo.add(permotion_id);
				         }
				         saveArrayList(fontinfo, "promopackage",context);
						dialog.cancel();
						context.finish();
				
			}
		});
		
		// Both caches are skipped, so the logo is fetched from the network every time the popup is
		// shown.
		Glide.with(context).load(logoUrl)
		.centerCrop()
		.dontAnimate()
		.skipMemoryCache(true)
		.diskCacheStrategy(DiskCacheStrategy.NONE)
		.into(iv);
		
		 // images must hold at least one entry, because an empty list throws
		 // IndexOutOfBoundsException. Only the first entry is used as the banner.
		 String appBannerUrl = images.get(0);

		System.out.println("appBannerUrl : "+ appBannerUrl);
		
		Glide.with(context)
        .load(appBannerUrl)
        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                System.out.println("onLoadFailed");
                // Returning false lets Glide apply its default failure handling to imgSlider.
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                return false;
            }
        })
        .into(imgSlider);
        
        d_2 params = (d_2) alert.m;
        params.n = lay;
        params.j = false;
        dialog = alert.d();
        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
       
        dialog.show();
        
        return dialog; 
    
	}

}
