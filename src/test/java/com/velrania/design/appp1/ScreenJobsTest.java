/*
 * Parameterized over every gallery screen: each run gets the screen's simple name, its row in the
 * launcher list and its class, and derives the five-digit number used to find that screen's
 * resources and asset paths. Tests build the activity through Robolectric, often with the
 * index_position extra, then drive options-menu items, permission callbacks, the photo's context
 * menu or the Up button, and check the intents, dialogs, views, toasts and MediaStore rows that
 * follow. Glide is reset before each test, and tests that need MediaStore inserts register a
 * recording provider first.
 */
package com.velrania.design.appp1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Each job of a gallery screen, run for every screen in the build, as the app joins them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * The only permission the wallpaper tests request, grant or expect; request code 2 goes with
     * it throughout.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Must list the screens in the same order as Activity000.SCREENS, because each array index
        // is passed on as launcherPosition and checked against that launcher row.
        Class<?>[] screens = {
                Gallery46078_Content.class,
                Gallery46079_Content.class,
                Gallery46080_Content.class,
                Gallery46081_Content.class,
                Gallery46082_Content.class,
                Gallery46083_Content.class,
                Gallery46084_Content.class,
                Gallery46085_Content.class,
                Gallery46086_Content.class,
                Gallery46087_Content.class,
                Gallery46088_Content.class,
                Gallery46089_Content.class,
                Gallery46090_Content.class,
                Gallery46091_Content.class,
                Gallery46092_Content.class,
                Gallery46093_Content.class,
                Gallery46094_Content.class,
                Gallery46095_Content.class,
        };
        List<Object[]> parameters = new ArrayList<>();
        for (int i = 0; i < screens.length; i++) {
            // Element 0, the simple name, also becomes the run's display name through name =
            // "{0}".
            parameters.add(new Object[] {screens[i].getSimpleName(), i, screens[i]});
        }
        return parameters;
    }

    private final int launcherPosition;
    private final Class<? extends Activity> screen;
    private final String number;

    @SuppressWarnings("unchecked")
    public ScreenJobsTest(String name, int launcherPosition, Class<?> screen) {
        this.launcherPosition = launcherPosition;
        this.screen = (Class<? extends Activity>) screen;
        // Takes the five characters after "Gallery": Gallery46078_Content gives "46078". A simple
        // name shorter than twelve characters would throw StringIndexOutOfBoundsException.
        this.number = name.substring("Gallery".length(), "Gallery".length() + 5);
    }

    /**
     * Glide is one object for the whole JVM. A load that an earlier test left running never gets
     * its result to that test's main looper, and Glide would join a later load of the same photo
     * to it: each test starts with a new Glide, as each run of the app does.
     */
    @Before
    public void newGlide() throws Exception {
        // Looked up reflectively and made accessible so the call works whatever tearDown's
        // visibility; the null receiver is used because it is static.
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void theLauncherListsTheScreenAndATapOpensIt() {
        Activity000 launcher = Robolectric.setupActivity(Activity000.class);
        ListView list = (ListView) ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // The row at launcherPosition must carry the string named Gallery<number>_activity_title,
        // looked up by name so no per-screen constant is needed.
        assertEquals(launcher.getString(res("string", "Gallery" + number + "_activity_title")),
                list.getAdapter().getItem(launcherPosition));
        list.performItemClick(null, launcherPosition, 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the exact started intent, which has no index extra, checks that
        // the default page is 0.
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        assertEquals(0, pager(opened).getCurrentItem());
    }

    @Test
    public void eachPageShowsItsPhotoTitleAndCaptionFromTheIndexExtra() throws Exception {
        // The extra asks for page 1; the loop then checks pages 0 and 1, so both must be reachable
        // through the adapter.
        Activity activity = open(1);
        assertEquals(1, pager(activity).getCurrentItem());
        String[] titles = activity.getResources().getStringArray(res("array", "Gallery" + number + "_photo_titles"));
        String[] captions = activity.getResources().getStringArray(res("array", "Gallery" + number + "_photo_captions"));
        for (int position = 0; position < 2; position++) {
            View page = page(activity, position);
            assertEquals(titles[position], text(page, R.id.title));
            assertEquals(captions[position], text(page, R.id.caption));
            assertEquals(View.VISIBLE, page.findViewById(R.id.caption).getVisibility());
            ImageView image = (ImageView) page.findViewById(R.id.photo);
            // Glide decodes off the main thread and posts the result to the main looper, so the
            // test idles the looper and sleeps in turns, giving up after 250 tries of 20 ms, about
            // five seconds.
            for (int tries = 0; image.getDrawable() == null && tries < 250; tries++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("Glide loaded the photo", image.getDrawable());
        }
    }

    @Test
    public void pagingKeepsTheCaptionState() {
        Activity activity = open(-1);
        // The caption option must report handled; moving to page 1 without animation then checks
        // that page 1 shows the caption hidden too.
        assertTrue(clickOption(activity, R.id.captions));
        pager(activity).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveARecreate() {
        // Opens with no intent extras, and keeps the controller so the same screen can be
        // recreated below.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        clickOption(controller.get(), R.id.captions);
        // After one toggle the title must be GONE on both page 0 and page 1, not only on the
        // current page.
        for (int position = 0; position < 2; position++) {
            assertEquals(View.GONE, page(controller.get(), position).findViewById(R.id.title).getVisibility());
        }
        // recreate runs a full destroy and create with saved state; captions must stay hidden
        // afterward, and a second toggle turns them back on.
        controller.recreate();
        assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.caption).getVisibility());
        clickOption(controller.get(), R.id.captions);
        assertEquals(View.VISIBLE, page(controller.get(), 0).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void shareOffersTheAssetThroughTheProvider() throws IOException {
        Activity activity = open(1);
        // The share option must report handled and start a chooser for the photo on the current
        // page, index 1.
        assertTrue(clickOption(activity, R.id.share));
        assertSharesPhoto(activity, 1);
    }

    @Test
    public void setAsWallpaperWithoutPermissionAsksForIt() {
        Activity activity = open(-1);
        clickOption(activity, R.id.set_as_wallpaper);
        // With no grant, the wallpaper option must request WRITE_EXTERNAL_STORAGE under request
        // code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theRationaleDialogsPositiveButtonAsksForThePermission() {
        Activity activity = open(-1);
        // When a rationale is due, nothing is requested at first; only the dialog's positive
        // button sends the request, again with code 2.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        clickOption(activity, R.id.set_as_wallpaper);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGrantSetsTheWallpaperAndADenialDoesNothing() {
        Activity activity = open(-1);
        List<ContentValues> rows = mediaRows();
        // A denial and an empty result, which Android delivers when a request is interrupted, must
        // start nothing; only a real grant starts the chooser and inserts one MediaStore row.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The grant is also recorded for the application, so a permission check made while
        // handling the result passes.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(activity).getAction());
        assertEquals(1, rows.size());
    }

    @Test
    public void withPermissionThePhotoIsCopiedIndexedAndOfferedToSetAs() throws IOException {
        Activity activity = open(-1);
        List<ContentValues> rows = mediaRows();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Copies are expected under Pictures/Tattoo in public external storage.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tattoo");
        clickOption(activity, R.id.set_as_wallpaper);
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The recording provider returns the row count as the id, so the first insert yields the
        // images URI ending in /1 and the ATTACH_DATA intent must point at it.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals("image/*", attach.getType());
        File copy = new File(dir, "wallpaper.jpg");
        assertEquals(copy.getAbsolutePath(), rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        // The copy must be byte-identical to the asset for page 0, since open(-1) starts on the
        // first photo.
        assertArrayEquals(bytes(activity.getAssets().open(path(0))), bytes(new java.io.FileInputStream(copy)));
        // A second set-as while wallpaper.jpg exists must write wallpaper1.jpg as a new row rather
        // than reuse the first name.
        clickOption(activity, R.id.set_as_wallpaper);
        assertEquals(new File(dir, "wallpaper1.jpg").getAbsolutePath(), rows.get(1).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetFromTheAsset() {
        Activity activity = open(1);
        mediaRows();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With activity checks on, an intent nothing resolves cannot start, so the chooser has no
        // target; the test then expects the bitmap set directly through WallpaperManager.
        shadowOf(activity.getApplication()).checkActivities(true);
        clickOption(activity, R.id.set_as_wallpaper);
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet: the success message must wait for ACTION_WALLPAPER_CHANGED.
        assertNull(ShadowToast.getLatestToast());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A second broadcast must show nothing, so the screen reacts once, to the change it made.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a change made elsewhere shows nothing", ShadowToast.getLatestToast());
    }

    @Test
    public void aLongPressOpensTheContextMenuWhoseItemsShareAndSetTheWallpaper() throws IOException {
        Activity activity = open(-1);
        ListView items = longPressPhoto(activity);
        // The long press must open an AlertDialog titled from photo_context_menu_title, with the
        // wallpaper item at 0 and share at 1.
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), items.getAdapter().getItem(0).toString());
        assertEquals(activity.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 1, 1);
        assertSharesPhoto(activity, 0);
        // A fresh long press gives a new dialog; its wallpaper item, with no grant, must request
        // the permission with code 2.
        items = longPressPhoto(activity);
        items.performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void upReturnsToTheLauncher() {
        Activity activity = open(-1);
        // The action bar must have DISPLAY_HOME_AS_UP, which AndromoActivity sets from
        // isParentReachable.
        int options = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getDisplayOptions();
        assertTrue((options & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
        // The Up intent must target Activity000 with FLAG_ACTIVITY_CLEAR_TOP, and the screen must
        // be finishing.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdSlotStaysEmptyAndHidden() {
        Activity activity = open(-1);
        // The ad slot must be GONE with no child views after the screen is set up.
        View slot = activity.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, ((android.view.ViewGroup) slot).getChildCount());
    }

    @Test
    public void anOutOfRangeIndexSharesNothing() throws Exception {
        Activity activity = open(-1);
        // createShareIntent is declared on the screen class itself and made accessible; 2 and -1
        // are checked as outside the page range and must return null.
        java.lang.reflect.Method share = screen.getDeclaredMethod("createShareIntent", int.class);
        share.setAccessible(true);
        assertNull(share.invoke(activity, 2));
        assertNull(share.invoke(activity, -1));
    }

    /**
     * Robolectric's own MediaStore refuses the _data column that the screens insert (as scoped
     * storage does); this one keeps the rows, as a device with legacy storage does.
     */
    private static List<ContentValues> mediaRows() {
        // The returned list is the one the registered provider appends to, so a test sees each
        // insert as it happens.
        final List<ContentValues> rows = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) {
                rows.add(values);
                // Ids count from 1: the first insert returns uri/1, the second uri/2.
                return ContentUris.withAppendedId(uri, rows.size());
            }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return rows;
    }

    /**
     * -1 means no extra at all, so the screen uses its default page; any other value is sent as
     * index_position.
     */
    private Activity open(int index) {
        Intent intent = new Intent();
        if (index != -1) {
            intent.putExtra("index_position", index);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView longPressPhoto(Activity activity) {
        // The test expects the photo's context menu as the latest AlertDialog and returns that
        // dialog's item list.
        page(activity, 0).findViewById(R.id.photo).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    private void assertSharesPhoto(Activity activity, int position) throws IOException {
        // Sharing must go through ACTION_CHOOSER wrapping an ACTION_SEND of type image/jpeg whose
        // stream URI names FileAssetProvider and the asset path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String path = path(position);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path, stream.toString());
        // Reading the URI through the content resolver goes through
        // FileAssetProvider.openAssetFile and must return the asset's exact bytes.
        assertArrayEquals(bytes(activity.getAssets().open(path)), bytes(activity.getContentResolver().openInputStream(stream)));
    }

    private String path(int position) {
        // Position 0 maps to photo1.jpg and position 1 to photo2.jpg, inside the screen's own
        // asset folder.
        return "Gallery" + number + "/gallery_391021_385992_" + number + "/photo" + (position + 1) + ".jpg";
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean clickOption(Activity activity, int id) {
        // A new RoboMenu is filled by the activity's own onCreateOptionsMenu, so items are found
        // by id as the real menu would hold them; the result says whether the item was handled.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return activity.onOptionsItemSelected(menu.findItem(id));
    }

    private static PhotoViewPager pager(Activity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    private static View page(Activity activity, int position) {
        PhotoViewPager pager = pager(activity);
        // instantiateItem hands back the adapter's fragment for that position; getView is null
        // until that fragment has been through onCreateView.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int res(String type, String name) {
        // Resolves a resource by type and name in the app's package; getIdentifier returns 0 when
        // nothing matches, and a later lookup with 0 fails.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, type, "com.velrania.design.appp1");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until read returns -1, then closes the stream, so callers pass one
        // freshly opened.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
