package com.velrania.design.appp1;

import android.Manifest;
import android.annotation.SuppressLint;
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
 * Our main activity, the photo viewer for 
 * the desired gallery.
 */
public class Gallery46091_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();		
  
	/* Pager UI and adapter for this gallery */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    
    /**
     * Never reassigned in this class, so the start position from the intent is always honoured.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance; a later change in WallpaperSupport is not seen by an activity
     * already created.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
   
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in textual order, so captionsEnabled must stay declared above this
     * line. If it moved below, this would read false.
     */
    private boolean captionsVisible = captionsEnabled;
    private AdHelper adHelper = null;
    /**
     * The same value 2 is passed literally to the direct request and matched in
     * onRequestPermissionsResult. All three must stay equal or a grant is never acted on.
     */
    private int permissionRequestCode;
 
    
    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
    @Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		// Unpinned detail styles map to their pinned counterparts; any other style is returned
		// unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		return resId;
	}

    @Override
    public String[] getParentClassNamesArray() 
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
    	return getString(R.string.Gallery46091_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }
    
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    protected void setContentView() 
    {
        setContentView(R.layout.photo_main);  
    }
  
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	setToolbarTitle(R.string.Gallery46091_activity_title);

        // A restored value wins over the default, and a missing key counts as visible.
        if (savedInstanceState != null)
        {
        	captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
        }
        else
        {
        	captionsVisible = captionsEnabled;
        }
        
        adHelper = AdHelper.getInstance(this);

        // register and filter for wallpaper change broadcasts
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // create the ui
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.pager);
        // get the margin set up
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, this.getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(pageMargin);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);		

        // are we using the position passed from the previous screen?
        if (useIntentIndex)
        {
        	int startPos = -1;
            Intent intent = getIntent();
        	Bundle extras = intent.getExtras(); 
        	if (extras != null)
        	{
        		// -1 means "no position passed", and the pager is then left on its first page.
        		startPos = extras.getInt("index_position", -1);	
        	}
        	
        	if (startPos != -1)
        	{
            	// Jumps without animation so the opening page appears directly.
            	this.viewPager.setCurrentItem(startPos,false);
        	}
        }
        
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
        // unregister the receivers
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
	    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}    

	/**
     * Create the intent for sharing the selected photo
     * @return the intent
     */
	private Intent createShareIntent(int index) 
    {
		Intent shareIntent = null;
		if (shareEnabled)
		{
	        shareIntent = new Intent(Intent.ACTION_SEND);
	        if (shareEnabled && shareIntent != null)
	        {
	            shareIntent.setType("image/jpeg");
	
	            String path = getPhotoAssetPath(index);
	            if (path != "")
	            {
		            // The URI carries the asset path unchanged after the provider authority.
		            Uri contentUri = Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path);
		            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
	            }
	            else
	            {
	            	// no asset to share, so no intent is returned
	            	shareIntent = null;
	            }
	        }
		}
        
        // if the intent is to be used, create a chooser
        if (shareIntent != null)
        {
	        // encapsulate in a chooser
	        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        // Returns null when sharing is off or the index has no asset; otherwise it returns a
        // chooser wrapping the send intent.
        return shareIntent;
    }

	/**
	 * Returns the asset path name using the resource lists if possible, otherwise
	 * an empty string
	 * @param index - the photo index (0-n) (PagerAdapter Item position)
	 * @return String - filename if found, otherwise ""
	 */
	private String getPhotoAssetPath(int index) 
	{
		String photoAssetPath ="";
		Resources resources = this.getResources();
		
		String[] photoFiles = resources.getStringArray(R.array.Gallery46091_photo_files);
		// Negative or too-large indexes and empty entries yield "", which callers use as the "no
		// asset" marker.
		if ((index >= 0) && (index < photoFiles.length) && (!"".equals(photoFiles[index])))
		{
			photoAssetPath = "Gallery46091/gallery_391021_385992_46091/" + photoFiles[index];
		}
		return photoAssetPath;
	}

	/**
	 * Set the given fragment caption state
	 * 
	 * @param fragmentIndex the fragment containing the caption
	 * @param visible is caption visible?
	 * @param useAnimation should the change be animated?
	 */
	private void setFragmentCaptions(final int fragmentIndex, final boolean visible, boolean useAnimation) {
		// Guards against position + 1 on the last page and against any stale index. Pages outside
		// the adapter range are never instantiated.
		if ((fragmentIndex < 0) || (fragmentIndex >= pagerAdapter.getCount())) {
			return;
		}
		// instantiateItem returns the already attached fragment when one exists. It also refreshes
		// fragmentRefs for that position.
		PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, fragmentIndex);
		if (photoFragment != null) {
			photoFragment.setCaptionVisible(visible, useAnimation);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		// a page is scrolling
		// ensure captions are visible on scrolling fragments
		setFragmentCaptions(position, captionsVisible, false);
		// Also updates the neighbouring page that slides in during a swipe, so it shows the
		// current caption state.
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		// a page has been selected
		viewPager.currentView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the options menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Added in code rather than in the menu resource, and always shown in the toolbar with its
		// icon.
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) {
        case R.id.captions:
        	// The current page animates the change while the other live pages switch silently.
        	// Pages not alive now pick up the state when getItem creates them.
        	captionsVisible = !(captionsVisible);
        	int index = viewPager.getCurrentItem();
        	// force an animation on the newly selected fragment
    		setFragmentCaptions(index, captionsVisible, true);
        	// refresh fragments with no animation
        	for (int i = 0; i < pagerAdapter.getCount(); i++) {
        		Fragment fragment = null;
        		// The map is keyed by page position; a cleared or collected reference yields null
        		// and the page is skipped.
        		WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
        		if (ref != null) {
        			fragment = ref.get();
        		}
        		PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
        		if ((i != index) && (photoFragment != null)) {
        			photoFragment.setCaptionVisible(captionsVisible, false);
        		}
        	}	
        	break;
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			break;
        case R.id.share: {
			// This assigns the index declared under the captions case. The whole switch shares one
			// scope, so it must be assigned before use here. Wrapping that earlier case in braces
			// would break this one.
			index = viewPager.getCurrentItem();
			startActivity(createShareIntent(index));
        	break;
        }
        default:
            // If we did not handle it, let super handle it.
            return super.onOptionsItemSelected(item);
        }
        
        // If we get here we handled it so return true;
        return true;
    }
    
    private void setAsWallpaper() {
    	permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) 
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			{
    			// Show rationale and request permission.
                String messageText = getString(R.string.file_save_permission_request);

        		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() 
                {
        		    @Override
        		    public final void onClick(DialogInterface dialog,
        		            int which)
                    {
        		    	// The same listener is attached to two dialog buttons. Only
        		    	// BUTTON_POSITIVE leads to a permission request; any other choice just
        		    	// closes the dialog.
        		    	if (which == DialogInterface.BUTTON_POSITIVE)
        		    	{
        		    		ActivityCompat.requestPermissions(Gallery46091_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);                    		    		
        		    	}
        		    	
        		    }
                };            		
        		
        		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(messageText)
                .setPositiveButton(android.R.string.ok, dialogListener)
                .setNegativeButton(android.R.string.cancel, dialogListener);

                builder.create().show();    			        				
			}
			else
			{
	            ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
			}
		}
		else
		{
			// Already granted, so the page showing now is applied immediately.
			applyWallpaper(viewPager.getCurrentItem());
	    }
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
    	if (2 == requestCode)
    	{
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            	// successfully awarded permissions
				applyWallpaper(viewPager.getCurrentItem());
            }
    	}		        	    	
    	else
    	{
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	menu.setHeaderTitle(R.string.photo_context_menu_title);
    	
        if (wallpaperEnabled)
    		menu.add(1,0,0,R.string.photo_context_menu_wallpaper);
        
        if (shareEnabled)
        	menu.add(3,0,0,R.string.photo_context_menu_share);    	
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Get the current position that was pressed
        int pos = viewPager.getCurrentItem();

        // If we have not got a valid pos then let super handle it
        if (pos == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
        	case 1:
        	{
       			if (wallpaperEnabled)
				{
					setAsWallpaper();
				}
        		break;
        	}
        	case 3:
        	{
				if (shareEnabled)
				{
	    			Intent intent = createShareIntent(pos);
	    			if (intent != null)
	    			{
	    				startActivity(intent);
	    			}
				}
        	}
			break;
			// No item in group 2 is added here. The group is consumed and reports handled without
			// doing anything.
			case 2:
			{
				break;
			}
           default:
            	// If we did not handle it, let super handle it.
                return super.onContextItemSelected(item);
        }

        // If we get here we handled it so return true.
        return true;    	
    }

	/**
     * Apply the given image as the devices wallpaper.
     * @param photoIndex the index of the photo we wish to set as wallpaper
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
	private void applyWallpaper(int photoIndex)
    {
        if (!wallpaperEnabled)
        {
        	return;
        }
        
        // The direct WallpaperManager path is taken only below Gingerbread and when the set-as
        // chooser is not required. Every other case exports a copy and offers it through a
        // chooser.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport2.prefersChooser())
        {
        	String imagePath = getPhotoAssetPath(photoIndex);
        	if (imagePath != "")
        	{
				try
	            {
	                // Set before setStream so that the WALLPAPER_CHANGED broadcast it triggers is
	                // reported by WallpaperReceiver as a success. It is reset if opening or
	                // setting fails.
	                wallpaperPending = true;
	                InputStream is = getResources().getAssets().open(imagePath);
	                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	                try
	                {
	                	wallpaperManager.setStream(is);
	                }
	                finally
	                {
	                	is.close();
	                }
			        
			        getActivityTitleForAnalytics();
	            }
	            catch (IOException e)
	            {
	            	// failed to set the wallpaper
	                wallpaperPending = false;
	                Toast.makeText(this, R.string.failed_to_set_wallpaper,
	                        Toast.LENGTH_LONG).show();
	            }        		
        	}
        }
        else
        {
        	// export the image asset to the public pictures folder and offer it
        	// to the apps that can set it as wallpaper
            if (wallpaperEnabled)
            {
            	String imagePath = getPhotoAssetPath(photoIndex);
            	if (imagePath != "")
            	{
		            // When the asset path is non-empty this URI is never null, but it is also
		            // returned when the copy failed. The file may therefore be missing, which the
		            // exists() check below accounts for.
		            Uri imageUri = exportImageUri(photoIndex,wallpaperEnabled);

		        	Uri wallpaperUri = null;
		        	java.io.File fileObj = new File(imageUri.getPath());

		        	String filePath = fileObj.getAbsolutePath();
		        	String where = MediaStore.Images.Media.DATA + "=? ";
		        	String[] selectionArgs = new String[]{ filePath };
		        	String[] columns = new String[] {
		        			MediaStore.Images.Media._ID
		        	};
		        	Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, selectionArgs, null);

		        	if (cursor != null && cursor.moveToFirst()) {
		        		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

		        		// For example, id 42 gives the images URI with "/42" appended.
		        		wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		        	}
		        	else if (fileObj.exists()) {
		        		// not in the media store?
		        		// attempt to dynamically add it
		        		ContentValues values = new ContentValues();

		        		values.put(MediaStore.Images.Media.DATA, filePath);

		        		// The scan broadcast sent by exportImageUri may not have finished yet, so
		        		// a freshly copied file is usually inserted here. If the copy failed and
		        		// no file exists, wallpaperUri stays null and nothing is offered.
		        		wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        	}
		        	if (cursor != null) {
		        		cursor.close();
		        	}


		        	if (wallpaperUri != null)
		        	{

		                // Intent with MIME type wallpaper
		                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		                intent.setDataAndType(wallpaperUri, "image/*");
		                intent.putExtra("mimeType", "image/*");
		                // Lets the chosen app read the MediaStore entry without holding storage
		                // permission itself.
		                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
		                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		                Intent chooser = Intent.createChooser(intent,
		                        getString(R.string.set_as_chooser_title));
		                
		                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                
		                getActivityTitleForAnalytics();
		                
		                try
		                {
		                	// With no app able to handle ACTION_ATTACH_DATA, fall back either to
		                	// the helper's flow or to setting the asset directly through
		                	// WallpaperManager.
		                	startActivity(chooser);
		                }
		                catch (ActivityNotFoundException ex)
		                {
		                	// fall back to setting the wallpaper manager
		                	if (WallpaperSupport2.hasFallback())
		                	{
		                		WallpaperSupport2.showFallback(this);
		                	}
		                	else
		                	{
		                		try
		                		{
					            	if (imagePath != "")
					            	{
										try
							            {
							                wallpaperPending = true;
							                InputStream is = getResources().getAssets().open(imagePath);
							                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							                try
							                {
							                	wallpaperManager.setStream(is);
							                }
							                finally
							                {
							                	is.close();
							                }
									        
									        getActivityTitleForAnalytics();
							            }
							            catch (IOException e)
							            {
							            	// failed to set the wallpaper
							                wallpaperPending = false;
							                Toast.makeText(this, R.string.failed_to_set_wallpaper,
							                        Toast.LENGTH_LONG).show();
							            }
					            	}
		                		}
		                		catch (NullPointerException npe)
		                		{
		                			// ignored, the wallpaper is simply not set
		                		}
		                	}
		                }

		        	}
            	}
            	
            }
        }
    }
    
	/**
	 * Copies the asset with the given index to the public pictures folder under a new,
	 * unique name, so that it can be easily stored/exported.
	 * 
	 * @param index - the photo index (0-n) (PagerAdapter Item position)
	 * @param wallpaperMode - true if this is for wallpaper, otherwise no
	 * @return URI of the copy or null if there is no asset
	 */
	private Uri exportImageUri(int index, boolean wallpaperMode) 
	{
		Uri destinationUri = null;
		String assetPath = getPhotoAssetPath(index);
		if (assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				// get a new name and destination folder
				File destination = null;

				String name = assetUri.getLastPathSegment();
				// Example: "photo.jpg" gives suffix ".jpg". In wallpaper mode the base name
				// becomes "wallpaper", so copies are named wallpaper.jpg, wallpaper1.jpg and so
				// on.
				String suffix = name.substring(name.lastIndexOf("."));
				if (wallpaperMode)
				{
					if ((name == null) || ("".equals(name)))
					{
						suffix = ".jpg";
						name = "wallpaper";
					}
					else
					{
						suffix = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
				}
				else
				{
					if ((name == null) || ("".equals(name)))
					{
						suffix = ".jpg";
						name = "image";
					}
				}
				File publicDirectory = null;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// Both branches resolve to a "Tattoo" folder inside the external Pictures
					// directory.
					publicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
				} else {
					publicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
				}

				if (!publicDirectory.exists()) {
					publicDirectory.mkdirs();
				}
				// get a name based on a template and the current asset path
				String newDestination = publicDirectory.getAbsolutePath();
				if (newDestination != null) {
					newDestination = uniqueFilePath(newDestination, name, suffix);
				}
				if (newDestination != null) {
					destinationUri = Uri.parse(newDestination);
					if (destinationUri != null) {
						destination = new File(destinationUri.getPath());
					}
				}

				// if we have the destination, copy the file asset
				if (destination != null) {
					try {
						// openFd requires the asset to be stored uncompressed in the package.
						// Otherwise it throws, the failed copy is deleted and the user told, and
						// the caller still gets the URI.
						AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(descriptor, destination);
						// Asks the media scanner to index the copy so it can appear in MediaStore
						// and galleries.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
						sendBroadcast(scanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						destination.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return destinationUri;
	}
	
	/**
	 * Finds a file name in the given folder which doesn't exist yet.
	 * 
	 * @param path the absolute path of the folder
	 * @param baseName the name to start from
	 * @param suffix the file suffix
	 * @return a file:// uri of an absolute, unique, name
	 */
	private static String uniqueFilePath(final String path,
            String baseName, String suffix) {
        // trivial algorithm... increment a value until unique
        File file;
        // Counts up from the plain name. If wallpaper.jpg and wallpaper1.jpg exist, this yields
        // wallpaper2.jpg.
        int i = 0;
        String name = baseName + suffix;
        file = new File(path, name);
        while (file.exists()) {
        	i++;
            name = baseName + i + suffix;
            file = new File(path, name);
        }
        // force the file:// scheme
        return "file://" + path + File.separator + name;
    }

	/**
	 * Copy an asset from an input stream to a file
	 * @param descriptor - the asset descriptor
	 * @param destination - the destination
	 * @throws IOException
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File destination) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			byte[] buffer = new byte[8192];
			int bytesRead = 0;

			inStream = new BufferedInputStream(descriptor.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(destination));

			// read returns -1 only at end of stream; each pass writes just the bytes actually
			// read.
			while ((bytesRead = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the buffered output stream flushes the remaining bytes. A failure while
			// closing is rethrown, so the caller treats it as a failed copy.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
     * Our custom intent receiver that handles messages from a change to the Android wallpaper 
     */
    private final class WallpaperReceiver extends BroadcastReceiver 
    {
        @Override
        public final void onReceive(Context context, Intent intent) 
        {
        	// Only a change this activity started produces the toast. The flag is cleared, so one
        	// change shows it once; changes made by other apps stay silent.
        	if (wallpaperPending)
        	{
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
        }
    };
    
    /**
     * Our custom view pager adapter.
     *
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter  
    {
        // holds weak references to children fragments
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        
        /**
         * Constructor.
         * @param fm for this fragment manager
         */
        public PhotoPagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }
        
        @Override
        public final int getCount() 
        {
            // Retrieve the photo resource strings and get the 
            // count of elements (use the photo names array)
            Resources res = getResources();
            // The page count comes from the file array alone. The title and caption arrays need at
            // least as many entries, or getItem indexes past their end.
            return res.getStringArray(R.array.Gallery46091_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) 
        {
            Fragment fragment = null;
            
            Resources res = getResources();
            if (res != null)
            {
	            // Retrieve the photo resource strings
            	String[] photo_files = res.getStringArray(R.array.Gallery46091_photo_files);
				String[] photo_titles = res.getStringArray(R.array.Gallery46091_photo_titles);
				String[] photo_captions = res.getStringArray(R.array.Gallery46091_photo_captions);
				
				if ((photo_files != null) && (photo_titles != null) && (photo_captions != null))
				{
					// Passing the current caption state means newly created pages match the latest
					// toggle.
					fragment = PhotoViewerFragment.newInstance("Gallery46091/gallery_391021_385992_46091/" + photo_files[position], photo_titles[position], photo_captions[position], captionsVisible,adHelper);
				}
            }
            
            return fragment;
        }
       
      
@Override
public void destroyItem(ViewGroup container, int position, Object object)
{
	super.destroyItem(container, position, object);
	
	// The map entry stays in place with a cleared reference, so later lookups get null from it.
	WeakReference<Fragment> ref = fragmentRefs.get(position);
    if (ref != null)  
    {           
        ref.clear();        
    }    	
}

@Override
public Object instantiateItem(ViewGroup container, int position) 
{
    Object result = super.instantiateItem(container, position);
    if (result != null)
    {
	    PhotoViewerFragment fragment = (PhotoViewerFragment) result;
	    
	    WeakReference<Fragment> ref = fragmentRefs.get(position);
	    if (ref != null)  
	    {           
	        // Clears any older reference before it is replaced, so a stale fragment is never
	        // reached through the map.
	        ref.clear();        
	    }
	    
	    fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
    }
    
    return result;
}
    }
    
    /* 
     * Control saving the activity model based on activity lifecycle,
     * however, this will only be called if Android is low on memory 
     * and decides to destroy your app.  You can still save your model 
     * here when you are not being created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
        if (outState != null)
        {
        	// don't store too much in the outState bundle, you'll throw a transaction exception if your hit
        	if (captionsVisible)
        	{
        		outState.putBoolean("CaptionState",true);
        	}
        	else
        	{
        		outState.putBoolean("CaptionState",false);
        	}
        }
    }

    /* 
     * Control restoring the activity model based on activity lifecycle,
     * however, this will only be called if Android is low on memory 
     * and decides to destroy your app and it wishes to recreate it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        // Same key and default as in onCreate. This runs after onStart and sets the value again.
        if (savedInstanceState != null)
        {	
        	captionsVisible = savedInstanceState.getBoolean("CaptionState",true);	
        }        
        
        // this must be called at the end of our override
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
}
