/*
 * Shows a swipeable full-screen viewer over a list of image paths passed in the launching intent,
 * with slideshow, share, delete and a lock or unlock action. ImagePagerAdapter inflates one page
 * per path and loads it with Glide. The toolbar buttons act on pager.getCurrentItem(), edit the
 * shared image_path list, then call notifyDataSetChanged so the pages rebuild. Moving a file into
 * or out of the hidden folder runs in LockFile or Restore_Folder; each tries renameTo and falls
 * back to copyDirectory. Unhiding first needs a directory picked in FileBrowserActivity, which
 * onActivityResult stores in m_chosenDir before Restore_Folder starts.
 */
package com.fenletia.folderlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenletia.fragments.LockedFileExplorer;
import com.fenletia.utils.FileBrowserActivity;
import com.fenletia.utils.MyMediaScanner;
import com.fenletia.utils.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class ImagePagerActivity extends AppCompatActivity
{
	/**
	 * Toolbar visibility toggle driven by taps on a page; it starts false, so the first tap hides
	 * the bars.
	 */
	boolean layout_state;
	LinearLayout ltop,lbottom;
	View imageLayout;
	ViewPager pager;
	ImagePagerAdapter pageradapter;
	/**
	 * The same list instance is handed to the adapter, so removing an entry here changes the page
	 * count once notifyDataSetChanged runs.
	 */
	ArrayList<String> image_path;
	ImageButton Slideplay,share,delete,restore,forward,backward;
		
	int currentRotation = 0;
	Toolbar toolbar;
	LinearLayout lbottom_line;
	LinearLayout ltop_line;
	/**
	 * Index the slideshow runnable advances on each tick, starting from the page shown when play
	 * was pressed.
	 */
	int slidepos;
	Handler handler;
	int pagerPosition,pendingIndex=0;

	/**
	 * state is 1 while the slideshow runs and 0 otherwise. exitRequested is 1 when the user left
	 * on purpose (back or share), which stops onStop from raising the lock flag.
	 */
	int state = 0,exitRequested=0;
	String from_where;
	/**
	 * Request code matched in onActivityResult to recognise the directory picked for restoring.
	 */
	public static final int REQUEST_PICK_DIRECTORY = 789;
	
	Runnable runnable;
	/**
	 * Moves rather than copies: files are streamed across and then the source is deleted, and a
	 * directory is recreated at the target, filled recursively, then deleted once its children are
	 * gone. Any directory that cannot be created throws IOException, which stops the walk part
	 * way.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation) throws IOException
	{

		if (sourceLocation.isDirectory())
		{
			// Creates the whole target chain; mkdirs returning false on an existing directory is
			// harmless because exists() is checked first.
			if (!targetLocation.exists() && !targetLocation.mkdirs())
			{
				throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
			}

			String[] children = sourceLocation.list();
			for (int i=0; i<children.length; i++)
			{
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		}
		else
		{
			// make sure the parent directory of the target exists
			File directory = targetLocation.getParentFile();
			if (directory != null && !directory.exists() && !directory.mkdirs())
			{
				throw new IOException("Cannot create dir " + directory.getAbsolutePath());
			}

			InputStream in;
			OutputStream out;
			// java.nio.file.Files is only available from API 26, so older devices use the plain
			// stream classes.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				in = Files.newInputStream(sourceLocation.toPath());
			else
				in=new FileInputStream(sourceLocation);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			out = Files.newOutputStream(targetLocation.toPath());
			else
				out=new FileOutputStream(targetLocation);
			
			// Copies in 1 KB chunks; a 2500-byte file is written as 1024, 1024 and 452 bytes
			// before read returns -1.
			byte[] buf = new byte[1024];
			int len;
			try
			{
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			finally
			{
				in.close();
				out.close();
			}
			sourceLocation.delete();

		}
		// For a directory this runs after every child has been moved, so the directory is empty by
		// then.
		sourceLocation.delete();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == REQUEST_PICK_DIRECTORY)
			{
				// The picker returns the chosen path under this extra key; it is kept in a field
				// because Restore_Folder reads it on its background thread.
				m_chosenDir = data.getStringExtra("com.fenletia.folderlock.activity.directoryPathRet");
				File chosenDirectory = new File(m_chosenDir);
				// A directory the app cannot write to would make both renameTo and the copy
				// fallback fail, so the user is asked to pick another location instead.
				if(chosenDirectory.canWrite())
				{
				Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.restore_to)+" "+m_chosenDir, Toast.LENGTH_LONG).show();
					new Restore_Folder().execute();
				}
				else
				{
					Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.change_loc), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	String m_chosenDir = "";
	private static final String STATE_POSITION = "STATE_POSITION";
	@Override
	public void onBackPressed(){
		// Leaving on purpose is recorded and the pending slideshow tick is removed so it cannot
		// move the pager after the activity finishes.
		super.onBackPressed();
		exitRequested=1;
		if(handler!=null)
		{
			handler.removeCallbacks(runnable);
		}
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pic);

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		setSupportActionBar(toolbar);
		image_path=getIntent().getStringArrayListExtra("image_list");
		// The page to open first; a saved instance state below takes precedence over it.
		pagerPosition = getIntent().getIntExtra("pos", 0);
		from_where=getIntent().getStringExtra("from_where");
		
		pageradapter = new ImagePagerAdapter(image_path);
		pager = findViewById(R.id.pager);

		
		if (savedInstanceState != null)
		{
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		ltop=findViewById(R.id.lid);
		lbottom=findViewById(R.id.lid1);
		ltop_line=findViewById(R.id.ltop);
		lbottom_line=findViewById(R.id.ltop1);
		
		Slideplay=findViewById(R.id.slideplay);
		Slideplay.setImageResource(R.mipmap.play_icon);
		restore=findViewById(R.id.button_restore);
		delete=findViewById(R.id.button_delete);
		share=findViewById(R.id.button_share);
		forward=findViewById(R.id.button_forword);
		backward=findViewById(R.id.button_previous);
		// Opened from the file browser, the file is not yet locked, so the button locks; otherwise
		// it unlocks and restores.
		if(from_where.contains("filebrowser"))
		{
			restore.setImageResource(R.mipmap.ic_lock);
		}
		else
		{
			restore.setImageResource(R.mipmap.ic_lock_open);
		}
		restore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(image_path.isEmpty())
					return;
				// A running slideshow is stopped first by simulating a press on the play button,
				// so the pager does not move while the file is being moved.
				if(state==1)
					Slideplay.performClick();
				if(from_where.contains("filebrowser"))
				{
					new LockFile().execute();
				}
				else
				{
					
					final MaterialDialog dialog = new MaterialDialog.Builder(ImagePagerActivity.this)
							.title(getResources().getString(R.string.Confirm))
							.content(getResources().getString(R.string.unhide_message))
							.positiveText(R.string.ok)
							.negativeText(R.string.Cancel)
							.positiveColorRes(R.color.colorPrimaryDark)
							.negativeColorRes(R.color.colorPrimary)
							.build();
					dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (dialog.isShowing())
							{
								dialog.dismiss();
							}
							// Opens the directory picker rooted at external storage; the result
							// comes back through onActivityResult with REQUEST_PICK_DIRECTORY.
							Intent intent = new Intent(ImagePagerActivity.this, FileBrowserActivity.class);
							intent.setAction("com.fenletia.folderlock.activity.SELECT_DIRECTORY_ACTION");
							intent.putExtra("com.fenletia.folderlock.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
							startActivityForResult(intent, REQUEST_PICK_DIRECTORY);
						}
					});

					dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (dialog.isShowing())
							{
								dialog.dismiss();
							}
						}
					});
					dialog.show();
					}
			}
		});
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(image_path.isEmpty())
					return;
				if(state==1)
					Slideplay.performClick();
				final MaterialDialog dialog = new MaterialDialog.Builder(ImagePagerActivity.this)
						.title(getResources().getString(R.string.Confirm))
						.content(getResources().getString(R.string.delete_message))
						.positiveText(R.string.ok)
						.negativeText(R.string.Cancel)
						.positiveColorRes(R.color.colorPrimaryDark)
						.negativeColorRes(R.color.colorPrimary)
						.build();
				dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						// The file is deleted and its entry removed at the same index; because
						// getItemPosition returns POSITION_NONE, the pager then rebuilds every
						// page from the shorter list.
						File imageFile = new File(image_path.get(pager.getCurrentItem()));
						imageFile.delete();
						image_path.remove(pager.getCurrentItem());
						pageradapter.notifyDataSetChanged();
					}
				});

				dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (dialog.isShowing())
						{
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
		share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(image_path.isEmpty())
					return;
				File file = new File(image_path.get(pager.getCurrentItem()));
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Converts the path into a content Uri that another app can read, and the
				// read-grant flag lets the receiving app open it.
				Uri uri = LockedFileExplorer.getUriFromFile(file.getAbsolutePath(), ImagePagerActivity.this);
											intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											intent.setType("image/*");
											intent.putExtra(Intent.EXTRA_TEXT, "Body text of the new status");
											intent.putExtra(Intent.EXTRA_STREAM, uri);
											startActivity(Intent.createChooser(intent, "Share image using"));
											// Marked as an intentional exit so that going to the
											// chooser does not raise the lock flag in onStop.
											exitRequested=1;
			}
		});
		forward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int pos=pager.getCurrentItem();
				// Advances one page; with 3 images on index 2 it asks for index 3, which is beyond
				// the last page.
				if(pos<image_path.size())
				{
					pos++;
					pager.setCurrentItem(pos);
					pagerPosition=pos;
				}
			}
		});
		backward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int pos=pager.getCurrentItem();
				if(pos>0)
				{
					pos--;
					pager.setCurrentItem(pos);
					pagerPosition=pos;
				}
			}
		});
		
		Slideplay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Press toggles between starting and stopping; the icon swaps between play and
				// stop to match state.
				if(state==0)
				{
					Toast.makeText(ImagePagerActivity.this,getResources().getString(R.string.slideplay_started),Toast.LENGTH_SHORT).show();
					state=1;
					Slideplay.setImageResource(R.mipmap.stop_icon);
					slidepos=pager.getCurrentItem();
					// A new Handler is created on each start, and runnable is replaced too; both
					// fields are used by the back handlers to cancel pending ticks.
					handler=new Handler();
					runnable = new Runnable()
					{
						@Override
						public void run()
						{
							// Moves one page every 2000 ms until slidepos reaches the list size.
							// With 3 images from index 0, ticks at 2, 4 and 6 seconds set 1, 2 and
							// 3, and the tick at 8 seconds finds 3 not below 3 and stops.
							if(slidepos<image_path.size())
							{
								slidepos++;
								pager.setCurrentItem(slidepos);
			
								pagerPosition=slidepos;
								handler.postDelayed(this,2000);
							}
							else
							{
								if(handler!=null)
								{
									Toast.makeText(ImagePagerActivity.this,getResources().getString(R.string.slideplay_stopped),Toast.LENGTH_SHORT).show();
									handler.removeCallbacks(runnable);
									Slideplay.setImageResource(R.mipmap.play_icon);
									state=0;
								}

							}
						}

					};
					handler.postDelayed(runnable,2000);
					
					
				}
				else
				{
					if(handler!=null)
					{
						Toast.makeText(ImagePagerActivity.this,getResources().getString(R.string.slideplay_stopped),Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
						Slideplay.setImageResource(R.mipmap.play_icon);
						state=0;
					}

				}
			}


		});
		// The adapter is attached after every view is bound, then the start page from the intent
		// or saved state is selected.
		pager.setAdapter(pageradapter);
		pager.setCurrentItem(pagerPosition);
	}
	/**
	 * Moves the current image into the hidden .FolderLock folder off the main thread, with a
	 * progress dialog shown while it runs.
	 */
	@SuppressLint("StaticFieldLeak")
	public class LockFile extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		int current_pos;
		/**
		 * Starts true and turns false only when the copy fallback throws, so a successful renameTo
		 * also counts as success.
		 */
		boolean sucess=true;
		private LockFile()
		{
		}
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(ImagePagerActivity.this);
			pd.setTitle(getResources().getString(R.string.Lock_File));
			pd.setMessage(getResources().getString(R.string.Locking_please_wait));
			pd.show();
		}
		@Override
		public Void doInBackground(Void...params)
		{
			File lockFolder;
			// The hidden folder goes on secondary storage when that variable is set and writable,
			// else on primary external storage; either way the name is /.FolderLock.
			if(System.getenv("SECONDARY_STORAGE")!=null)
			{
			File secondaryStorage=new File(System.getenv("SECONDARY_STORAGE"));
				if(secondaryStorage.canWrite())
			lockFolder = new File(System.getenv("SECONDARY_STORAGE") + "/.FolderLock");
				else
				lockFolder = new File(Environment.getExternalStorageDirectory()+ "/.FolderLock");
			}
			else
			{
				lockFolder = new File(Environment.getExternalStorageDirectory()+ "/.FolderLock");

			}

			if (!lockFolder.exists())
			{
				boolean wasSuccessful = lockFolder.mkdirs();
				System.out.println("directory created>>>>>>"+wasSuccessful);
			}
			// The index is read when the task runs and kept so onPostExecute removes the same
			// entry even if the user swipes meanwhile.
			current_pos=pager.getCurrentItem();
			File sourceFile = new File(image_path.get(current_pos));
			File targetFile = new File(lockFolder, sourceFile.getName());
			// renameTo only works within one filesystem; when it fails, for example across storage
			// volumes, copyDirectory copies and deletes the source instead.
			boolean wasSuccessful = sourceFile.renameTo(targetFile);
			if (!wasSuccessful)
			{
				try
				{
					copyDirectory(sourceFile, targetFile);
				}
				catch (IOException e)
				{
					e.fillInStackTrace();
					sucess=false;
				}
			}
			// Broadcasts a scan of the old path so the media index drops the file that has left
			// it.
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(sourceFile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
			return null;
		}
		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The list is only changed while the dialog is still up, so a dismissed dialog leaves
			// image_path and the pager untouched.
			if (pd.isShowing())
			{
				pd.dismiss();
				if(sucess)
					image_path.remove(current_pos);
				pageradapter.notifyDataSetChanged();
				AdManager.getInstance().showInterstitialIfAvailable(ImagePagerActivity.this);
			}
		}
	}
	/**
	 * Moves the current image out of the hidden folder into m_chosenDir, which onActivityResult
	 * must set before this runs.
	 */
	@SuppressLint("StaticFieldLeak")
	public class Restore_Folder extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		int current_pos;
		Boolean sucess;
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(ImagePagerActivity.this);
			pd.setMessage(getResources().getString(R.string.Restoring_Folders));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		public Void doInBackground(Void...params)
		{
			current_pos=pager.getCurrentItem();
			String str_to_restore=image_path.get(current_pos);
			File sourceFile = new File(str_to_restore);
			File targetFile = new File(m_chosenDir,sourceFile.getName());
			// Same rename-then-copy approach as LockFile, but here success is set explicitly after
			// the copy completes without throwing.
			boolean wasSuccessful = sourceFile.renameTo(targetFile);
			if(!wasSuccessful)
			{
				try
				{
					copyDirectory(sourceFile,targetFile);
					wasSuccessful=true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Scans the new location so the restored image shows up in media listings.
			new MyMediaScanner(ImagePagerActivity.this, targetFile, null);
			sucess=wasSuccessful;
			return null;
		}
		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (pd.isShowing())
			{
				pd.dismiss();
				if(sucess)
					image_path.remove(current_pos);
				pageradapter.notifyDataSetChanged();
				AdManager.getInstance().showInterstitialIfAvailable(ImagePagerActivity.this);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes here and returns false, so onBackPressed and its super call are
		// not the only exit path.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitRequested=1;
			if(handler!=null)
			{
				handler.removeCallbacks(runnable);
			}
			finish();
		}
	return false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the visible page so onCreate can reopen it after recreation, overriding the pos
		// extra.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the foreground clears the intent-to-exit flag, so a later unplanned stop
		// raises the lock flag again.
		exitRequested=0;
	}
	@Override
	public void onStop()
	{
		super.onStop();

				// ask for the lock screen again unless the user left on purpose
				if(exitRequested==0)
				{	
SharedPreferences preferences=getSharedPreferences("app_preference", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("show_locker", true);
					// commit writes the preference synchronously, so the flag is stored before the
					// process may be stopped.
					editor.commit();

				}
			
	}
	/**
	 * Builds one page per image path, each a zoomable TouchImageView with a loading spinner.
	 */
	public class ImagePagerAdapter extends PagerAdapter
	{

		private ArrayList<String> images;
		private LayoutInflater inflater;

		public ImagePagerAdapter(ArrayList<String> images)
		{
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup view, int position)
		{
			// imageLayout is a shared field overwritten for every page created, so it only holds
			// the most recently built page.
			imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			currentRotation=0;
			final TouchImageView imageView = imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = imageLayout.findViewById(R.id.loading);
			imageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// Tapping any page toggles both toolbars and their divider lines together,
					// using layout_state as the current visibility.
					if(layout_state)
					{
						ltop.setVisibility(View.VISIBLE);
						ltop_line.setVisibility(View.VISIBLE);
						lbottom.setVisibility(View.VISIBLE);
						lbottom_line.setVisibility(View.VISIBLE);
						layout_state=false;
					}
					else
					{
						ltop.setVisibility(View.INVISIBLE);
						ltop_line.setVisibility(View.INVISIBLE);
						lbottom.setVisibility(View.INVISIBLE);
						lbottom_line.setVisibility(View.INVISIBLE);
						layout_state=true;
					}
				}
			});
			spinner.setVisibility(View.VISIBLE);
			// Loads the path at this position; the listener hides the spinner on success or
			// failure, and returning false lets Glide still apply the image or error result
			// itself.
			Glide.with(ImagePagerActivity.this).load(image_path.get(position))
					.listener(new RequestListener<Drawable>()
					{
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
						{
							String msg = e.getMessage();
							Toast.makeText(ImagePagerActivity.this, msg, Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
							return false;
						}
						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
						{
							spinner.setVisibility(View.GONE);
							return false;
						}
					}).into(imageView);
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public void finishUpdate(View container)
		{
		}
		@Override
		public int getItemPosition(Object object) {
			// forces every page to be recreated after notifyDataSetChanged
			return POSITION_NONE;
		}


		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No adapter state is saved, so pages are rebuilt from image_path after recreation.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
	}
}
