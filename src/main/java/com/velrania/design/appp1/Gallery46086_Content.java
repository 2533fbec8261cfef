/*
 * Shows a swipeable gallery of bundled photo assets, listed in resource string arrays, and lets
 * the user toggle captions, share the current photo, or set it as wallpaper. A fragment state
 * pager adapter builds one viewer fragment per index from three parallel arrays (files, titles,
 * captions) and keeps weak references to the fragments it hands out, so the caption toggle can
 * reach the pages that are still alive. The captionsVisible flag is the shared state: it is saved
 * with the instance state, passed to each new fragment, and pushed to live pages on scroll, select
 * and toggle. Setting a wallpaper first needs storage write permission. It then either streams the
 * asset straight to WallpaperManager or copies it to a public Pictures folder, finds or inserts
 * its media store row, and opens an ATTACH_DATA chooser. A wallpaper-changed receiver shows a
 * success toast only while a direct write is pending.
 */
package com.velrania.design.appp1;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrania.design.appp1.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page change listener, so caption visibility is applied again
 * whenever pages scroll or settle.
 */
public class Gallery46086_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Set to 2 in setAsWallpaper and matched by case 2 in onRequestPermissionsResult, which also
	 * gets the literal 2 from the direct request path.
	 */
	private int storageRequestCode;
	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the page given by the index_position extra of the launching
	 * intent.
	 */
	private boolean useIntentIndex = true; 
	/**
	 * Fixed when the activity is built. When false, the wallpaper menu item is removed, the
	 * context item is not added, and applyWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Starts equal to captionsEnabled, is flipped by the captions menu item, and is saved under
	 * "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabled;
	private AdHelper adHelper = null;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write. It is cleared by the receiver after the
	 * success toast or by the IOException handler, so a wallpaper change made elsewhere shows no
	 * toast.
	 */
	private boolean wallpaperPending = false;
	
	
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	
	@Override
	protected int getDetailOverridesResId() {
		int overridesId = super.getDetailOverridesResId();
		if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesId;
	}
	
	@Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery46086_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery46086_activity_title);
		
		// A recreated activity takes the saved caption state, defaulting to visible when the key
		// is missing; a fresh start uses captionsEnabled.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabled;
		}
		
		adHelper = AdHelper.getInstance(this);
		
		// Listening for wallpaper changes is what lets a direct WallpaperManager write confirm
		// itself with a toast.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		
		// A 16 dp gap between pages, converted to pixels for the screen density, e.g. 32 px at
		// density 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			// An index of -1, from the default or from missing extras, leaves the pager on page 0.
			// The jump is made without animation.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		
		LinearLayout contentAdLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// against a destroyed activity.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}
	
	/**
	 * Wraps an image/jpeg SEND intent in a chooser. Its stream is a content URI built from the
	 * provider authority and the asset path. Returns null when sharing is off or the index has no
	 * photo path.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		
		if (shareEnabled) {
			if (shareEnabled) {
								
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				
				String path = getPhotoPath(index);
				if (path != "") {
					// The URI path is the same asset-relative path the pager shows, e.g.
					// ".../Gallery46086/gallery_391021_385992_46086/rose.jpg".
					Uri photoUri = Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path);
					intent.putExtra(Intent.EXTRA_STREAM, photoUri);
					shareIntent = intent;
				}
			}
			
			if (shareIntent != null)
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		
		return shareIntent;
	}
	
	/**
	 * Prefixes the gallery asset folder to the file name at index. For files
	 * {"a.jpg","b.jpg","c.jpg"}, index 2 gives "Gallery46086/gallery_391021_385992_46086/c.jpg",
	 * while index 3, index -1 or an empty entry gives "", which callers test for.
	 */
	private String getPhotoPath(int index) {
		Resources resources = getResources();
	    String[] photoFiles = resources.getStringArray(R.array.Gallery46086_photo_files);
	    if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
	    	 return "Gallery46086/gallery_391021_385992_46086/" + photoFiles[index];
	    } else {
	    	return "";
	    }
	}
	
	/**
	 * The range check matters because onPageScrolled passes position + 1, which is past the end
	 * while the last page is showing. instantiateItem returns the fragment already held for that
	 * index or creates one.
	 */
	private void applyCaptionState(int index, boolean captionsVisible, boolean animated) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (photoFragment != null) {
				photoFragment.setCaptionVisible(captionsVisible, animated);
			}
		}
	}
	
	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		// During a drag both the left page and the incoming right page get the current state
		// without animation, so neither half of the swipe shows a stale caption.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageSelected(int index) {
		
		pager.currentView = null;
		applyCaptionState(index, captionsVisible, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * FragmentStatePagerAdapter drops fragments for pages far from the current one. The map
	 * therefore holds weak references keyed by position, and a dropped page reads as null.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
	    }
		
		@Override
	    public final int getCount() {
	    	Resources resources = getResources();
		    String[] photoFiles = resources.getStringArray(R.array.Gallery46086_photo_files);
		    return photoFiles.length;
	    }
		
		@Override
	    public final Fragment getItem(int position) {
	    	Fragment fragment = null;
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery46086_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery46086_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery46086_photo_captions);

				if (photoFiles == null || photoTitles == null || photoCaptions == null)
					return null;
				
				String path = "Gallery46086/gallery_391021_385992_46086/" + photoFiles[position];
				
				String title = photoTitles[position];
				String caption = photoCaptions[position];			
				// The fragment gets the caption state when it is created, so a page built after a
				// toggle already matches it.
				fragment = PhotoViewerFragment.newInstance(path, title, caption, captionsVisible, adHelper);
			}
			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakFragment = pageFragments.get(position);
			if (weakFragment != null) {
				weakFragment.clear();
			}
		}
		
		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			Object instantiatedItem =  super.instantiateItem(container, position);
            if (instantiatedItem != null) {
            	PhotoViewerFragment photoFrag = (PhotoViewerFragment) instantiatedItem;
            	WeakReference<Fragment> weakFrag = pageFragments.get(position);
            	if (weakFrag != null) {
            		weakFrag.clear();
            	}
            	pageFragments.put(position, new WeakReference<Fragment>(photoFrag));
            }
            return instantiatedItem;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		// Captions and wallpaper items come from the inflated menu and are removed when their
		// feature is off. Share is added in code, shown as an action and given the share icon.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates the change. Every other page whose fragment is still
				// alive switches without animation, and pages not built yet pick up the flag in
				// getItem.
				captionsVisible = !captionsVisible;
				int current = pager.getCurrentItem();
				applyCaptionState(current, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment pageFragment = null;
					WeakReference<Fragment> weakFragment = pagerAdapter.pageFragments.get(i);
					if (weakFragment != null) {
						pageFragment = weakFragment.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
					if (i != current && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
				
			case R.id.set_as_wallpaper:
				setAsWallpaper();
				return true;
				
			case R.id.share:
				startActivity(createShareIntent(this.pager.getCurrentItem()));
				return true;
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The wallpaper is applied at once only if storage write permission is already granted;
	 * otherwise the answer comes back through onRequestPermissionsResult with code 2. When the
	 * system asks for a rationale, a dialog explains first, and only OK sends the request; Cancel
	 * does nothing.
	 */
	private void setAsWallpaper() {
		storageRequestCode = 2;
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery46086_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
								break;
						}
					}
				};
				
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			applyWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Applies the wallpaper to whatever page is current when the result arrives. A
				// denial or an empty result, as from a cancelled request, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pager.getCurrentItem());
				}
				break;
				
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = pager.getCurrentItem();
		// If the pager reports -1, the event goes to the superclass. Group 2 is accepted and
		// ignored, and unknown groups also go to the superclass.
		if (currentItem != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (this.wallpaperEnabled) {
						setAsWallpaper();
					}
			        break;
				
				case 2:
					break;
				
				case 3:
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(currentItem);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
	 	public final void onReceive(Context context, Intent intent) {
			// Only a wallpaper change that follows a direct write from this activity gets the
			// toast; the flag is cleared so a later change stays silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * Below Gingerbread, unless WallpaperSupport2 prefers a chooser, the asset stream is written
	 * straight to WallpaperManager and the receiver confirms it. Every other case exports the
	 * photo to a public file, gets a media store URI and offers it through an ATTACH_DATA chooser.
	 */
	private void applyWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
				String asset = getPhotoPath(index);
				if (asset != "") {
					try {
						wallpaperPending = true;
						// Closing in finally keeps the asset stream from staying open when
						// setStream throws.
						InputStream input = getResources().getAssets().open(asset);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(input);
						} finally {
							input.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e1) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String assetUrl = getPhotoPath(index);
				if (assetUrl != "") {
					// wallpaperEnabled is true in this branch, so the copy is named wallpaper plus
					// the original extension, e.g. wallpaper.png.
					Uri uri = exportPhotoUri(index, wallpaperEnabled);
					
					File photoFile = new File(uri.getPath());
					String filePath = photoFile.getAbsolutePath();
					Uri intentUri = null;
					
					// Looks for a media store row whose DATA column equals the exported file's
					// absolute path. Its _ID is appended to the external images URI, so id 42
					// gives ".../images/media/42".
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",  new String[] {filePath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (photoFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);

						intentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}
					
					if (intentUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(intentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Lets whichever app handles the chooser open the media store URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |  Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						
						// Needed because the chooser is started as a new task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getActivityTitleForAnalytics();
						
						try {
						    startActivity(chooser);
						} catch (android.content.ActivityNotFoundException ex) {
							// When no app accepts ATTACH_DATA, a WallpaperSupport2 fallback is
							// shown if one exists; otherwise the direct WallpaperManager write is
							// tried as in the first branch.
							if (WallpaperSupport2.hasFallback()) {
								WallpaperSupport2.showFallback(this);
							} else {
								try {
									String asset = getPhotoPath(index);
							        if (asset != "") {
							            try {
											wallpaperPending = true;
							                InputStream input = getResources().getAssets().open(asset);
							                WallpaperManager manager = WallpaperManager.getInstance(this);
							                try {
							                	manager.setStream(input);
							                } finally {
							                	input.close();
							                }
											getActivityTitleForAnalytics();
							            } catch (IOException e1) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							            }
									}
								} 
								catch (NullPointerException nxe) {
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies the asset at index into a picture folder under a unique name and returns its file
	 * URI, or null when the index has no photo path. When forWallpaper is true the base name
	 * becomes "wallpaper" and the extension is kept, so "rose.png" is saved as "wallpaper.png", or
	 * "wallpaper1.png" if that is taken. A failed copy is deleted and the user told, and the URI
	 * is still returned.
	 */
	private Uri exportPhotoUri(int index, boolean forWallpaper) {
		String asset = getPhotoPath(index);
		if (asset != "") {
			Uri uri = Uri.parse(asset);
			if (uri != null) {
				// The last path segment is the file name, e.g. rose.png, and the extension keeps
				// its dot, e.g. ".png".
				String fileName = uri.getLastPathSegment();
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				
				if (forWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";					
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExt = ".jpg";
				}
				
				File dir;
				// From Froyo on, the platform supplies the public Pictures directory; before that,
				// the path is built by hand under the external storage root. Both put photos in a
				// Tattoo subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {				
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
				}
				
				if (!dir.exists()) {
					// Creates the folder and any missing parents on the first export.
					dir.mkdirs();
				}
				
				String dirPath = dir.getAbsolutePath();
				String uniqueUrl = null;
				
				if (dirPath != null) {
					uniqueUrl = makeUniqueFileUrl(dirPath, fileName, fileExt);
				}
				
				Uri exportUri = null;
				File dstFile = null;
				if (uniqueUrl != null) {
					exportUri = Uri.parse(uniqueUrl);
					if (exportUri != null) {
						dstFile = new File(exportUri.getPath());
					}
				}
				
				if (dstFile != null) {
					try {
						AssetManager manager = getResources().getAssets();
						AssetFileDescriptor afd = manager.openFd(asset);
						copyAssetToFile(afd, dstFile);
						
						// Asks the media scanner to index the new file so gallery apps and the
						// media store can see it.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e1) {
						e1.printStackTrace();
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}				
				return exportUri;
			}
		}
		return null;
	}
	
	private static String makeUniqueFileUrl(String dir, String name, String suffix) {
		File file = null;
		String fileName = name + suffix;
		file = new File(dir, fileName);

		int number = 0;
		while (file.exists()) {
			number++;
			fileName = name + number + suffix;
			file = new File(dir, fileName);
		}

		return "file://" + dir + File.separator + fileName;
	}
	
	/**
	 * Copies in 8 KB chunks through buffered streams until read returns -1. Any IOException is
	 * logged and rethrown so exportPhotoUri can delete the partial file. Both streams are closed
	 * in finally, input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException {
	    OutputStream out = null;
	    InputStream in = null;
	    
	    try {
	        byte[] buf = new byte[8192];
	        in = new BufferedInputStream(afd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dstFile));
	        
	        int len;
	        while ((len = in.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	throw e;
	    } finally {
	        try {
	            if (in != null) {
	                in.close();
	            }
	            if (out != null) {
	                out.close();
	            }
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	throw e;
	        }
	    }
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Stored under "CaptionState", which onCreate and onRestoreInstanceState both read
			// with visible as the default.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Sets the flag again from the same key onCreate read; fragments that already exist
			// keep the state they were given.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
