/*
 * Shows a swipeable gallery of photos stored as assets, with one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. Photo file names
 * come from a string array resource and get an asset folder prefix. The adapter builds fragments
 * from parallel name, title and caption arrays and keeps weak references to them, so a caption
 * toggle can reach pages already created. Caption visibility lives in captionsShown and is saved
 * under "CaptionState" when the activity is recreated. Setting a wallpaper first checks the
 * storage permission. It then either copies the asset to the public Pictures folder and hands a
 * MediaStore URI to a "set as" chooser, or streams the asset straight to WallpaperManager. A
 * receiver registered in onCreate shows a success toast only when wallpaperPending is set.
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
import android.provider.MediaStore.Images.Media;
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

public class Gallery46078_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Created in onCreate; every page, menu and permission callback below assumes onCreate has
	 * already run.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedPosition = -1;
	/**
	 * Set to 2 by setAsWallpaper and passed to requestPermissions; onRequestPermissionsResult
	 * matches the same literal 2, so the two must stay equal.
	 */
	private int permissionRequestCode;
	private boolean restoreIndexFromIntent = true;
	/**
	 * Decided once when the activity is constructed; it hides the wallpaper menu entries and makes
	 * setPhotoAsWallpaper return early.
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
	/**
	 * Set true only by the streaming path just before setStream, and cleared on IOException or by
	 * the receiver, so only wallpaper changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption state; it starts equal to captionsEnabled, is flipped by the captions menu
	 * item and is restored from the saved bundle.
	 */
	private boolean captionsShown = captionsEnabled;
	private AdHelper adHelper = null;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    @Override
    protected boolean isParentReachable()
    {
        return themeHelper.isParentReachable(this,"material");
    }

	// Detail screens always use the pinned variant of the overrides style
	@Override protected int getDetailOverridesResId() {
		// Example: DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any
		// other id, including the pinned ones, is returned unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery46078_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

    @Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery46078_activity_title);
		if (savedInstanceState != null)
		{
			// Falls back to true if the key is missing; the key is written by onSaveInstanceState.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsShown = captionsEnabled;
		}
		adHelper = AdHelper.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; these two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperChangeReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current display density; at density 2.0 this gives 32
        // px, and the cast truncates any fraction.
        int defaultPageMargin = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(defaultPageMargin);

		pager.setAdapter(pagerAdapter);
		// Page callbacks push captionsShown to every page that scrolls into view, so pages created
		// later match the current toggle.
		pager.setOnPageChangeListener(this);
		// Jump to the photo index passed in the launching intent
		if (restoreIndexFromIntent)
		{
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// -1 means no index was passed; setCurrentItem with smooth scrolling off opens
			// directly on the requested photo without animating past earlier pages.
			int index = -1;
			if (bundle != null)
				index = bundle.getInt("index_position", -1);
			if (index != -1)
				pager.setCurrentItem(index, false);
		}
		// onDelayedAdLoad repeats this same call for the same layout and config.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

    @Override
    public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps a page position to a weak reference to its fragment. The caption toggle reads it to
		 * reach live fragments without keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final Fragment getItem(int position)
		{
			String photoFile, title, caption;
			// Return an instance of PhotoViewerFragment for this page
			Resources resources = getResources();
			if (resources != null)
			{
				// The three arrays are indexed in parallel, so position must be a valid index in
				// each of them.
				String[] files = resources.getStringArray(R.array.Gallery46078_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery46078_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery46078_photo_captions);
				if (files != null && titles != null && captions != null)
				{
					photoFile = files[position];
					title = titles[position];
					caption = captions[position];
					// Adds the same asset folder prefix as getPhotoPath, so the viewer, share and
					// wallpaper paths all point to the same asset.
					photoFile = "Gallery46078/gallery_391021_385992_46078/" + photoFile;

					// Passes the caption state current at creation, so a newly built page starts
					// in the right state.
					return PhotoViewerFragment.newInstance(photoFile, title, caption , captionsShown, adHelper);
				}
			}
			// Returned only when resources are unavailable or an array is missing.
			return null;
		}

		/* Drops the weak reference kept for this position. */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The map entry stays, but its cleared reference yields null, so the caption loop
			// skips that position.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
				ref.clear();
		}

		/* Keeps a weak reference to each fragment by its position. */
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already held for this position, or calls getItem
			// to build one; updatePhotoFragment relies on this to look fragments up.
			Object object = super.instantiateItem(container, position);
			if (object != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				// Drops any earlier reference for this position before storing the new one.
				if (ref != null)
					ref.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}

		@Override
		public final int getCount()
		{
			// Reads the resource array on every call; its length sets the page count and the
			// bounds used by updatePhotoFragment.
			return getResources().getStringArray(R.array.Gallery46078_photo_files).length;
		}
	}
    @Override public final void onPageScrollStateChanged(int state) {
    }

    @Override 
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    	// While dragging, both the page leaving view and the one entering it are updated; position
    	// + 1 past the last page is discarded by the bounds check.
    	updatePhotoFragment(position, captionsShown, false);
    	updatePhotoFragment(position + 1, captionsShown, false);
    }

    @Override public final void onPageSelected(int position) {
    	pager.currentView = null;
    	updatePhotoFragment(position, captionsShown, false);
    }

	private void updatePhotoFragment(int position, boolean captionsShown, boolean showHint)
	{
		// Example: with 10 photos, position 10 coming from onPageScrolled on the last page fails
		// the check and nothing is done.
		if (position >= 0 && position < pagerAdapter.getCount())
		{
			// Used as a lookup; if no fragment exists for this position yet, one is created.
			PhotoViewerFragment currentFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (currentFragment != null)
			{
				currentFragment.setCaptionVisible(captionsShown, showHint);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled)
		{
			// The share item is added in code rather than in the menu resource, and shows in the
			// toolbar with an icon when there is room.
			MenuItem shareMenu = menu.add(0,R.id.share,0,R.string.options_menu_share);
			if (shareMenu != null)
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        if (shareMenu != null) {
	            shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	            shareMenu.setIcon(R.drawable.ic_share_black_24dp);
	        }
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.captions:
			captionsShown = captionsShown ? false : true;
			int current = pager.getCurrentItem();
			// Only the visible page gets showHint true; other live pages below are updated without
			// the hint.
			updatePhotoFragment(current, captionsShown, true);
			// Walks every position; positions that were never created, or whose reference was
			// cleared or collected, give null and are skipped.
			for (int index = 0; index < pagerAdapter.getCount(); index++)
			{
				Fragment cached = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(index);
				if (ref != null)
					cached = ref.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (index != current && fragment != null)
				{
					fragment.setCaptionVisible(captionsShown, false);
				}
			}
			return true;
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			return true;
		case R.id.share:
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			startActivity(shareIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the first result is checked, since exactly one permission is requested; a denial
		// leaves the photo unchanged.
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
			    int position = pager.getCurrentItem();
			    setPhotoAsWallpaper(position);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Group ids tell the actions apart in onContextItemSelected (1 is wallpaper, 3 is share),
		// because every item id is 0.
		if (wallpaperSupported)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int current = pager.getCurrentItem();
		if (current != -1)
		{
			switch (item.getGroupId())
			{
			case 1:
				if (wallpaperSupported)
				{
					setAsWallpaper();
				}
				break;
			// Group 2 is consumed with no action.
			case 2:
				break;
			case 3:
				if (shareEnabled)
				{
					Intent shareIntent = createShareIntent(current);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void setAsWallpaper()
	{
		// When the permission is already granted, the rationale and request steps are skipped and
		// the current photo is set at once.
		int perm = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissionRequestCode = 2; // set the permission request code
		if (perm != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			boolean showMessage = ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (showMessage) {
				String message = getString(R.string.file_save_permission_request);
				// One listener serves both buttons; only the positive button goes on to the
				// permission request, and cancel just closes the dialog.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery46078_Content.this,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

			} else {
			// no explanation needed, request the permission directly
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					permissionRequestCode);
			}
		} else {
			// permission granted, set the current photo as wallpaper
			setPhotoAsWallpaper(pager.getCurrentItem());
		}
	}

	private Intent createShareIntent(int current)
	{
		Intent shareIntent = null;
		boolean success = true;
		// When sharing is disabled, no intent is built and the method returns null.
		if (shareEnabled)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			// Get local URL instead of absolute URL
			String photoFile = getPhotoPath(current);
			// An empty path means the position had no photo; the result is then null instead of an
			// intent with no stream.
			if (!"".equals(photoFile))
			{
				// The asset-relative path is appended to the provider's content URI, so the
				// receiving app reads the image through that provider rather than from a file.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + photoFile));
			}
			else
			{
				success = false;
			}
		}
		if (success && shareIntent != null)
		{
			// Wrapped in a chooser titled with share_using, so the user picks the target app each
			// time.
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		} else
		{
			shareIntent = null;
		}
		return shareIntent;
	}

	/** Sets the photo at the given position as wallpaper. */
	private void setPhotoAsWallpaper(int current) {
		if (!wallpaperSupported)
			return;
		// The direct streaming path is used only before Gingerbread and when
		// WallpaperSupport2.prefersChooser() is false; every other case uses the chooser path.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
			setPhotoAsWallpaperOld(current);
		} else if (wallpaperSupported) {
			setPhotoAsWallpaperNew(current);
		}
	}

	/**
	 * Copies the photo to the pictures folder and offers it through the
	 * system's "set as" chooser.
	 */
	private void setPhotoAsWallpaperNew(int current) {
		String photoFile, filePath;
		Intent intent;
		intent = new Intent(Intent.ACTION_ATTACH_DATA);
		photoFile = getPhotoPath(current);
		if ("".equals(photoFile))
			return;
		// The copy is named "wallpaper" with the original extension, in the public Pictures
		// folder.
		Uri content = savePhotoToPictures(current, true);
		filePath = content.getPath();
		File file = new File(filePath);
		String absolutePath = file.getAbsolutePath();
		// Looks for an existing MediaStore row whose DATA column equals the copy's absolute path,
		// and reuses its id to build a content URI.
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID },
				Media.DATA + "=? ",
				new String[] { absolutePath },
				null);
		Uri uri = null;
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
			uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		} else if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(Media.DATA, absolutePath);
			uri = getContentResolver().insert(
					Media.EXTERNAL_CONTENT_URI, values);
		}
		if (cursor != null)
			cursor.close();
		// If no row is found and none could be inserted, the method returns; a failed copy has
		// already told the user.
		if (uri == null)
			return;
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("mimeType", "image/*");
		// The grant flags let the app chosen in the chooser open the MediaStore URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent = Intent.createChooser(
				intent,
				getString(R.string.set_as_chooser_title));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		getActivityTitleForAnalytics();

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			// If no app can handle the chooser, the wallpaper is streamed directly unless
			// WallpaperSupport2.hasFallback() reports its own fallback, which is shown instead.
			if (!WallpaperSupport2.hasFallback()) {
				// Fall back to setting the wallpaper stream directly
				try {
					setPhotoAsWallpaperOld(current);
				} catch (NullPointerException e) {
					// ignored
				}
			} else {
				WallpaperSupport2.showFallback(this);
			}
		}
	}

	/** Sets the wallpaper directly from the photo's asset stream. */
	private void setPhotoAsWallpaperOld(int current) {
		String photoFile = getPhotoPath(current);
		if ("".equals(photoFile))
			return;
		try {
			// Set before setStream so that the WALLPAPER_CHANGED broadcast, which arrives
			// afterwards, finds the flag already set.
			wallpaperPending = true;
			InputStream stream = getResources().getAssets().open(photoFile);
			WallpaperManager manager = WallpaperManager.getInstance(this);
			try {
				manager.setStream(stream);
			} finally {
				// The finally block closes the asset stream whether setStream succeeds or throws.
				stream.close();
			}
			getActivityTitleForAnalytics();
		} catch (IOException exception) {
			wallpaperPending = false;
			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the content of an asset to a file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8 KB chunks until read returns -1, writing only the bytes actually read in
			// each pass.
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			int part = 0;
			while ((part = in.read(buffer)) != -1) { out.write(buffer, 0, part); }
		} catch (IOException e) { e.printStackTrace(); throw e; }
		finally { try { if (in != null) { in.close(); }
			if (out != null) { out.close(); }
		} catch (IOException e) { e.printStackTrace(); throw e; } }
	}

	/**
	 * Finds a unique file path by appending numbers.
	 */
	private static String uniqueFilePath(String dir, String name, String ext) {
		int count = 0;
		String uniqueName = name + ext;
		File check = new File(dir, uniqueName);
		while (check.exists()) {
			count++;
			uniqueName = name + count + ext;
			check = new File(dir, uniqueName);
		}
		return "file://" + dir + File.separator + uniqueName;
	}

	/**
	 * Copies this photo to Pictures/Tattoo and returns the file URI of the
	 * copy.
	 */
	private Uri savePhotoToPictures(int current, boolean forMediaStore) {
		Uri uri = null;
		File dest = null;
		String photoFile = getPhotoPath(current);
		if ("".equals(photoFile))
			return uri;
		uri = Uri.parse(photoFile);
		if (uri == null)
			return uri;
		// Determines name.
		String segment = uri.getLastPathSegment();
		String ext = segment.substring(segment.lastIndexOf("."));
		// For MediaStore the base name becomes "wallpaper" and the extension is kept, so
		// "beach.png" becomes wallpaper.png before numbering.
		if (forMediaStore) {
			if (segment == null || "".equals(segment)) {
				segment = "wallpaper";
				ext = ".jpg";
			} else {
				ext = segment.substring(segment.lastIndexOf("."));
				segment = "wallpaper";
			}
		} else {
			if (segment == null || "".equals(segment)) {
				segment = "image";
				ext = ".jpg";
			}
		}
		// Gets the file path.
		File dir;
		// From Froyo on, the public Pictures directory is used; older builds build the same
		// Pictures/Tattoo path under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					File.separator + "Tattoo");
		} else {
			dir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Pictures" + File.separator + "Tattoo");
		}
		// Creates the folder and any missing parents the first time.
		if (!dir.exists())
			dir.mkdirs();
		String path = dir.getAbsolutePath();
		if (path != null) {
			path = uniqueFilePath(path, segment, ext);
		}
		uri = path != null ? Uri.parse(path) : null;
		dest = uri != null ? new File(uri.getPath()) : null;
		// Copies it.
		if (dest != null) {
			AssetFileDescriptor src;
			try {
				src = getResources().getAssets().openFd(photoFile);
				copyAssetToFile(src, dest);
				// Asks the media scanner to index the copy, so galleries and the MediaStore query
				// can see it.
				Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
				sendBroadcast(intent);
			} catch (IOException ex) {
				ex.printStackTrace();
				// The partial copy is removed and the user is told that setting the wallpaper
				// failed.
				dest.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		return uri;
	}

	private String getPhotoPath(int index)
	{
		// Returns "" for an out-of-range index or an empty array entry; every caller treats "" as
		// no photo.
		String photoFile = "";
		String[] files = getResources().getStringArray(R.array.Gallery46078_photo_files);
		if (index >= 0 && index < files.length)
		{
			photoFile = files[index];
			if (!"".equals(photoFile))
			{
				photoFile = "Gallery46078/gallery_391021_385992_46078/" + photoFile;
			}
		}
		return photoFile;
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override protected void onPause() {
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
	
	/* Reports a successful wallpaper change started by this screen. */
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Without the pending flag, wallpaper changes made by other apps are ignored.
			if (wallpaperPending)
			{
				String message = context.getString(R.string.wallpaper_set_successfully);
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		/* save whether the captions are shown */
		if (bundle != null) {
			// Read back in both onCreate and onRestoreInstanceState.
			bundle.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /* restore the boolean */
		if (savedInstanceState != null) {
			// Assigned before super runs, so captionsShown is already restored when the superclass
			// restores the rest of the saved state.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
    }

}
