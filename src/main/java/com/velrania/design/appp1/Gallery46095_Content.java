package com.velrania.design.appp1;

import android.Manifest;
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.velrania.design.appp1.ads.AdConfig;

/**
 * This activity displays a set of photos in a ViewPager. The user can swipe back and forth to see previous and next photos.
 * A photo can be shared or set as the wallpaper, and its caption can be shown or hidden.
 */
public class Gallery46095_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    // CONFIGURATION SETTINGS //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Open the photo at the position passed in the launching intent.
     */
    private boolean restorePosition = true;

    /**
     * True if the 'Set as Wallpaper' action is offered.
     */
    private boolean wallpaperSupported = !WallpaperSupport.isUnsupported();

    /**
     * True if a 'share' action menu should be displayed for photos.
     */
    private boolean shareEnabled = true;

    /**
     * True of captions should be supported and are shown by default.
     */
    private boolean captionsEnabled = true;

    /**
     * Or default the captions are shown but this value could be changed to not show them.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Display the photos in a ViewPager.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    // INSTANCE MEMBERS ////////////////////////////////////////////////////////////////////////////////////////////////
    private int permissionRequestCode;
    /**
     * Obtained in onCreate and handed to every PhotoViewerFragment the adapter creates, so it is
     * null only before onCreate runs.
     */
    private AdHelper adHelper = null;
    int selectedIndex = -1;

    /**
     * Helper used to decide whether the parent activity is reachable.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts. Any other style id
        // is returned exactly as the superclass chose it.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46095_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * This Activity version is called when the activity is created.
     * @param savedInstanceState bundle for saved instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery46095_activity_title);

        // A recreated activity keeps the user's last caption toggle, and a missing key counts as
        // visible. A fresh launch starts from the configured default.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // The shared ad helper handed to each page.
        adHelper = AdHelper.getInstance(this);

        // Register a broadcast receiver so that we can display a message to the user when our wallpaper has successfully
        // changed.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // wallpaperReceiver is a field initialised at declaration, so it already exists here. It
        // stays registered until onDestroy, where it must be unregistered exactly once.
        registerReceiver(wallpaperReceiver, filter);

        // Display a series of different photos in a horizontally scrolling list.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Override the page margins from the default 0dp to 16dp.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 16dp to pixels for the current density, and the cast truncates. At density 2.0
        // this gives 32px, and at 1.33 it gives 21.28, stored as 21.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        viewPager.setPageMargin(pageMarginPx);
        // The adapter must be attached before setCurrentItem below, because ViewPager ignores a
        // current item while it has no adapter.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                // -1 is both the default and the "no position" marker. A position past the end is
                // clamped by ViewPager to the last page.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same content placement is loaded again in onDelayedAdLoad, into the same layout.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Build the intent for sharing a photo (Share)
     * @param index of the currently displayed photo
     * @return an intent for sharing the photo
     */
    private Intent createShareIntent(int index) {
        // Returns null when sharing is off or the index has no photo. Otherwise the result is
        // already wrapped in a chooser.
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String path = getPhotoAssetPath(index);
                if (path != "") {
                    // The stream is served through the app's FileAssetProvider, using the same
                    // assets-relative path, so no copy on external storage is needed for sharing.
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path));
                } else {
                    shareIntent = null;
                }
            }
        }
        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Get the asset path for the specified photo.
     * @param index of the currently displayed photo
     * @return the full relative path to the photo
     */
    private String getPhotoAssetPath(int index) {
        String path = "";
        // Any index outside the array gives "", which every caller treats as "no photo".
        String[] imageFiles = getResources().getStringArray(R.array.Gallery46095_photo_files);
        // For index 0 this builds "Gallery46095/gallery_391021_385992_46095/" followed by the
        // first entry of the photo files array.
        if (index >= 0 && index < imageFiles.length && !"".equals(imageFiles[index])) {
            // Paths relative to assets folder.
            path = "Gallery46095" + "/" + "gallery_391021_385992_46095" + "/" + imageFiles[index];
        }
        return path;
    }

    /**
     * Display or hide caption for a fragment.
     * @param position of page
     * @param visible true if the caption should be displayed
     * @param animate true if the caption should fade in or out
     */
    private void showFragmentCaptions(int position, boolean visible, boolean animate) {
        // The bounds check lets the scroll callback pass position + 1 on the last page without
        // effect. instantiateItem also records the fragment in fragmentRefs through the override
        // below.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * This method is called as a page is scrolled. The caption state is applied to the page and the next one.
     * @param position offset between pages
     * @param positionOffset offset within a page
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While dragging, the page at position and the one to its right can both be on screen, so
        // both get the current caption state, without a fade.
        showFragmentCaptions(position, captionsVisible, false);
        showFragmentCaptions(position+1, captionsVisible, false);
    }

    /**
     * When a new page is selected we apply the current caption state to it.
     * @param position of the new selected page
     */
    @Override
    public final void onPageSelected(int position) {
        viewPager.currentView = null;
        // The newly selected page takes the current caption state without animation.
        showFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Create the options menu with the caption, wallpaper and share actions.
     * @param menu to be inflated
     * @return true if the menu has been created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource, and it is always
            // shown in the toolbar with its icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Respond to options menu item selection.
     * @param item that was selected
     * @return true if the event was handled here and shouldn't propagate further
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            case R.id.captions:
                // Hide or display the captions for all pages.
                captionsVisible = !captionsVisible;
                // Only the current page fades. Other live pages switch instantly, and pages
                // already destroyed pick the state up from captionsVisible when getItem recreates
                // them.
                int position = viewPager.getCurrentItem();
                showFragmentCaptions(position, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Entries hold weak references, so a page that has been destroyed or collected
                    // yields null and is skipped.
                    WeakReference<Fragment> fragmentWeak = pagerAdapter.fragmentRefs.get(i);
                    Fragment f = (fragmentWeak != null ? fragmentWeak.get() : null);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) f;
                    if (i != position && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handle the user generated 'Set as Wallpaper' action. We first need to request the permission to write to the external storage.
     */
    private void setAsWallpaper() {
        // Request code 2 must match the case in onRequestPermissionsResult. Both the dialog path
        // and the direct request use 2.
        permissionRequestCode = 2;

        // Setting the wallpaper copies the photo into the public pictures folder, which needs
        // write access to external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button starts the request. Any other button leaves
                            // the permission unrequested, and nothing further happens.
                            ActivityCompat.requestPermissions(Gallery46095_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };

                // Explain to the users why we need to write to the external storage.
                String message = getString(R.string.file_save_permission_request);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener);

                // Create and show the dialog.
                android.support.v7.app.AlertDialog d = builder.create();
                d.show();
            } else {
                // No explanation needed, go ahead and request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // The permission has already been granted to write to external storage.
            setWallpaperFromPhoto(viewPager.getCurrentItem());
        }
    }

    /**
     * Handle the user granting (or not) the permission for this app to write to the external storage.
     * @param requestCode that was requested
     * @param permissions required by the request
     * @param grantResults that were actually granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An interrupted request returns empty result arrays, and a denial does nothing.
                // The photo used is the current page when the result arrives, not when the user
                // asked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromPhoto(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Respond to a long tap on a photo. We show a context menu with actions for Set as Wallpaper and Share.
     * @param menu Displayed context menu
     * @param view View the menu is built for
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // onContextItemSelected dispatches on the group id: 1 for wallpaper, 3 for share. Both
            // items use item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Respond to context menu selections.
     * @param item Menu item
     * @return true if the event is consumed here
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: // Set As Wallpaper
                    if (wallpaperSupported) {
                        setAsWallpaper();
                    }
                    return true;
                case 2: // Save File
                    return true;
                case 3: // Share
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Attempt to set the current photo as wallpaper. Normally the photo is copied to external storage, added to the
     * media store and offered to a chooser of apps that can set it. On older devices the asset is set directly.
     * @param index Index of the photo
     */
    private void setWallpaperFromPhoto(int index) {
        if(wallpaperSupported) {
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport2.prefersChooser())) {
		       	if (wallpaperSupported) {
			        String path = getPhotoAssetPath(index);
			        if (path != "") {

                        // Write the photo to external storage.
                        Uri uri = getPhotoUri(index, wallpaperSupported);
                        // getPhotoUri copies the asset to a new, uniquely named file on every
                        // call. Setting the wallpaper three times leaves wallpaper.jpg,
                        // wallpaper1.jpg and wallpaper2.jpg.
                        File file = new File(uri.getPath());

			            // Find the photo id. This is simply the id field from the desired photo.
                        int id = 0;
                        Uri photoUri = null;
                        String photoPath = file.getAbsolutePath();
                        String[] select = new String[] {
                                MediaStore.Images.Media._ID
                        };
                        String where = MediaStore.Images.Media.DATA + "=? ";
                        String[] args = new String[] {
                                photoPath
                        };
                        // Looks for an existing media store row with this exact file path before
                        // inserting one, so the same file is not added twice.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, select, where, args, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoPath);
                            // The scan broadcast sent by getPhotoUri completes asynchronously, so
                            // the row may not exist yet. Inserting it here lets the chooser start
                            // straight away.
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Display the chooser for displaying the photo.
                        if (photoUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            // Lets the app picked in the chooser read and write the media store
                            // entry, for example to crop it.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent activityIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(activityIntent);
                                // Returning here keeps the fallback code below from also running.
                                return;
                            } catch (ActivityNotFoundException e) {
                                // No activity can handle the chooser, so fall back to another way of setting the wallpaper.
                                if (WallpaperSupport2.hasFallback()) {
                                    WallpaperSupport2.showFallback(this);
                                    return;
                                }
                                try {
                                    if (path != "") {
                                        try {
                                            // Set before setStream so the receiver recognises the
                                            // WALLPAPER_CHANGED broadcast as ours. It is reset if
                                            // opening or setting the stream fails.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(path);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                    // Just catch the exception.  There's not much here that we can do, anyway.
                                }
                            }
                        }
			        }
			    }
            } else {
                // On older devices set the wallpaper straight from the image asset.
		    	String path = getPhotoAssetPath(index);
		        if (path != "") {
		            try {
	                    wallpaperPending = true;
	            		InputStream is = getResources().getAssets().open(path);
	                    try {
	                        WallpaperManager.getInstance(this).setStream(is);
	                    } finally {
	                        is.close();
	                    }
		                getActivityTitleForAnalytics();
		            } catch (IOException e) {
	                    wallpaperPending = false;
		                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
		        }
            }
        }
    }

    /**
     * Receives the notification from the system when the device's wallpaper has been changed, so the user can be told
     * that the wallpaper we set has been applied.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        /**
         * Receive a notification when our wallpaper has successfully changed and display a toast.
         * @param context Application's context
         * @param intent Wallpaper changed intent
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only changes started by this activity produce a toast. Clearing the flag limits each
            // set to one toast, and changes made elsewhere while the flag is false are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private boolean wallpaperPending = false;

    /**
     * Copy the photo at the index to a uniquely named file in the pictures folder on external storage and return
     * the URI of that file.
     * @return URI for the file on external storage
     */
    private Uri getPhotoUri(int index, boolean forWallpaper)  {
        Uri uri = null;
        String path = getPhotoAssetPath(index);
        if (path != "") {
            // Parsing the relative asset path lets getLastPathSegment return just the file name.
            uri = Uri.parse(path);
        } else {
            return null;
        }
        if (uri == null) {
            return null;
        }

        String filename = uri.getLastPathSegment();
        File picturesDir = null;
        File file = null;

        String name = filename;
        // The extension keeps its dot: "rose.jpg" gives ".jpg".
        String ext = filename.substring(filename.lastIndexOf("."));

        //Find a unique name for the wallpaper
        if(forWallpaper) {
            // A wallpaper copy keeps the source extension but takes a fixed base name, so
            // "rose.png" becomes "wallpaper.png" before the uniqueness step.
            if (filename != null && !"".equals(filename)) {
                ext = filename.substring(filename.lastIndexOf("."));
                name = "wallpaper";
            } else {
                name = "wallpaper";
                ext = ".jpg";
            }
        } else if (filename == null || "".equals(filename)) {
            name = "image";
            ext = ".jpg";
        }


        // Both branches resolve to a "Tattoo" folder inside the pictures directory of external
        // storage.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
        } else {
            picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo" );
        }
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }

        uri = null;
        String dir = picturesDir.getAbsolutePath();
        if (dir != null) {
            String uniqueFile = uniqueFileName(dir, name, ext);
            if (uniqueFile != null) {
                uri = Uri.parse(uniqueFile);
                if (uri != null) {
                    file = new File(uri.getPath());
                }
            }
        }

        if (file != null) {
            try {
                // openFd throws an IOException when the asset cannot be opened as a descriptor. It
                // is logged, the failed copy deleted and the user told, and the URI is still
                // returned, so setWallpaperFromPhoto checks file.exists() before inserting.
                AssetFileDescriptor afd = getResources().getAssets().openFd(path);

                // Copy file from assets to external storage.
                copyAssetToFile(afd, file);

                // Add photo to media store.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // Asks the media scanner to index the new file. The scan runs asynchronously after
                // this returns.
                sendBroadcast(scanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return uri;
    }

    /**
     * Generate a unique file name.
     * @param dir File directory
     * @param name File name without extension
     * @param ext File extension
     * @return file URI string of the unique file
     */
    private static String uniqueFileName(String dir, String name, String ext) {
        // The counter starts at 1 after the plain name. If wallpaper.jpg and wallpaper1.jpg both
        // exist, wallpaper2.jpg is chosen.
        String filename = name + ext;

        File file = new File(dir, filename);
        int i = 0;
        while (file.exists()) {
            i++;
            filename = name + i + ext;
            file = new File(dir, filename);
        }

        return "file://" + dir + File.separator + filename;
    }

    /**
     * Copy an asset to a file.
     * @param afd Source asset FileDescriptor
     * @param file Destination
     * @throws java.io.IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            // Copies in 8 KB chunks, and read returns -1 only at the end of the asset.
            byte[] buffer = new byte[8192];
            int n;
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch(IOException e) {
            e.printStackTrace();
            // Logged and rethrown, so the caller still sees the failure.
            throw e;
        } finally {
            try {
                // The input is closed before the output. Closing the output flushes the buffered
                // tail of the file.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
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
        // Saved under "CaptionState", the same key read in onCreate and in onRestoreInstanceState.
        if (outState != null) {
         // save current caption state
         outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // Load the saved toggle state so that we can display the captions in the correct state.
        if (inState != null) {
            // restore captions state
            captionsVisible = inState.getBoolean("CaptionState", true);
        }
        // Runs after onStart and reads the same saved value that onCreate already applied, so the
        // two agree.
        super.onRestoreInstanceState(inState);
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

    /**
     * This is an adapter for displaying all of the photos the user can view.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The number of photos we can display.
         * @return number of photos to be displayed
         */
        @Override
        public final int getCount() {

        	// The files array sets the page count. getItem indexes the titles and captions arrays
        	// with the same position, so those arrays must be at least as long.
        	return getResources().getStringArray(R.array.Gallery46095_photo_files).length;
        }

        /**
         * Instantiate a PhotoViewerFragment for the specified page, using the current caption state.
         * @param position Index of the photo to be displayed
         * @return The created fragment for displaying the photo
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] imageFiles = resources.getStringArray(R.array.Gallery46095_photo_files);
                String[] imageTitles = resources.getStringArray(R.array.Gallery46095_photo_titles);
                String[] imageCaptions = resources.getStringArray(R.array.Gallery46095_photo_captions);
                if (imageFiles != null && imageTitles != null && imageCaptions != null) {
                    // The caption state is copied at creation time. Later toggles reach this
                    // fragment only through fragmentRefs.
                    result = PhotoViewerFragment.newInstance("Gallery46095" + "/" + "gallery_391021_385992_46095" + "/" + imageFiles[position], imageTitles[position], imageCaptions[position], captionsVisible, adHelper);
                }
            }
            return result;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference but keeps the map entry. instantiateItem replaces it when
            // the page comes back.
            WeakReference<Fragment> entry = fragmentRefs.get(position);
            if (entry != null) {
                entry.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)o;
                WeakReference<Fragment> entry = fragmentRefs.get(position);
                if (entry != null) {
                    entry.clear();
                }
                // Keeps at most one weak reference per position, always to the most recently
                // instantiated fragment for that page.
                entry = new WeakReference<Fragment>(fragment);
                fragmentRefs.put(position, entry);
            }
            return o;
        }

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    }
}
