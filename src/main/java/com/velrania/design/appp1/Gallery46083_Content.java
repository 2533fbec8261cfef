/*
 * Shows a swipeable full-screen gallery of photos bundled as assets and listed in string-array
 * resources, with optional captions, sharing and wallpaper setting. A PhotoPagerAdapter creates
 * one PhotoViewerFragment per entry of the photo-files array and keeps weak references to the
 * pages it has instantiated, so the caption toggle can reach the live pages. The captionsShown
 * flag is shared by every page and reapplied while the pager scrolls. Sharing and wallpaper
 * actions both turn the current page into an asset path through getPhotoPath. Setting a wallpaper
 * first checks storage permission, then either streams the asset to WallpaperManager or copies it
 * to the public Pictures folder and offers an ATTACH_DATA chooser; a receiver registered in
 * onCreate and removed in onDestroy turns wallpaperPending into a success toast.
 */
package com.velrania.design.appp1;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.velrania.design.appp1.ads.AdConfig;

public class Gallery46083_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one helper is shared by all instances of this activity; here it only answers
	 * isParentReachable.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	/**
	 * Both flags are true, so the captions menu item and both share entries are always kept.
	 */
	private static final boolean DEFAULT_CAPTIONS_ON = true;
	private static final boolean SHARE_ENABLED = true;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int pendingIndex = -1;
	private boolean shouldRestoreIndex = true;
	/**
	 * Computed once per instance; when false, the wallpaper menu and context entries are left out
	 * and setWallpaper does nothing.
	 */
	private final boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
	private final boolean captionsEnabledByDefault = DEFAULT_CAPTIONS_ON;
	private final BroadcastReceiver wallpaperReceiver = new Gallery46083_Content.WallpaperChangeReceiver();
	/**
	 * Set just before a stream is handed to WallpaperManager and cleared on IOException; the
	 * receiver shows its toast only while it is true.
	 */
	private boolean wallpaperPending = false;
	/**
	 * One caption flag for all pages: new fragments get it in getItem, the captions menu toggles
	 * it, and it survives recreation under the key "CaptionState".
	 */
	private boolean captionsShown = captionsEnabledByDefault;
	private AdHelper adHelper = null;
	/**
	 * Set to 2 by requestWallpaperSet so the rationale dialog asks with the same code that
	 * onRequestPermissionsResult recognizes.
	 */
	private int requestCode;

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
		// A detail screen always uses the pinned variant of the inherited style: UnpinnedNoImage
		// becomes PinnedNoImage, UnpinnedWithBackgroundImage becomes PinnedWithBackgroundImage,
		// and any other style passes through unchanged.
		int overrides = super.getDetailOverridesResId();
		if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overrides == R.style.DetailOverrides_UnpinnedNoImage) {
			overrides = R.style.DetailOverrides_PinnedNoImage;
		}
		return overrides;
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery46083_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
		setToolbarTitle(R.string.Gallery46083_activity_title);

		if (savedInstanceState != null) {
			// A saved bundle without the key falls back to showing captions.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsShown = captionsEnabledByDefault;
		}

		adHelper = AdHelper.getInstance(this);

		// Must stay paired with the unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen; at density 2.0 the gap between pages is
		// 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (shouldRestoreIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				// A launching intent without "index_position" yields -1, which leaves the pager on
				// its first page; otherwise it jumps there without animation.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}

	/**
	 * Builds a SEND intent of type image/jpeg whose stream is the asset path appended to the
	 * file-asset provider's content URI, wrapped in a chooser titled share_using. A page whose
	 * path is empty gives null instead of an intent.
	 */
	private Intent createShareIntent(int page) {
		Intent sendIntent = null;

		if (SHARE_ENABLED) {
			sendIntent = new Intent("android.intent.action.SEND");
			sendIntent.setType("image/jpeg");
			String path = getPhotoPath(page);
			if (!"".equals(path)) {
				Uri uri = Uri.parse(
				    "content://com.velrania.design.appp1.provider.FileAssetProvider/" + path);
				sendIntent.putExtra("android.intent.extra.STREAM", uri);
			} else {
				return null;
			}
		}

		if (sendIntent != null) {
			return Intent.createChooser(sendIntent, getString(R.string.share_using));
		} else {
			return null;
		}
	}

	/**
	 * Maps a page index to an asset path by prefixing the gallery folder. An index outside the
	 * array, or an empty array entry, gives "", which every caller treats as having no photo. For
	 * example, index 3 with a three-entry array returns "".
	 */
	private String getPhotoPath(int index) {
		String str = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery46083_photo_files);
		if ((index >= 0) && (index < photoFiles.length)) {
			String imageFile = photoFiles[index];
			if (!"".equals(imageFile)) {
				imageFile = "Gallery46083/gallery_391021_385992_46083/" + imageFile;
			}
			str = imageFile;
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * Out-of-range pages are ignored. instantiateItem returns the page's existing fragment or
	 * creates one through getItem, and either way records it in pageRefs.
	 */
	private void applyCaptionState(int page, boolean captionsVisible, boolean fadeEnabled) {
		if ((page >= 0) && (page < pagerAdapter.getCount())) {
			PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(
														pager, page);
			if (viewer != null) {
				viewer.setCaptionVisible(captionsVisible, fadeEnabled);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		// While dragging, both the page at position and the one to its right can be on screen, so
		// both get the caption state without a fade; position + 1 past the last page is dropped by
		// the bounds check.
		applyCaptionState(position, captionsShown, false);
		applyCaptionState(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageSelected(int position) {
		pager.currentView = null;
		applyCaptionState(position, captionsShown, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (SHARE_ENABLED) {
			// Added in code under R.id.share so onOptionsItemSelected routes it; it always sits in
			// the toolbar with a share icon.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions: {
				// The current page fades its captions; other live pages switch at once through
				// their weak references. Pages already destroyed have cleared references and pick
				// up the new flag when getItem recreates them.
				captionsShown = (!captionsShown);
				int currentPage = pager.getCurrentItem();
				applyCaptionState(currentPage, captionsShown, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> fragRef = pagerAdapter.pageRefs.get(i);
					Fragment fragment = null;
					if (fragRef != null) {
						fragment = fragRef.get();
					}
					PhotoViewerFragment viewer = (PhotoViewerFragment) fragment;
					if ((i != currentPage) && (viewer != null)) {
						viewer.setCaptionVisible(captionsShown, false);
					}
				}
				return true;
			}
			case R.id.set_as_wallpaper: {
				requestWallpaperSet();
				return true;
			}
			case R.id.share: {
				Intent sendIntent = createShareIntent(pager.getCurrentItem());
				startActivity(sendIntent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writing the copy to external storage needs WRITE_EXTERNAL_STORAGE. If granted, the current
	 * page is set at once; if the user declined before, a dialog explains and its OK button asks;
	 * otherwise the request goes out directly. Either request answers in
	 * onRequestPermissionsResult with code 2.
	 */
	private void requestWallpaperSet() {
		requestCode = 2;

		int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Both buttons share this listener; only the positive one requests
						// permission, and cancel just dismisses.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery46083_Content.this, new String[] {
									"android.permission.WRITE_EXTERNAL_STORAGE"
							}, requestCode);
						}
					}
				};

				android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create();

				dialog.show();
				return;
			}

			ActivityCompat.requestPermissions(this, new String[] {
					"android.permission.WRITE_EXTERNAL_STORAGE"
			}, 2);
			return;
		}

		int currentPage = pager.getCurrentItem();
		setWallpaper(currentPage);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// grantResults can be empty when the request is interrupted; only the first result matters
		// because one permission was asked for.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			setWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Entries are told apart by group id (1 wallpaper, 3 share), since every item id is 0;
			// onContextItemSelected switches on the group.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (SHARE_ENABLED) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pos = pager.getCurrentItem();
		if (pos == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1: {
				if (!wallpaperEnabled) {
					break;
				}
				requestWallpaperSet();
				break;
			}
			// Group 2 is consumed without any action.
			case 2: {
				break;
			}
			case 3: {
				if (!SHARE_ENABLED) {
					break;
				}
				Intent sendIntent = createShareIntent(pos);
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				break;
			}
			default : {
				// Groups not handled here go to the superclass, which decides whether the item is
				// consumed.
				return super.onContextItemSelected(item);
			}
		}

		return true;
	}

	/**
	 * Has two routes: a direct stream into WallpaperManager, or a copy in Pictures handed to a
	 * "set as" chooser, with the direct stream as the last fallback.
	 */
	private void setWallpaper(int page) {
		if (wallpaperEnabled) {
			// Without the "set as" chooser the asset is written straight to the wallpaper
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport2.prefersChooser()) {
				String path = getPhotoPath(page);
				if (!"".equals(path)) {
					try {
						// Set before setStream so the WALLPAPER_CHANGED broadcast it triggers
						// finds the flag and shows the success toast.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(path);

						try {
							WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							// Closed in finally so the asset stream is released whether setStream
							// succeeds or throws.
							stream.close();
						}

						getActivityTitleForAnalytics();
						return;
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
				}
				return;
			}
			if (wallpaperEnabled) {
				String path = getPhotoPath(page);
				if (!"".equals(path)) {
					// Other apps cannot read the asset, so the photo is copied to public storage
					// and given a MediaStore content URI.
					Uri wallpaperUri = copyPhotoToPictures(page, wallpaperEnabled);

					File file = new File(wallpaperUri.getPath());
					String filePath = file.getAbsolutePath();
					// Looks up an existing MediaStore row by the file's absolute path in the _data
					// column; a match with id 42 gives EXTERNAL_CONTENT_URI/42.
					Cursor cursor = getContentResolver().query(
																		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

																		new String[] {
																		"_id"
																		},

																		"_data=? ",

																		new String[] {
																		filePath
																		},

																		null);

					Uri uri = null;
					if ((cursor != null) && (cursor.moveToFirst())) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(id));
					} else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put("_data", filePath);

						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					}
					if (cursor != null) {
						cursor.close();
					}
					if (uri != null) {
						Intent intent = new Intent("android.intent.action.ATTACH_DATA");

						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");

						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
							return;
						} catch (ActivityNotFoundException e) {
							// The platform helper's fallback is tried before writing the wallpaper
							// directly.
							if (WallpaperSupport2.hasFallback()) {
								WallpaperSupport2.showFallback(this);
								return;
							}

							// No app handles the chooser: fall back to setting the wallpaper directly
							try {
								if (!"".equals(path)) {
									try {
										wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(path);

										try {
											WallpaperManager.getInstance(this).setStream(stream);
										} finally {
											stream.close();
										}

										getActivityTitleForAnalytics();
										return;
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										return;
									}
								}
								return;
							} catch (NullPointerException e1) {
								return;
							}
						}
					}
				}
			}
		}
	}

	private Uri copyPhotoToPictures(int page, boolean forWallpaper) {
		String path = getPhotoPath(page);
		if (!"".equals(path)) {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String lastPathSegment = uri.getLastPathSegment();
				String suffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

				String localFileName = lastPathSegment;
				if (forWallpaper) {
					if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
						localFileName = "wallpaper";
						suffix = ".jpg";
					} else {
						suffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
						localFileName = "wallpaper";
					}
				} else {
					if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
						localFileName = "image";
						suffix = ".jpg";
					}
				}

				File picturesDir = null;
				// Both branches point at a "Tattoo" subfolder of the public Pictures folder; older
				// releases build that path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),

					File.separator + "Tattoo");
				} else {
					picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
				}

				// The folder is created on first use.
				if (!picturesDir.exists()) {
					picturesDir.mkdirs();
				}

				String absPath = picturesDir.getAbsolutePath();
				String uniquePath = null;
				if (absPath != null) {
					uniquePath = uniqueFilePath(absPath, localFileName, suffix);
				}

				File localFile = null;
				Uri savedFileUri = null;
				if (uniquePath != null) {
					savedFileUri = Uri.parse(uniquePath);
					if (savedFileUri != null) {
						localFile = new File(savedFileUri.getPath());
					}
				}

				if (localFile != null) {
					try {
						// openFd only works on assets stored uncompressed; otherwise it throws an
						// IOException. A failed copy is deleted and the user told, and the URI is
						// still returned.
						copyAssetToFile(getResources().getAssets().openFd(path), localFile);

						// Asks the media scanner to index the new file so gallery apps can list
						// it.
						Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedFileUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						// The partial file is deleted so a later copy does not take a numbered
						// name because of it.
						e.printStackTrace();
						localFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return savedFileUri;
			}

		}

		return null;
	}

	private static String uniqueFilePath(String directoryPath, String fileName, String suffix) {
		String uniqueFilePath = null;
		uniqueFilePath = fileName + suffix;

		File file = new File(directoryPath, uniqueFilePath);
		int count = 0;

		while (file.exists()) {
			count++;
			uniqueFilePath = fileName + count + suffix;
			file = new File(directoryPath, uniqueFilePath);
		}

		return "file://" + directoryPath + File.separator + uniqueFilePath;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, closing both streams in finally. Each
	 * IOException is printed and rethrown so copyPhotoToPictures can delete the partial file and
	 * warn the user.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
		InputStream is = null;
		OutputStream os = null;

		try {
			byte[] buf = new byte[8192];
			int len;
			is = new BufferedInputStream(asset.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));

			while (true) {
				len = is.read(buf);
				if (len == -1) {
					break;
				}
				os.write(buf, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();

			throw ex;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();

				throw ex;
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();

				throw ex;
			}
		}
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

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (out != null) {
			// Read back with a default of true by both onCreate and onRestoreInstanceState.
			out.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			captionsShown = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
	}

	/**
	 * The system sends WALLPAPER_CHANGED for any wallpaper change, so the toast appears only while
	 * a change started here is pending, and the flag is cleared so later changes stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter destroys pages that leave the screen and keeps their saved state;
	 * pageRefs maps each position to its most recent fragment, weakly held.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageRefs = new HashMap();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// Re-reads the array on each call; the page count is the number of photo files.
			return getResources().getStringArray(R.array.Gallery46083_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery46083_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery46083_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery46083_photo_captions);
				if ((photoFiles != null) &&
						(photoTitles != null) &&
						(photoCaptions != null)) {
					// Titles and captions are read at the same index, so both arrays must be at
					// least as long as the files array.
					String file = photoFiles[position];
					String title = photoTitles[position];
					String caption = photoCaptions[position];
					// Receives captionsShown as it is now, so a page recreated after a toggle
					// matches the current setting.
					return PhotoViewerFragment.newInstance("Gallery46083/gallery_391021_385992_46083/" + file,

					    title,

					    caption,

					    captionsShown,

					    adHelper);
				}
			}
			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// The map entry stays but its reference is cleared, so the caption loop skips
			// destroyed pages.
			WeakReference<Fragment> fragRef = pageRefs.get(position);

			if (fragRef != null) {
				fragRef.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment viewer = (PhotoViewerFragment) obj;
				WeakReference<Fragment> fragRef = pageRefs.get(position);

				// Any older reference for this position is cleared before the new fragment
				// replaces it.
				if (fragRef != null) {
					fragRef.clear();
				}
				pageRefs.put(position, new WeakReference(viewer));
			}
			return obj;
		}
	}
}
