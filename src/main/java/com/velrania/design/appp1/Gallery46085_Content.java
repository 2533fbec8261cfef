/*
 * Shows a swipeable full-screen photo gallery whose image files, titles and captions come from
 * parallel string-array resources, with the images read from a fixed asset folder. onCreate
 * registers a wallpaper-changed receiver, builds the pager adapter and opens the page named by the
 * "index_position" extra. Page-change callbacks and the captions menu item push the shared
 * captionsVisible flag into the PhotoViewerFragment pages. Share wraps a content URI for the asset
 * in a chooser. Set-as-wallpaper checks the storage write permission, then either streams the
 * asset to WallpaperManager or copies it into the public Pictures folder, finds or inserts a
 * MediaStore row and offers an attach-data chooser; wallpaperPending links a direct set to the
 * success toast shown by the receiver.
 */
package com.velrania.design.appp1;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery46085_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    private static final ThemeHelper themeHelper = new ThemeHelper();
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the index passed in the launching intent instead of
     * page 0.
     */
    private boolean useIndexExtra = true;
    /**
     * Computed once when the activity is constructed; false removes the wallpaper menu and context
     * items and makes setWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    /**
     * Gives the caption state for a fresh launch, and when false the captions toggle is removed
     * from the options menu.
     */
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * activity instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before the asset is streamed to WallpaperManager and cleared by the receiver or by
     * a failed stream, so the success toast follows only a wallpaper this activity set.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 before any request so the rationale dialog asks with the same code that
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * Caption state shared by every page: new fragments are created with it, and the toggle and
     * page callbacks push it into existing ones.
     */
    private boolean captionsVisible = captionsDefault;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private AdHelper adHelper = null;

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, with or without background
        // image; any other style id from the base class passes through unchanged.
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
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46085_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery46085_activity_title);

        // Saved state takes precedence over captionsDefault; a bundle without the "CaptionState"
        // key falls back to visible.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        adHelper = AdHelper.getInstance(this);

        // Registering here pairs with the unregister in onDestroy; a second registration without
        // it would throw nothing but would leak a receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 pixels.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // The activity listens to its own pager so caption visibility is reapplied as pages scroll
        // and are selected.
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int imageIndex = -1;
            // Missing extras or a missing key leave -1, and the pager then stays on its default
            // first page.
            if (extras != null) imageIndex = extras.getInt("index_position", -1);

            if (imageIndex != -1) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(imageIndex, false);
            }
        }
	// onDelayedAdLoad repeats this same call into the same layout.
	AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad () {
        super.onDelayedAdLoad ();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Returns a chooser around an ACTION_SEND intent typed image/jpeg, or null when sharing is off
     * or the position has no photo path.
     */
    private Intent createShareIntent(int position) {
	Intent shareIntent = null;
	if (shareEnabled) {
            if (shareEnabled) {
	    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            	shareIntent.setType("image/jpeg");
            	String photoPath = getPhotoPath(position);
            	if (photoPath != "") {
                	// The URI path is the relative asset path, so a files-array entry "a.jpg"
                	// becomes the provider authority followed by
                	// "Gallery46085/gallery_391021_385992_46085/a.jpg".
                	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + photoPath));
		} else {
			shareIntent = null;
		}
            }
	}
	if (shareIntent != null) {
            String title = getString(R.string.share_using);
            // Create intent to show chooser
            return Intent.createChooser(shareIntent, title);
	}
	return shareIntent;
    }

    /**
     * Returns the asset-relative path for a page, or "" when the position is outside the files
     * array or its entry is empty; callers treat "" as no photo.
     */
    private String getPhotoPath(int position)
    {
        String photoPath = "";

        final String[] photos = getResources().getStringArray(R.array.Gallery46085_photo_files);
        if (position >= 0 && position < photos.length) {
            if (!"".equals(photos[position])) {
                photoPath = "Gallery46085" + File.separator + "gallery_391021_385992_46085" + File.separator + photos[position];
	    }
        }
        return photoPath;
    }

    /**
     * instantiateItem hands back the fragment already created for the position or builds one
     * through getItem, and it also refreshes the weak reference kept for that position.
     */
    private void applyFragmentCaption(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        applyFragmentCaption(position, captionsVisible, false);
        applyFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
	this.pager.currentView = null;
        applyFragmentCaption(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Page count is the length of the files array, and getItem indexes the titles and captions
     * arrays with the same position, so they need at least as many entries or an
     * ArrayIndexOutOfBoundsException follows.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references per position let the captions toggle reach live pages without holding
         * destroyed fragments; a cleared entry keeps its key, so lookups must handle a null
         * referent.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The array is read from resources on every call rather than cached.
            return getResources().getStringArray(R.array.Gallery46085_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment f = null;
            final Resources res = getResources();
            if (res != null) {
                final String[] images = res.getStringArray(R.array.Gallery46085_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery46085_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery46085_photo_captions);
                //If something goes wrong creating the array refs, fragment will be null
                if (images != null && titles != null && captions != null) {
		    // Each new fragment starts with the activity's current caption state and ad
		    // helper.
		    f = PhotoViewerFragment.newInstance("Gallery46085" + File.separator + "gallery_391021_385992_46085" + File.separator + images[position], titles[position], captions[position], captionsVisible, adHelper);
		}
            }
            // Stays null only when the resources or one of the arrays cannot be obtained.
            return f;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference lets the captions loop in onOptionsItemSelected skip this
            // position once its fragment is gone.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Each call replaces the reference stored for the position, which also happens on
            // every applyFragmentCaption call, so the map tracks the latest fragment object.
            Object fragObject = super.instantiateItem(container, position);
            if (fragObject != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) fragObject;
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return fragObject;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Items from the inflated menu are removed rather than hidden when the matching feature is
        // turned off.
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
	}

	if (shareEnabled) {
        	// The share item is added in code after inflation, always shown as an action with the
        	// share icon.
        	final MenuItem shareActionItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            	if (shareActionItem != null) {
                	shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (shareActionItem != null) {
				shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
			}
            	}
	}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // The flag is flipped first so both the animated update below and fragments
                // created later see the new state.
                captionsVisible = !captionsVisible;

                //Immediately apply changes to the current fragment
                final int currentIndex = pager.getCurrentItem();
                applyFragmentCaption(currentIndex, captionsVisible, true);

                //Lazily apply changes to other active fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(i);
                    Fragment fragmentCandidate = null;
                    if (wr != null) {
                        fragmentCandidate = wr.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragmentCandidate;
                    if (i != currentIndex && f != null) {
                        f.setCaptionVisible(captionsVisible, false);
                    }
                }
                result = true;
                break;
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                result = true;
                break;
	    case R.id.share:
		// Shares whichever page is showing when the item is tapped.
		Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
		startActivity(shareIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Takes one of three paths: with the permission already granted it sets the wallpaper at once;
     * when a rationale is due it shows a dialog whose OK button requests the permission; otherwise
     * it requests directly. Cancel in the dialog does nothing, and the request result comes back
     * in onRequestPermissionsResult under code 2.
     */
    private void requestWallpaperPermission()
    {
	this.permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) 
	{
	    // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
	    {
                // Show a dialog and request the permission after the user confirms it
		String dialogMessage = getString(R.string.file_save_permission_request);

		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
				ActivityCompat.requestPermissions(Gallery46085_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        }
                    };

		new android.support.v7.app.AlertDialog.Builder(this).setMessage(dialogMessage).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();

	    } 
	    else
	    {
		// No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }	
	} 
	else 
	{
	    // Permission has already been granted
	    setWallpaper(pager.getCurrentItem());
	}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
	// The wallpaper is set for the page current when the result arrives, which may differ from the
	// page when the request was made; a denial is ignored without a message.
	switch (requestCode) 
	{
            case 2:
	    	{
            	    // If request is cancelled, the result arrays are empty.
            	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            	    {
	    	    	setWallpaper(pager.getCurrentItem());
	    	    }
	    	    break;
		}
        	default:
 	   	{
	  	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    	}
    	}
    }

    /**
     * Items are told apart by group id: 1 is wallpaper and 3 is share, while every item id is 0,
     * so onContextItemSelected dispatches on the group alone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
	if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // Acts on the page currently showing in the pager.
        int itemPosition = pager.getCurrentItem();

        if (itemPosition != -1)
        {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    result = true;
                    break;
		case 2:
		    result = true;
		    break;
		case 3:
		    if (shareEnabled) {
			Intent intent = createShareIntent(itemPosition);
			// A null intent, meaning the page has no photo path, is skipped rather than started.
			if (intent != null) {
				startActivity(intent);
			}
                    }
                    result = true;
                    break;
                default:
                {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Chooses between two routes: streaming the asset straight to WallpaperManager, or copying it
     * to shared storage and handing it to another app through an attach-data chooser.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // The direct route runs only below Gingerbread and only when WallpaperSupport2 does
            // not prefer the chooser; every other case takes the copy-and-chooser route.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before streaming so the wallpaper-changed broadcast that follows
                        // shows the success toast; on IOException it is reset and a failure toast
                        // shown instead.
                        wallpaperPending = true;
                        InputStream assetStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wSetter = WallpaperManager.getInstance(this);
                        try {
                            wSetter.setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException exp) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
		if (photoPath != "") {
	                // createPhotoUri copies the asset into the public Pictures folder and returns
	                // a file URI; if the copy failed the URI points at a file that does not exist.
	                Uri photoUri = createPhotoUri(position, wallpaperEnabled);

	                File photoFile = new File(photoUri.getPath());
	                // MediaStore rows are matched on their DATA column, which holds the absolute
	                // file path.
	                String absPath = photoFile.getAbsolutePath();
	                Uri contentUri = null;
	                ContentResolver resolver = getContentResolver();
	                Cursor cursor = resolver.query(
	                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                        new String[] { MediaStore.Images.Media._ID },
	                        MediaStore.Images.Media.DATA + "=? ",
	                        new String[] {absPath},
	                        null);
	                // An existing row is reused with a content URI ending in its _ID; otherwise a
	                // row holding only DATA is inserted if the copy exists; with neither,
	                // contentUri stays null and nothing is launched.
	                if (cursor != null && cursor.moveToFirst()) {
	                    int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
	                    int id = cursor.getInt(idColumn);
	                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	                } else if (photoFile.exists()) {
	                    ContentValues values = new ContentValues();
	                    values.put(MediaStore.Images.Media.DATA, absPath);
	                    contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                }
	                // The cursor is closed whichever branch ran, including when it returned no
	                // rows.
	                if (cursor != null) {
	                    cursor.close();
	                }
	                if (contentUri != null) {
	                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
	                    attachIntent.setDataAndType(contentUri, "image/*");
	                    attachIntent.putExtra("mimeType", "image/*");
	                    // The read and write grants let the app picked in the chooser open the
	                    // MediaStore image through this URI.
	                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
	                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
	                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    getActivityTitleForAnalytics();
	                    // When no activity can handle the chooser, a WallpaperSupport2 fallback is
	                    // shown if one exists; otherwise the asset is streamed to WallpaperManager
	                    // as in the direct route.
	                    try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException exception) {
                                if (WallpaperSupport2.hasFallback()) {
                                    WallpaperSupport2.showFallback(this);
				    return;
                                }
                                try
                                {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream assetStream = getResources().getAssets().open(photoPath);
                                            WallpaperManager wSetter = WallpaperManager.getInstance(this);
                                            try {
                                                wSetter.setStream(assetStream);
                                            } finally {
                                                assetStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException exp) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
			    	    return;
                                }
                            }
			}
                    }
                }
            }
        }

    private Uri createPhotoUri(int position, boolean forWallpaper) {
        String path = getPhotoPath(position);
        if (path != "") {
            Uri requested = Uri.parse(path);
            if (requested != null) {
                String filename = requested.getLastPathSegment();
                // The extension keeps its leading dot, taken from the last dot of the file name.
                String extension = filename.substring(filename.lastIndexOf("."));
                String prefix = filename;

                if (forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        extension = ".jpg";
                        prefix = "wallpaper";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        prefix = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        extension = ".jpg";
                        prefix = "image";
                    }
                }

                File outputDirectory;
                // From Froyo on, the public Pictures directory comes from the platform; older
                // builds form the same folder by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
                }
                if (!outputDirectory.exists()) {
                    outputDirectory.mkdirs();
                }

                String outputDirectoryPath = outputDirectory.getAbsolutePath();
                String outputPath = null;
                if (outputDirectoryPath != null) {
                    // Picks a name in the folder that is not yet taken, so an earlier copy is
                    // never overwritten.
                    outputPath = uniqueFileUri(outputDirectoryPath, prefix, extension);
                }
                Uri photoUri = null;
                File photoFile = null;
                if (outputPath != null) {
                    photoUri = Uri.parse(outputPath);
		    if (photoUri != null) {
                    	photoFile = new File(photoUri.getPath());
		    }
	        }
                if (photoFile != null) {
                    try {
                        // openFd only works on assets stored uncompressed, and it throws an
                        // IOException otherwise. That exception is caught here, the failed copy
                        // deleted and the URI still returned, so callers must check that the file
                        // exists.
                        copyAssetToFile(getResources().getAssets().openFd(path), photoFile);
                        // Asks the media scanner to index the new file so it can appear in
                        // MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is deleted, but the URI is still returned below.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return photoUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String baseDir, String filenamePrefix, String filenameExtension) {
        File outputFile;
        StringBuilder filename = new StringBuilder();
        filename.append(filenamePrefix);
        filename.append(filenameExtension);
        outputFile = new File(baseDir, filename.toString());
        for (int count = 1; outputFile.exists(); count++) {
            filename.setLength(0);
            filename.append(filenamePrefix);
            filename.append(count);
            filename.append(filenameExtension);
            outputFile = new File(baseDir, filename.toString());
        }
        return "file://" + baseDir + File.separator + filename.toString();
    }

    /**
     * Copies the whole asset through an 8 KB buffer, logs and rethrows any read or write failure,
     * and closes the input then the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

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
                    // Closing the buffered output flushes its last bytes, so an IOException here,
                    // rethrown below, can mean the file is incomplete.
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the toast appears only when
     * wallpaperPending shows this activity streamed the image; the chooser route never sets the
     * flag and gets no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and reapplies the saved caption state before the base class restores
        // views.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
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
