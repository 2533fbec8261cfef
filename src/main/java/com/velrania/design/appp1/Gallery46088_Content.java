/*
 * Shows a swipeable pager of photos bundled as assets, with a caption toggle, sharing and
 * set-as-wallpaper actions. Three parallel string-array resources (files, titles, captions) are
 * read by the same index: the adapter builds one viewer fragment per index, and the activity
 * pushes its shared captionsVisible flag to live fragments on scroll, page selection and toggle.
 * Setting a wallpaper first checks the external-storage permission. It then either streams the
 * asset straight into WallpaperManager, or copies it to the public pictures folder, looks it up or
 * registers it in the media store, and offers an attach-data chooser. A receiver for the
 * wallpaper-changed broadcast, registered in onCreate and removed in onDestroy, shows a success
 * toast when a direct set is pending.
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

public class Gallery46088_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * One helper shared by every instance of this activity; here it only answers isParentReachable
     * for the "material" theme key.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    /**
     * Share URIs are this content authority followed by the asset-relative path from getPhotoPath,
     * so the receiving app reads the image through that provider rather than from a file.
     */
    private static final String FILE_ASSET_SCHEME = "content://com.velrania.design.appp1.provider.FileAssetProvider/";
    private static final String IMAGE_WALLPAPER_MIMETYPE = "image/*";
    private static final String IMAGE_MIMETYPE = "image/jpeg";
    /**
     * Base names for copies written by prepareImageUri; uniqueFilePath appends a counter before
     * the extension when a name is taken.
     */
    private static final String IMAGE_WALLPAPER_FILENAME_NO_EXT = "wallpaper";
    private static final String IMAGE_FILENAME_NO_EXT = "image";
    private static final String IMAGE_DEFAULT_EXT = ".jpg";
    /**
     * Bundle key for captionsVisible, written in onSaveInstanceState and read in both onCreate and
     * onRestoreInstanceState.
     */
    private static final String CAPTION_STATE = "CaptionState";
    /**
     * Every context item uses item id 0 and differs only by group id, which is why
     * onContextItemSelected switches on getGroupId.
     */
    private static final int PHOTO_VIEWER_CONTEXT_ITEM_GRP_WALLPAPER_IID = 1;
    private static final int PHOTO_VIEWER_CONTEXT_ITEM_GRP_CAPTION_IID = 2;
    private static final int PHOTO_VIEWER_CONTEXT_ITEM_GRP_SHARE_IID = 3;
    private static final int PHOTO_VIEWER_CONTEXT_ITEM_IID = 0;
    /**
     * The same receiver instance must be passed to unregisterReceiver in onDestroy, so it is
     * created once per activity and kept final.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private boolean captionsEnabledByDefault;
    private AdHelper adHelper;
    /**
     * Current caption state for all pages; new fragments copy it in getItem and live ones receive
     * it through setCaptionVisible.
     */
    private boolean captionsVisible;
    private boolean shareEnabled;
    private int permissionRequestCode;
    private boolean wallpaperEnabled;
    /**
     * True from the start of a direct WallpaperManager set until the next wallpaper-changed
     * broadcast or an IOException; the receiver uses it to show a single success toast.
     */
    private boolean wallpaperSetPending;
    int selectedIndex;
    /**
     * Gates reading the "index_position" intent extra in onCreate; the constructor sets it to
     * true.
     */
    private boolean useIntentIndex;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Forces the pinned variant of the two unpinned detail styles and passes any other style
        // through, e.g. DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;

        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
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
        return getString(R.string.Gallery46088_activity_title);
    }

    /**
     * Wallpaper actions are disabled when WallpaperSupport reports no support; sharing and
     * captions start enabled, and adHelper stays null until onCreate.
     */
    public Gallery46088_Content() {
        this.selectedIndex = -1;
        this.useIntentIndex = true;
        boolean wallpaperUnsupported = WallpaperSupport.isUnsupported();
        this.wallpaperEnabled = !wallpaperUnsupported;
        this.shareEnabled = true;
        this.wallpaperSetPending = false;
        this.captionsEnabledByDefault = true;
        this.captionsVisible = this.captionsEnabledByDefault;
        this.adHelper = null;
    }

    /**
     * Serves one PhotoViewerFragment per entry of the photo files array; off-screen fragments are
     * destroyed by the state adapter, and fragmentRefs lets the activity reach the live ones
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Weak references to the fragments currently instantiated by the pager
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The count is read from resources on every call; the titles and captions arrays must
            // be at least this long because getItem indexes all three arrays with the same
            // position.
            return Gallery46088_Content.this.getResources().getStringArray(R.array.Gallery46088_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Stays null when resources or any of the three arrays are unavailable.
            PhotoViewerFragment ret = null;

            Resources resources = Gallery46088_Content.this.getResources();
            if (resources != null) {
                String[] photos = resources.getStringArray(R.array.Gallery46088_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery46088_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery46088_photo_captions);

                if (photos != null && titles != null && captions != null) {
                    // The same asset root is used in getPhotoPath; both must agree or sharing and
                    // wallpaper would point at a different file than the one shown.
                    String assetRoot = "Gallery46088/gallery_391021_385992_46088/";
                    // Caption visibility is captured at creation; later changes reach this
                    // fragment only through setCaptionVisible.
                    ret = PhotoViewerFragment.newInstance(assetRoot + photos[position], titles[position], captions[position], Gallery46088_Content.this.captionsVisible, Gallery46088_Content.this.adHelper);
                }
            }

            return ret;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry is kept but its reference is cleared, so the caption-toggle loop in
            // onOptionsItemSelected gets null for this position and skips it.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already added for this position or creates one
            // through getItem; updateFragment relies on this to fetch a page's fragment.
            Object ret = super.instantiateItem(container, position);

            if (ret != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) ret;
                // Any previous reference for this position is cleared and replaced, so the map
                // holds at most one live fragment per position.
                WeakReference<Fragment> oldWeakRef = fragmentRefs.get(position);
                if (oldWeakRef != null) {
                    oldWeakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return ret;
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery46088_activity_title);

        if (savedInstanceState != null) {
            // Falls back to captions shown when the saved bundle has no caption key.
            this.captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            this.captionsVisible = this.captionsEnabledByDefault;
        }
        // adHelper must be set before setAdapter, since every fragment receives it in getItem.
        this.adHelper = AdHelper.getInstance(this);
        // Registered before any wallpaper action can run, so the broadcast triggered by a direct
        // set is caught; onDestroy removes it.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // Converts a 16 dp page gap to pixels, e.g. 32 px on a screen with density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(margin);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // A caller can open a given page by passing "index_position"; -1 stands for absent, and
        // smoothScroll false jumps straight to that page.
        if (this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }
        // Loads the content-area ad; onDelayedAdLoad repeats the same call for deferred loading.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent whose stream is the provider URI for the
     * page's asset, e.g. entry "a.jpg" gives FILE_ASSET_SCHEME + the asset root + "a.jpg"; returns
     * null when sharing is off or getPhotoPath finds no file.
     */
    private Intent createShareIntent(int position) {
        Intent ret = null;
        if (shareEnabled) {
            if (this.shareEnabled) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is always JPEG, whatever the asset's extension.
                intent.setType(IMAGE_MIMETYPE);

                String photo = getPhotoPath(position);
                if (photo != "") {
                    Uri uri = Uri.parse(FILE_ASSET_SCHEME + photo);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    intent = null;
                }

                ret = intent;
                if (ret != null) {
                    ret = Intent.createChooser(ret, getString(R.string.share_using));
                }
            }
        }
        return ret;
    }

    /**
     * Returns the asset-relative path for a position, or "" when the position is out of range or
     * the array entry is empty, e.g. position 3 in a three-entry array gives "".
     */
    private String getPhotoPath(int position) {
        String ret = "";
        String[] photos = getResources().getStringArray(R.array.Gallery46088_photo_files);
        if (position >= 0 && position < photos.length && !"".equals(photos[position])) {
            String assetRoot = "Gallery46088/gallery_391021_385992_46088/";
            ret = assetRoot + photos[position];
        }
        return ret;
    }

    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        // Out-of-range positions are ignored, which covers position + 1 past the last page in
        // onPageScrolled.
        if (position < 0 || position >= this.pagerAdapter.getCount()) {
            return;
        }

        // Fetches the page's fragment through the adapter, which also records it in fragmentRefs.
        PhotoViewerFragment newFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
        if (newFragment != null) {
            newFragment.setCaptionVisible(captionsVisible, animate);
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While a drag is in progress both the current page and the next one are visible, so both
        // get the current caption state without animation.
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        // Applies the caption state to the newly selected page.
        updateFragment(position, this.captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Menu entries for features switched off are removed from the inflated menu, so no handler
        // is reached for them.
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            // The share item is added in code with R.id.share so onOptionsItemSelected can match
            // it, and is always shown as an action-bar icon.
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                // Only the visible page animates the change; every other live fragment is updated
                // instantly in the loop below.
                this.captionsVisible = !this.captionsVisible;

                int selectedPosition = this.pager.getCurrentItem();
                updateFragment(selectedPosition, this.captionsVisible, true);

                // Walks every position and updates only fragments still held by fragmentRefs;
                // destroyed pages pick up the new state from captionsVisible when getItem rebuilds
                // them.
                for (int n = 0; n < this.pagerAdapter.getCount(); ++n) {
                    Fragment cached = null;
                    WeakReference<Fragment> weakRef = this.pagerAdapter.fragmentRefs.get(n);
                    if (weakRef != null) {
                        cached = weakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (n != selectedPosition && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();

                return true;
            case R.id.share:
                // Shares whichever page the pager currently shows.
                Intent intent = createShareIntent(pager.getCurrentItem());

                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            default:
        }

        // Any item not handled above, such as home navigation, falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the external-storage permission first. If it is granted, the wallpaper is applied at
     * once; otherwise a rationale dialog or a direct request is shown, and the result arrives in
     * onRequestPermissionsResult under code 2.
     */
    private void setAsWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(com.velrania.design.appp1.R.string.file_save_permission_request);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the OK button requests the permission; cancel just dismisses the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery46088_Content.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Gallery46088_Content.this.permissionRequestCode);
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2); // 2 is set wallpaper

            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2: {

                // An empty result array, as when the request is interrupted, or a denial leaves
                // the wallpaper unchanged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are added only for enabled features; their group ids decide the action in
        // onContextItemSelected.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(PHOTO_VIEWER_CONTEXT_ITEM_GRP_WALLPAPER_IID, PHOTO_VIEWER_CONTEXT_ITEM_IID, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(PHOTO_VIEWER_CONTEXT_ITEM_GRP_SHARE_IID, PHOTO_VIEWER_CONTEXT_ITEM_IID, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The target photo is the pager's current page, not anything carried by the menu item.
        int position = this.pager.getCurrentItem();
        if (position != -1) {

            switch (item.getGroupId()) {
                case PHOTO_VIEWER_CONTEXT_ITEM_GRP_WALLPAPER_IID:
                    if (this.wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    return true;
                // The caption group consumes the event without acting; onCreateContextMenu never
                // adds an item in this group.
                case PHOTO_VIEWER_CONTEXT_ITEM_GRP_CAPTION_IID:
                    return true;
                case PHOTO_VIEWER_CONTEXT_ITEM_GRP_SHARE_IID:
                    if (this.shareEnabled) {
                        Intent intent = createShareIntent(position);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Chooses between setting the wallpaper directly from the asset stream and handing a copied
     * file to another app through an attach-data chooser. The direct path is taken only below
     * Gingerbread when WallpaperSupport2 does not prefer the chooser.
     */
    private void applyWallpaper(int position) {
        if (!this.wallpaperEnabled) {
            return;
        }

        boolean useStockWallpaperBehaviour = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            useStockWallpaperBehaviour = true;

            if (WallpaperSupport2.prefersChooser()) {
                useStockWallpaperBehaviour = false;
            }
        }
        if (useStockWallpaperBehaviour) {
            String photo = getPhotoPath(position);
            if (photo != "") {
                try {
                    // Set before the stream is written, so the wallpaper-changed broadcast it
                    // triggers finds it true and shows the success toast; reset on failure so no
                    // toast appears later.
                    this.wallpaperSetPending = true;
                    InputStream istr = getResources().getAssets().open(photo);
                    WallpaperManager wmManager = WallpaperManager.getInstance(this);
                    try {
                        wmManager.setStream(istr);
                    } finally {
                        // The asset stream is closed even when setStream throws.
                        istr.close();
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (this.wallpaperEnabled) {
            String wallpaperPath = getPhotoPath(position);
            if (wallpaperPath != "") {
                // forWallpaper is true here, so the copy is named "wallpaper" plus a number if needed.
                Uri wallpaperFileURI = prepareImageUri(position, this.wallpaperEnabled);

                File wallpaperFile = new File(wallpaperFileURI.getPath());
                String wallpaperFilePath = wallpaperFile.getAbsolutePath();

                Uri uri = null;

                // Look up the copied file in the media store, registering it if it is missing
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ", new String[]{wallpaperFilePath}, null);
                // An existing row yields a content URI from its id, e.g. id 57 gives the external
                // images URI plus "/57". If no row exists but the file does, a row is inserted; if
                // neither, uri stays null and nothing is launched.
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (wallpaperFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The cursor is closed whichever branch produced the URI.
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, IMAGE_WALLPAPER_MIMETYPE);
                    intent.putExtra("mimeType", IMAGE_WALLPAPER_MIMETYPE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    // Starts the chooser in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);

                    } catch (ActivityNotFoundException e) {

                        // No app handled the chooser. Without a WallpaperSupport2 fallback, the
                        // asset is set directly exactly as on the stock path; otherwise the
                        // fallback UI is shown.
                        if (!WallpaperSupport2.hasFallback()) {
                            try {

                                if (wallpaperPath != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        InputStream istr = getResources().getAssets().open(wallpaperPath);
                                        WallpaperManager wmManager = WallpaperManager.getInstance(this);
                                        try {
                                            wmManager.setStream(istr);
                                        } finally {
                                            istr.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {

                            }
                        } else {
                            WallpaperSupport2.showFallback(this);
                        }
                    }
                }
            }
        }
    }

    private Uri prepareImageUri(int position, boolean forWallpaper) {
        Uri ret = null;

        String photo = getPhotoPath(position);
        if (photo != "") {
            Uri fileAssetUri = Uri.parse(photo);
            if (fileAssetUri != null) {
                String filename = fileAssetUri.getLastPathSegment();

                // The extension is taken from the last dot and keeps the dot, e.g. ".png".
                String ext = filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = IMAGE_WALLPAPER_FILENAME_NO_EXT;
                    } else {
                        filename = IMAGE_WALLPAPER_FILENAME_NO_EXT;
                        ext = IMAGE_DEFAULT_EXT;
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = IMAGE_FILENAME_NO_EXT;
                        ext = IMAGE_DEFAULT_EXT;
                    }
                }

                File mediaStorageDir = null;

                // From Froyo on, the platform supplies the public pictures directory; earlier
                // versions build the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
                }

                // The folder and any missing parents are created on first use.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                String outputDir = mediaStorageDir.getAbsolutePath();
                String outputPath = null;
                if (outputDir != null) {
                    // Picks a name not already taken in the folder, so earlier copies are never
                    // overwritten.
                    outputPath = uniqueFilePath(outputDir, filename, ext);
                }
                File outputFile = null;
                if (outputPath != null) {
                    Uri imageURI = Uri.parse(outputPath);
                    if (imageURI != null) {
                        outputFile = new File(imageURI.getPath());
                        ret = imageURI;
                    }
                }

                if (outputFile != null) {

                    try {
                        // openFd needs the asset to be stored uncompressed in the package. On an
                        // IOException the copy is deleted and the user told; ret is returned
                        // either way.
                        AssetFileDescriptor asset = this.getResources().getAssets().openFd(photo);

                        // A partly written file is deleted in the catch block below if the copy
                        // fails.
                        copyAsset(asset, outputFile);

                        // Asks for a media scan of the new file; applyWallpaper does not wait for
                        // it and inserts a media-store row itself when its query finds none.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret);
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return ret;
    }

    private static String uniqueFilePath(String dir, String name, String ext) {
        String file = name + ext;
        File newfile = new File(dir, file);
        int n = 0;
        while (newfile.exists()) {
            file = name + (++n) + ext;
            newfile = new File(dir, file);
        }
        return "file://" + dir + File.separator + file;
    }

    /**
     * Copies the descriptor's bytes to the target in 8 KB chunks until read returns -1. Both
     * streams are closed in the finally block, and any IOException is logged and rethrown so
     * prepareImageUri can delete the file.
     */
    private static void copyAsset(AssetFileDescriptor src, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            while (true) {
                int len = in.read(buffer);

                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        if (outBundle != null) {
            // Saved so a recreated activity restores the same caption state.
            outBundle.putBoolean(CAPTION_STATE, this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default as in onCreate, so both restore paths agree on the caption
            // state.
            this.captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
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

    /**
     * Reacts to the system wallpaper-changed broadcast registered in onCreate.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the direct WallpaperManager path sets the pending flag, so wallpapers set
            // through the chooser produce no toast here; the flag is cleared so one set gives at
            // most one toast.
            if (Gallery46088_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery46088_Content.this.wallpaperSetPending = false;
            }
        }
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
    public void onBackPressed() {
        super.onBackPressed();
    }

}
