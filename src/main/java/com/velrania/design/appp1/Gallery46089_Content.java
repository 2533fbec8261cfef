/*
 * Shows a swipeable pager of photos stored as app assets, with titles and captions taken from
 * string arrays indexed by the same position as the file names. Each page is a PhotoViewerFragment
 * made by PhotoPagerAdapter, which keeps weak references to the fragments it creates so that a
 * caption toggle can reach pages that are loaded but off screen. The shared captionsVisible flag
 * is read when pages are created, flipped from the options menu, and kept across recreation under
 * "CaptionState". Sharing sends a content URI for the current asset. Setting a wallpaper either
 * copies the asset into public picture storage, registers it with MediaStore and offers a "set as"
 * chooser, or streams the asset straight into WallpaperManager. A receiver registered in onCreate
 * and removed in onDestroy confirms the change.
 */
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Registers itself as the pager's page-change listener so the captions on the pages being dragged
 * or selected follow the current caption state.
 */
public class Gallery46089_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  int selectedPosition = -1;
  /**
   * When true, onCreate moves the pager to the page named by the "index_position" intent extra.
   */
  private boolean shouldScrollToIntentIndex = true;
  /**
   * Decides whether the wallpaper entries appear in the options and context menus, and makes
   * applyWallpaper return at once when false.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsAllowed = true;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
  /**
   * Set to true just before a direct WallpaperManager change. The receiver shows its success toast
   * only while this is true and then clears it, so wallpaper changes started elsewhere produce no
   * toast. The IOException paths clear it again.
   */
  private boolean wallpaperPending = false;
  /**
   * Current caption state. The adapter passes it to each newly created page, the captions menu
   * item flips it, and onSaveInstanceState stores it.
   */
  private boolean captionsVisible = captionsAllowed;
  /**
   * Set to 2 in setAsWallpaper and used by the rationale dialog. onRequestPermissionsResult
   * compares against the literal 2, so the two values must stay equal.
   */
  private int permissionRequestCode;

  private AdHelper adHelper = null;
  /**
   * Static, so every instance of this activity shares one ThemeHelper.
   */
  private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

  @Override
  protected boolean isParentReachable() {
    return themeHelper.isParentReachable(this, "material");
  }
  private final class WallpaperReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }

  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position. The references are weak so that the fragment manager alone decides
     * how long a fragment lives. A destroyed page keeps its key with a cleared reference, so get()
     * can return null even for a known position.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      // The page count follows the photo file array only. The title and caption arrays are indexed
      // by the same position in getItem, so they must be at least as long.
      return getResources().getStringArray(R.array.Gallery46089_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Resources resources = getResources();
      if (resources != null) {
        String[] photoFiles = resources.getStringArray(R.array.Gallery46089_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery46089_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery46089_photo_captions);
        
        if (photoFiles != null && titles != null && captions != null)
        {
          // Uses the same asset folder prefix as getPhotoPath. Passing the current captionsVisible
          // makes pages created after a toggle match the chosen state.
          return PhotoViewerFragment.newInstance("Gallery46089/gallery_391021_385992_46089/" + photoFiles[position], titles[position],
              captions[position], captionsVisible, adHelper);
        }
      }

      // Reached only when resources or one of the arrays are unavailable.
      return null;
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object fragment) {
      super.destroyItem(container, position, fragment);
      // Clears the reference but keeps the map entry. The caption loop treats a cleared reference
      // the same as a missing one.
      WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
      if (fragmentRef != null) {
        fragmentRef.clear();
      }
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // FragmentStatePagerAdapter returns the fragment already added for this position, or calls
      // getItem to build one. updateFragment relies on this to reach the fragment behind any valid
      // page.
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null)
      {
        PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
        // Drops any older reference so the map always points at the latest instance for this
        // position.
        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
      }
      return fragment;
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setToolbarTitle(R.string.Gallery46089_activity_title);

    // After recreation the saved caption state wins; a missing key defaults to visible.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsAllowed;
    }
    
    adHelper = AdHelper.getInstance(this);

    // Notify when the wallpaper has been changed
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with unregisterReceiver in onDestroy. Without the receiver, no success
    // toast appears after a direct wallpaper change.
    registerReceiver(wallpaperChangedReceiver, intentFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = findViewById(R.id.pager);
    // Converts a 16 dp gap between pages to pixels, for example 32 px at a display density of 2.0.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
        .getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    
    if (shouldScrollToIntentIndex)
    {
      final Bundle extras = getIntent().getExtras();
  
      // -1 means no requested page, so without the extra the pager stays on its first page.
      int intentIndex = -1;
      if (extras != null) {
        intentIndex = extras.getInt("index_position", -1);
      }
      if (intentIndex != -1) {
        pager.setCurrentItem(intentIndex, false);
      }
    }
    
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
        com.velrania.design.appp1.ads.AdConfig.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperChangedReceiver);
  }
  
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout),
        com.velrania.design.appp1.ads.AdConfig.CONTENT);
  }

  /**
   * Returns a chooser that wraps an ACTION_SEND image/jpeg intent. Its stream points at the asset
   * path under the FileAssetProvider content authority, for example that authority followed by the
   * gallery folder and the file name. It returns null when sharing is off or the position has no
   * photo. The context menu path checks for null; the options menu passes the result straight to
   * startActivity.
   */
  private Intent createShareIntent(int position) {
    if (shareEnabled) {
      Intent shareIntent = null;
      
      if (shareEnabled) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + photoPath));
        } else {
          shareIntent = null;
        }
      }

      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    
    return null;
  }

  /**
   * Maps a page position to its asset path. A position outside 0..length-1 or a blank entry gives
   * "", for example position 3 in a three-entry array. Callers test for "" before using the path.
   */
  private String getPhotoPath(int position) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery46089_photo_files);
    
    if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
      return "Gallery46089/gallery_391021_385992_46089/" + photoFiles[position];
    }
    
    return "";
  }

  private void updateFragment(int position, boolean captionsVisible, boolean animated) {
    // This range check lets onPageScrolled pass position + 1 on the last page without effect.
    if (position < 0 || position >= pagerAdapter.getCount()) {
      return;
    }

    PhotoViewerFragment fragment =
        (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
    if (fragment != null) {
      fragment.setCaptionVisible(captionsVisible, animated);
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
    // During a drag, position is the left page and position + 1 the page coming into view. Both
    // get the current caption state without animation so neither shows a stale caption.
    updateFragment(position, captionsVisible, false);
    updateFragment(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageSelected(int position) {
    pager.currentView = null; 
    updateFragment(position, captionsVisible, false);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    // The menu resource is inflated first, then the entries this screen does not allow are
    // removed.
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    
    if (menu != null) {
      if (!captionsAllowed) {
        menu.removeItem(R.id.captions);
      }
      
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    
    if (shareEnabled)
    {
      // The share item is added in code rather than from the menu resource. It is always shown in
      // the toolbar with the share icon.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
    final int itemId = item.getItemId();
    switch (itemId) {
      case R.id.captions:
        // The page on screen changes with animation. Every other page with a live weak reference
        // changes immediately. Pages not yet created pick up the new state later through getItem.
        captionsVisible = !captionsVisible;
        int currentPosition = pager.getCurrentItem();
        updateFragment(currentPosition, captionsVisible, true);
        
        // Visits every position up to the page count and skips positions whose reference is
        // missing or cleared.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment cachedFragment = null;
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
          if (fragmentRef != null) {
            cachedFragment = fragmentRef.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
          if (i != currentPosition && fragment != null) {
            fragment.setCaptionVisible(captionsVisible, false);
          }
        }

        return true;
      case R.id.share:
        startActivity(createShareIntent(pager.getCurrentItem()));
        return true;
      case R.id.set_as_wallpaper:
        setAsWallpaper();
        return true;
    }
    
    return super.onOptionsItemSelected(item);
  }

  /**
   * The chooser route writes a copy into public picture storage, so it needs
   * WRITE_EXTERNAL_STORAGE before applyWallpaper runs. If the user was refused before and a
   * rationale is due, a dialog explains the request, and only its OK button asks again. Otherwise
   * the request goes out at once. The result arrives in onRequestPermissionsResult.
   */
  private void setAsWallpaper() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String text = getString(R.string.file_save_permission_request);
        
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery46089_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
          }
        };
        
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create().show();
        
      } else {
        // requests the permission
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2); 
      }
    } else {
      applyWallpaper(pager.getCurrentItem());
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
    // Only request code 2 is handled here; any other code goes to the base class.
    if (permsRequestCode != 2) {
      super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
      return;
    }
    
    // An empty grantResults array, as with an interrupted request, counts as a denial, and a
    // denial does nothing.
    boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    if (permissionGranted) {
      applyWallpaper(pager.getCurrentItem());
    }
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    
    // Entries are told apart by group id, 1 for wallpaper and 3 for share, because both use item
    // id 0. onContextItemSelected switches on the group.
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
    int position = pager.getCurrentItem();
    if (position != -1)
    {
      // Any group other than 1, 2 or 3 goes to the base class; the handled groups return true.
      switch (item.getGroupId()) {
      case 1: // apply wallpaper
        if (wallpaperEnabled) {
          setAsWallpaper();
        }
        
        break;
      case 2:
        break;
      case 3: // share
        if (shareEnabled) {
          Intent shareIntent = createShareIntent(position);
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
  
  @SuppressWarnings("unused")
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @SuppressWarnings("unused")
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery46089_activity_title);
  }
  
  @SuppressWarnings("unused")
  @Override
  protected int getDetailOverridesResId() {
    int detailThemeId = super.getDetailOverridesResId();
    if (detailThemeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      detailThemeId = R.style.DetailOverrides_PinnedWithBackgroundImage; 
    } else if (detailThemeId == R.style.DetailOverrides_UnpinnedNoImage) {
      detailThemeId = R.style.DetailOverrides_PinnedNoImage;
    }
    
    return detailThemeId;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
  
  /**
   * Sets the photo at position as wallpaper by one of two routes. The chooser route copies the
   * asset to external storage, finds or creates its MediaStore row, and starts an
   * ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it uses the fallback or
   * sets the wallpaper directly. The direct route streams the asset into WallpaperManager.
   */
  private void applyWallpaper(int position)
  {
    if (!wallpaperEnabled) {
      return;
    }
    
    Intent intent;
    
    // From Gingerbread on, the chooser branch runs whatever prefersChooser returns.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport2.prefersChooser()) {
      if (wallpaperEnabled) {
        Uri wallpaperUri = null;
  
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
          wallpaperUri = createWallpaperUri(position, wallpaperEnabled);

          File wallpaperFile = new File(wallpaperUri.getPath());
          String filePath = wallpaperFile.getAbsolutePath();
          String[] projection = { MediaStore.Images.Media._ID };
  
          // Looks for an existing MediaStore row whose DATA column equals the copied file's
          // absolute path.
          Cursor cursor =
              getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                  MediaStore.Images.Media.DATA + "=? ", new String[] { filePath },
                  null);
  
          Uri fileUri = null;
           if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idColumn);
            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          } else if (wallpaperFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
  
            fileUri =
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null) {
            cursor.close();
          }
  
          if (fileUri != null) {
            intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(fileUri, "image/*");
            // The mimeType extra repeats the data type for receivers that read it from the extras.
            intent.putExtra("mimeType", "image/*");
  
            // Let the receiving app read and write the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              
            String chooserTitle = getString(R.string.set_as_chooser_title);

            Intent finalIntent = Intent.createChooser(intent, chooserTitle);
            // Needed because the chooser is started with a flag that puts it in a new task.
            finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            getActivityTitleForAnalytics();
            
            try {
              startActivity(finalIntent);
              return;

            } catch (ActivityNotFoundException e) {

              // When the chooser cannot be started, the fallback screen takes priority over the
              // direct set below.
              if (WallpaperSupport2.hasFallback()) {
                WallpaperSupport2.showFallback(this);
                return;
              }

              // Set the wallpaper directly when no activity handles the chooser
              try {
                if (photoPath != "") {
                  try {
                    // Set before setStream so the broadcast that follows the change shows the
                    // success toast.
                    wallpaperPending = true;
                    InputStream photoStream = getResources().getAssets().open(photoPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                      wallpaperManager.setStream(photoStream);
                    } finally {
                      photoStream.close();
                    }
                     
                    getActivityTitleForAnalytics();
                  } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException npe) { }
            }
          }
        }
      }
    } else {

      // Older platform path: streams the asset straight into WallpaperManager without copying it
      // to storage.
      String photoPath = getPhotoPath(position);
      if (photoPath != "") {
        try {
          wallpaperPending = true;
          InputStream photoStream = getResources().getAssets().open(photoPath);
          
          WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
          try {
            wallpaperManager.setStream(photoStream);
          } finally {
            photoStream.close();
          }
          
          getActivityTitleForAnalytics();
        } catch (IOException ex) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  private Uri createWallpaperUri(int position, boolean installWallpaper) {
    String photoPath = getPhotoPath(position);
    if (photoPath != "")
    {
      Uri paramUri = Uri.parse(photoPath);
      if (paramUri != null) {
        String fileName = paramUri.getLastPathSegment();
        // The extension keeps its leading dot, for example ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));

        if (installWallpaper) {
          if (fileName == null || "".equals(fileName)) {
            fileName = "wallpaper";
            extension = ".jpg";
          } else {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
          }
        }
        
        File path;
        // From Froyo on, the folder sits under the public Pictures directory. Before that, it is
        // built by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          path =
              new File(
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Tattoo");
        } else {
          path =
              new File(Environment.getExternalStorageDirectory() + File.separator
                  + "Pictures" + File.separator + "Tattoo");
        }
        
        // Creates the whole folder chain the first time a wallpaper is saved.
        if (!path.exists()) {
          path.mkdirs();
        }
        
        String fileUriString = path.getAbsolutePath();
        if (fileUriString != null) {
          fileUriString = uniqueFileUri(fileUriString, fileName, extension);
        }
        
        Uri uri;
        File file;
        
        if (fileUriString != null) {
          uri = Uri.parse(fileUriString);
          if (uri != null) {
            file = new File(uri.getPath());
          } else {
            file = null;
          }
        } else {
          uri = null;
          file = null;
        }
        
        if (file != null) {
          try {
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(photoPath);
            copyAssetToFile(fileDescriptor, file);
          
            // Asks the media scanner to index the new file so gallery apps and MediaStore can see
            // it.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scanFileIntent);
            
          } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }

        return uri;
      }
    }

    return null;
  }

  private static String uniqueFileUri(String dirPath, String fileName, String fileExt) {
    String fileNameFull = fileName + fileExt;

    File f = new File(dirPath, fileNameFull);
    int index = 0;

    while (f.exists()) {
      index++;
      fileNameFull = fileName + index + fileExt;
      f = new File(dirPath, fileNameFull);
    }

    return "file://" + dirPath + File.separator + fileNameFull;
  }

  /**
   * Copies the asset in 8 KB chunks until read returns -1, then closes the input and the output in
   * the finally block. Closing the output flushes its buffer. Any IOException is logged and
   * rethrown so createWallpaperUri can delete the file.
   */
  private static void copyAssetToFile(AssetFileDescriptor source, File out) throws IOException {
    InputStream inStream = null;
    OutputStream outStream = null;
    
    try {
      byte[] buffer = new byte[1024 * 8];
      inStream = new BufferedInputStream(source.createInputStream());
      outStream = new BufferedOutputStream(new FileOutputStream(out));
      
      int length;
      while ((length = inStream.read(buffer)) != -1) {
        outStream.write(buffer, 0, length);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inStream != null) {
          inStream.close();
        }
        
        if (outStream != null) {
          outStream.close();
        }
      } catch (IOException ex) {
         ex.printStackTrace();
        throw ex;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
     if (outState != null) {
      // Uses the same key that onCreate and onRestoreInstanceState read.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the saved caption state again, defaulting to visible when the key is absent.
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
  
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }
  
  @Override
  public String[] getParentClassNamesArray() {
    // The parent activity class names come from a string array resource rather than from code.
    return getResources().getStringArray(R.array.activity_000_classes);
  }
}
