/*
 * Shows one gallery's photos full screen in a swipeable pager and lets the user share a photo, set
 * it as wallpaper or toggle captions. Page fragments are built by the inner pager adapter from
 * three parallel string arrays of file names, titles and captions, and the adapter keeps weak
 * references to them so a caption toggle can reach every live page. Share and wallpaper actions
 * come from both the options menu and a context menu. Wallpaper first passes through a
 * storage-permission request, then either streams the asset into the WallpaperManager or exports
 * it to a public pictures folder and offers an attach-data chooser. Caption visibility lives in a
 * field saved across recreation, and a receiver registered for the activity's lifetime toasts
 * after a wallpaper write this screen started.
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

public class Gallery46081_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static and shared by every instance; only isParentReachable consults it, passing the
     * "material" argument.
     */
    private static final AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    int currentIndex = -1;
    /**
     * When true, onCreate jumps the pager to the launching intent's "index_position" extra;
     * nothing in this class changes it.
     */
    private boolean handleIntentIndex = true;
    /**
     * Fixed once at construction; when false, the options menu drops the wallpaper entry, the
     * context menu never adds it, and applyWallpaperAt does nothing.
     */
    private boolean wallpaperSupported = !WallpaperSupport.isUnsupported();
    /**
     * Gates the share action in the options menu, the context menu and createShareIntent; nothing
     * here sets it to false.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or by the
     * receiver, so the success toast follows only writes this screen started; the chooser path
     * never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled, is overwritten from the saved "CaptionState" on recreation, is
     * flipped by the captions menu item, and is handed to every fragment getItem creates.
     */
    private boolean captionsVisible = captionsEnabled;
    private AdHelper adHelper = null;

    /**
     * Toasts once per pending write and then clears the flag, so later wallpaper changes made
     * elsewhere show nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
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
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    /**
     * Turns the two unpinned detail styles into their pinned counterparts and passes any other
     * style through, e.g. UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46081_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Only position callbacks affect captions, so scroll-state changes are ignored.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery46081_activity_title);

        // On recreation the saved flag wins, defaulting to true if the key is absent; a fresh
        // start uses captionsEnabled.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        // Obtained before the adapter is attached, so every fragment built by getItem receives it.
        adHelper = AdHelper.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver itself decides whether a
        // change deserves a toast.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current display density, e.g. 32 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  16, this.getResources().getDisplayMetrics());

        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // The activity itself gets page callbacks, so pages coming into view take on the current
        // captionsVisible.
        pager.setOnPageChangeListener(this);

        // Missing extras or an index of -1 leave the pager on its first page; false jumps without
        // a scroll animation.
        if (handleIntentIndex) {
            int indexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }
            if(indexPosition != -1) {
                pager.setCurrentItem(indexPosition, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same ad load is repeated in onDelayedAdLoad for the same layout.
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
     * Both are set in onCreate, and the menu and permission callbacks use them, so those callbacks
     * rely on onCreate having run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Builds an image/jpeg ACTION_SEND whose EXTRA_STREAM is the app's FileAssetProvider content
     * URI followed by the asset path, wrapped in a chooser. For position 0 with file "a.jpg" the
     * URI ends in "Gallery46081/gallery_391021_385992_46081/a.jpg". Returns null when sharing is
     * off or the position has no asset path.
     */
    private Intent createShareIntent(int currentItem) {

        Intent intent = null;
        if (shareEnabled) {

            if (shareEnabled) {

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(currentItem);
                if (assetPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + assetPath));
                } else {
                    intent = null;
                }

            } else {
                intent = null;
            }

        }

        if (intent != null) {
            return Intent.createChooser(intent, getString(R.string.share_using));
        } else {
            return null;
        }

    }

    /**
     * Prefixes the gallery's asset folder to the photo_files entry at the position; a negative or
     * too-large position or a blank entry gives "", which every caller treats as no photo. With
     * three entries, position 3 gives "".
     */
    private String getPhotoAssetPath(int position) {

        String photoAssetPath;

        String[] filePaths = getResources().getStringArray(R.array.Gallery46081_photo_files);
        if (position >= 0 && position < filePaths.length && !"".equals(filePaths[position])) {
            photoAssetPath = "Gallery46081/gallery_391021_385992_46081/" + filePaths[position];
        } else {
            photoAssetPath = "";
        }

        return photoAssetPath;

    }

    /**
     * Calls instantiateItem rather than getItem, so it updates the fragment the adapter already
     * holds (and records in fragmentRefs) instead of building a new one. Out-of-range indices are
     * ignored, so passing i+1 on the last page does nothing.
     */
    private void updateFragmentCaptions(int index, boolean visible, boolean animate) {
        if(index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if(fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int i, float v, int offsetPixels) {
        // During a drag both the page leaving and the page entering get the current visibility
        // without animation.
        updateFragmentCaptions(i, captionsVisible, false);
        updateFragmentCaptions(i+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        pager.currentView = null;
        updateFragmentCaptions(i, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu loses the captions and wallpaper entries when those features are off;
        // share is then added in code as an always-shown action with an icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

        case R.id.share: {
            // Shares whichever page the pager currently shows.
            startActivity(createShareIntent(pager.getCurrentItem()));
            result = true;
            break;
        }

        case R.id.set_as_wallpaper: {
            setAsWallpaper();

            result = true;
            break;
        }

        case R.id.captions:
            // XOR with true flips the flag.
            captionsVisible = captionsVisible ^ true;
            int itemToAnimate = pager.getCurrentItem();
            // Only the visible page animates; the loop below updates every other cached fragment
            // instantly, skipping positions whose weak reference is missing or already cleared.
            updateFragmentCaptions(itemToAnimate, captionsVisible, true);

            for(int i = 0; i < pagerAdapter.getCount(); i++) {
                PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) != null ? (PhotoViewerFragment) pagerAdapter.fragmentRefs.get(i).get() : null;
                if(i != itemToAnimate && fragment != null) {
                    fragment.setCaptionVisible(captionsVisible, false);
                }
            }

            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Set to 2 in setAsWallpaper; the dialog path requests with this field while the direct path
     * and onRequestPermissionsResult use the literal 2, so the values have to stay equal.
     */
    private int storagePermissionRequestCode;

    /**
     * Without write-storage permission it either shows a rationale dialog whose OK button requests
     * the permission or requests it at once; either way the wallpaper is applied later in
     * onRequestPermissionsResult. With the permission already granted it applies the current page
     * immediately.
     */
    private void setAsWallpaper() {
        storagePermissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") 
    			!= 
    			PackageManager.PERMISSION_GRANTED) {
    		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
    				"android.permission.WRITE_EXTERNAL_STORAGE")) {
    			String message = getString(R.string.file_save_permission_request);
    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    				@Override
    				public final void onClick(final DialogInterface dialog,
    						final int which) {
    					// The same listener serves Cancel, which requests nothing and leaves the
    					// wallpaper unchanged.
    					if (which == DialogInterface.BUTTON_POSITIVE) {
    						ActivityCompat.requestPermissions(
    								Gallery46081_Content.this,
    								new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
    								storagePermissionRequestCode);
    					}
    				}
    			};
    			new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
    					.setNegativeButton(android.R.string.cancel, listener).create().show();
    			return;
    		} else {
    			ActivityCompat.requestPermissions(this,
    					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
    		}
    		return;
    	} else {
    		applyWallpaperAt(pager.getCurrentItem());
    	}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only code 2 is handled here; a grant applies the page current when the callback arrives,
    	// and a denial or empty result ends silently.
    	switch (requestCode) {
    		case 2: {
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    				applyWallpaperAt(this.pager.getCurrentItem());
    			}
    			return; 
    		}
    		default: {
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    			return;
    		}
    	}
    }

    /*
     * PhotoPagerAdapter
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	 /**
    	  * Maps each position to a weak reference to the fragment last instantiated there.
    	  * instantiateItem fills it and destroyItem clears the reference without removing the key,
    	  * so the caption toggle reaches live fragments without keeping destroyed ones alive.
    	  */
    	 Map<Integer,WeakReference<Fragment>> fragmentRefs =
    			  new HashMap<Integer,WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {   
        	// The page count is the length of photo_files, re-read on every call.
        	return getResources().getStringArray(R.array.Gallery46081_photo_files).length;
        }

        /**
         * Indexes three parallel arrays with the same position, so titles and captions need at
         * least as many entries as photo_files. Returns null if resources or any array is null,
         * and the current captionsVisible is fixed into the fragment when it is created.
         */
        @Override
        public final Fragment getItem(int i) {

            Fragment frag = null;

            Resources resources = getResources();
            if (resources != null) {

            	String[] filenames = resources.getStringArray(R.array.Gallery46081_photo_files);
            	String[] titles = resources.getStringArray(R.array.Gallery46081_photo_titles);
            	String[] captions = resources.getStringArray(R.array.Gallery46081_photo_captions);

                if (filenames != null && titles != null && captions != null) {

                    String assetPath = "Gallery46081/gallery_391021_385992_46081/" + filenames[i];
                    String title = titles[i];
                    String caption = captions[i];

                    frag = PhotoViewerFragment.newInstance(assetPath, title, caption, captionsVisible, adHelper);
                }

            }

            return frag;
        }

        @Override
		public final void destroyItem(ViewGroup container, int position, Object object)  {
			super.destroyItem(container, position, object);
			// Clearing leaves the key in place; the caption loop then sees a null referent and
			// skips that position.
			WeakReference<Fragment> reference = fragmentRefs.get(position);
			if (reference != null) {
				reference.clear();
			}
		}
       
       @Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment it already holds or builds one through getItem;
			// the cast assumes every item is a PhotoViewerFragment.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = ((PhotoViewerFragment) object);
				WeakReference<Fragment> reference = fragmentRefs.get(position);
				if (reference != null) {
					reference.clear();
				}
				// Replacing the entry keeps the map pointing at the newest fragment for the
				// position.
				fragmentRefs.put(position,new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Entries are told apart by group id, 1 for wallpaper and 3 for share; every item id is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int groupId = item.getGroupId();

        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {

            switch (groupId) {

            // set as wallpaper:

            case 1:

                if (wallpaperSupported) {
                    setAsWallpaper();
                }

                return true;

            // Group 2 is consumed with no action, and this menu never adds an item in that group.
            case 2:
                return true;

            // share:

            case 3:

            	if (shareEnabled) {

                    Intent shareIntent = createShareIntent(currentItem);
                    // createShareIntent returns null when the current page has no asset path, so
                    // nothing is started then.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }

                }

                return true;

            default:

                return super.onContextItemSelected(item);

            }

        }
        
        return super.onContextItemSelected(item);
    }

    /**
     * Before Gingerbread, unless WallpaperSupport2.prefersChooser(), the asset is streamed
     * straight into the WallpaperManager. Otherwise the photo is exported to the public Pictures
     * folder, a MediaStore row is found or inserted for it, and an ACTION_ATTACH_DATA chooser is
     * offered. The parameter shadows the currentIndex field.
     */
    private void applyWallpaperAt(int currentIndex) {

        if (wallpaperSupported) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {

                String assetPath = getPhotoAssetPath(currentIndex);
                if (assetPath != "") {

                    try {
                        // Set before the write so the receiver's broadcast triggers the toast, and
                        // reset on failure so no success toast follows the failure toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The finally block closes the asset stream even when setStream
                            // throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }

            } else if (wallpaperSupported) {

                String assetPath = getPhotoAssetPath(currentIndex);
                if (assetPath != "") {

                    Uri photoUri = null;
                    Uri wallpaperUri = null;

                    // The copy lives in shared storage so the chosen app can read it through a
                    // MediaStore URI.
                    photoUri = exportPhotoUri(currentIndex, wallpaperSupported);

                    final String absolutePath = new File(photoUri.getPath()).getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (new File(photoUri.getPath()).exists()) {

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);

                        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (wallpaperUri != null) {

                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app is chosen read and write the
                        // MediaStore URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {

                            startActivity(chooser);

                        } catch (ActivityNotFoundException e) {

                            // no activity handles the chooser: fall back to setting the wallpaper directly
                            if (WallpaperSupport2.hasFallback()) {

                                WallpaperSupport2.showFallback(this);

                            } else {

                                try {

                                    // Repeats the direct-stream path of the pre-Gingerbread branch
                                    // when no activity can take the chooser and no fallback screen
                                    // exists.
                                    String assetPath2 = getPhotoAssetPath(currentIndex);
                                    if (assetPath2 != "") {

                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetPath2);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioException) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }

                                    }

                                } catch (NullPointerException npe) {

                                }

                            }

                        }

                    }

                }

            }

        }

    }

    private Uri exportPhotoUri(int whichImage, boolean isWallpaper) {

        String assetPath = getPhotoAssetPath(whichImage);

        if (assetPath == "") {
            return null;
        }

        Uri assetUri = Uri.parse(assetPath);
        if (assetUri != null) {

            String fullName = assetUri.getLastPathSegment();

            // The extension keeps its dot and starts at the last one, e.g. ".jpg" from "a.b.jpg".
            String extension = fullName.substring(fullName.lastIndexOf("."));
            String baseName = fullName;

            if (isWallpaper) {
                baseName = "wallpaper";
                if (fullName != null && !"".equals(fullName)) {
                    extension = fullName.substring(fullName.lastIndexOf("."));
                    baseName = "wallpaper";
                } else {
                    extension = ".jpg";
                }
            } else {
                if (fullName == null || "".equals(fullName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
            }

            File picturesFolder;
            // Froyo and later ask for the public Pictures directory; older builds assemble the
            // same path by hand, and both end in a "Tattoo" subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
            }
            else {
                picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
            }
            if (!picturesFolder.exists()) {
                // Creates any missing parent folders as well.
                picturesFolder.mkdirs();
            }
            String pictureDir = picturesFolder.getAbsolutePath();
            if (pictureDir != null) {

                final String outputName = uniqueFileName(pictureDir, baseName, extension);
                final Uri outputUri = (outputName != null ? Uri.parse(outputName) : null);
                final File outputFile = (outputUri != null ? new File(outputUri.getPath()) : null);
                if (outputFile != null) {

                    try {

                        copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
                        // The scan broadcast asks the media scanner to index the new file so it
                        // appears in galleries and in MediaStore queries.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outputUri);
                        sendBroadcast(intent);

                    } catch (IOException e) {

                        e.printStackTrace();
                        // The partial file is deleted so the existence check in applyWallpaperAt
                        // fails for it.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                    }

                }

                // The URI is returned even if the copy threw; a failed copy is deleted, and
                // applyWallpaperAt checks that the file exists before inserting a MediaStore row.
                return outputUri;

            }

        }

        return null;

    }

    private static String uniqueFileName(String pictureDir, String baseName, String extension) {

        String name = baseName + extension;
        File file = new File(pictureDir, name);

        int count = 0;

        while (file.exists()){
            count++;
            name = baseName + count + extension;
            file = new File(pictureDir, name);
        } 

        return "file://" + pictureDir + File.separator + name;

    }

    /**
     * Copies through an 8 KiB buffer, prints and rethrows any IOException, and closes both streams
     * in finally; the asset descriptor itself is not closed here.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile) throws IOException {

        InputStream is = null;
        OutputStream os = null;

        try {

            byte[] buffer = new byte[8192];
            int read;

            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));

            // read returns -1 at end of stream, and each write uses only the bytes just read, so a
            // short final chunk is copied exactly.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

        } catch (IOException e) {

            e.printStackTrace();
            throw e;

        } finally {

            try {

                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }

            } catch (IOException e) {

                e.printStackTrace();
                throw e;

            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (outState != null) {
            // Uses the same "CaptionState" key read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before calling super, with the same default of true used in onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
    	super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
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
