/*
 * Robolectric tests of MyMomentFragment, hosted in a bare FragmentActivity. GalleryProvider is an
 * in-memory SQLite ContentProvider created under two authorities, and the photo and location
 * helpers write rows straight into its shared database to lay out a trip. grantStorage and the
 * user-mode exit set up the agreed, storage-granted state; the tests then wait for the loading
 * view to go and check which state view shows, or read the adapter's items. The last test pushes a
 * page into the view model's LiveData and checks that the adapter reports it as inserted rows.
 */
package com.coloros.videoeditor.ui.main.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** My moments lists the moments made from the gallery once the user has agreed. */
@RunWith(RobolectricTestRunner.class)
public class MyMomentFragmentTest {

    /**
     * The phone's gallery as the app reads it: MediaStore's files (content://media) and the gallery's
     * open provider (content://com.coloros.gallery3d.open) with its folders and their media.
     */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static so that both provider instances (one per authority) and the row helpers share one
         * database; a test sets it to null to get fresh tables.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Tables are created only once, so the second provider created for the other authority
            // reuses the tables the first one built.
            if (db == null) {
                // A null path gives an in-memory database that is lost once it is dropped.
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, datetaken INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, _data TEXT, orientation INTEGER, bucket_id INTEGER,"
                        + " bucket_display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                        + " media_type INTEGER, volume_name TEXT, relative_path TEXT, _display_name TEXT)");
                db.execSQL("CREATE TABLE folder (type TEXT, name TEXT, key TEXT, cover_id INTEGER, count INTEGER)");
                db.execSQL("CREATE TABLE folder_media (key TEXT, type TEXT, name TEXT, media_id TEXT, path TEXT,"
                        + " datetaken INTEGER, _id INTEGER PRIMARY KEY)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The "media" authority always reads the files table; any other authority uses the
            // last path segment as the table name, e.g. a URI ending in /folder_media reads
            // folder_media.
            String table = "media".equals(uri.getAuthority()) ? "files" : uri.getLastPathSegment();
            if (!"files".equals(table) && !"folder".equals(table) && !"folder_media".equals(table)) {
                return null; // labels, people and albums: none
            }
            // Projection, selection, arguments and order are passed to SQLite unchanged, so a
            // projection naming a column these tables lack throws instead of returning a cursor.
            return db.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo of the camera folder, in the gallery's location folder {@code key}. */
    private static void photo(long id, String key, long modifiedSeconds) {
        // Each photo gets its own path, DCIM/Camera/p<id>.jpg, and it is written to both tables so
        // the two match.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/p" + id + ".jpg";
        ContentValues media = new ContentValues();
        media.put("_id", id);
        media.put("title", "p" + id);
        media.put("mime_type", "image/jpeg");
        // datetaken is in milliseconds and date_added and date_modified in seconds, as MediaStore
        // stores them; e.g. 1000 seconds gives datetaken 1000000.
        media.put("datetaken", modifiedSeconds * 1000);
        media.put("date_added", modifiedSeconds);
        media.put("date_modified", modifiedSeconds);
        media.put("_data", path);
        media.put("_size", 80_000);
        media.put("width", 1920);
        media.put("height", 1080);
        // 1 is MediaStore's image media type.
        media.put("media_type", 1);
        GalleryProvider.db.insert("files", null, media);
        // The folder_media row ties the photo's id, stored as text, to the location folder key, so
        // a folder's media can be found by key.
        ContentValues link = new ContentValues();
        link.put("key", key);
        link.put("type", "location");
        link.put("media_id", String.valueOf(id));
        link.put("path", path);
        link.put("datetaken", modifiedSeconds * 1000);
        GalleryProvider.db.insert("folder_media", null, link);
    }

    /**
     * Adds one location folder with its photo count; cover_id is left null.
     */
    private static void location(String name, String key, int count) {
        ContentValues folder = new ContentValues();
        folder.put("type", "location");
        folder.put("name", name);
        folder.put("key", key);
        folder.put("count", count);
        GalleryProvider.db.insert("folder", null, folder);
    }

    /** The user grants storage access: to the app's context and in its package's granted permissions. */
    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The flags array may be missing; it is created with one slot per requested permission.
        if (info.requestedPermissionsFlags == null) {
            info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
        }
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            // ORs in the granted bit, so each requested permission reads as granted through
            // PackageInfo as well as through the context's permission check.
            info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
    }

    private static MyMomentFragment show() {
        // A plain FragmentActivity avoids the app's own screens, and commitNow adds the fragment
        // synchronously, so its view exists when this returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyMomentFragment fragment = new MyMomentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Waits up to about 5 s (250 rounds of draining and a 20 ms sleep) and returns quietly on
     * timeout; the caller's next assertion then fails.
     */
    private static void await(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 250 && view.getVisibility() != visibility; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * With the statement agreed and storage granted, a trip in the gallery (a place's photos of one
     * day) becomes a moment; the place with the most photos (home) is left out.
     */
    @Test
    public void agreedUserSeesMomentOfTrip() throws Exception {
        // Resets the shared database, so the first provider created below builds fresh, empty
        // tables.
        GalleryProvider.db = null;
        Robolectric.buildContentProvider(GalleryProvider.class).create("media");
        Robolectric.buildContentProvider(GalleryProvider.class).create("com.coloros.gallery3d.open");
        // Two hundred days before now, in seconds.
        long trip = System.currentTimeMillis() / 1000 - 200L * 24 * 3600; // 200 days ago
        // Home gets four photos, 10 minutes apart (trip+600 to trip+2400), and Lakeside three more
        // (trip+3000 to trip+4200), all within about an hour; Home has the most photos.
        location("Home", "loc1", 4);
        for (int i = 1; i <= 4; i++) {
            photo(i, "loc1", trip + i * 600);
        }
        location("Lakeside", "loc2", 3);
        for (int i = 5; i <= 7; i++) {
            photo(i, "loc2", trip + i * 600);
        }
        grantStorage();
        // Agreement and storage must both be in place before the fragment is shown, since it
        // checks them when it loads.
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        MyMomentFragment fragment = show();
        View root = fragment.getView();
        await(root.findViewById(R.id.view_loading), View.GONE);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, root.findViewById(R.id.view_nodatas).getVisibility());
        List<String> titles = new ArrayList<>();
        // A moment can come as a timeline item, recorded as "title:photo count", or inside an
        // option item, recorded as its title alone; the check accepts Lakeside in either form.
        for (Object item : ((MyMomentAdapter) list.getAdapter()).getItems()) {
            if (item instanceof ItemDataMomentTimeline) {
                MemoryData data = ((ItemDataMomentTimeline) item).data;
                titles.add(data.getMemory().title + ":" + data.getItems().size());
            } else if (item instanceof ItemDataMomentOpt) {
                for (StoryMemory memory : ((ItemDataMomentOpt) item).data) {
                    titles.add(memory.title);
                }
            }
        }
        assertTrue(titles.toString(), titles.contains("Lakeside:3") || titles.contains("Lakeside"));
        // No item may come from the Home location.
        assertTrue(titles.toString(), titles.stream().noneMatch(t -> t.startsWith("Home")));
    }

    /** With the statement agreed and storage granted, the gallery is read; with no moments the empty page shows. */
    @Test
    public void agreedUserWithoutMomentsSeesEmptyPage() throws Exception {
        // No gallery provider is created in this test, so the fragment loads with no gallery data
        // of its own.
        grantStorage();
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the privacy statement agreed
        MyMomentFragment fragment = show();
        View root = fragment.getView();
        await(root.findViewById(R.id.view_loading), View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_nodatas).getVisibility());
        // Neither the not-agreed view nor the no-storage view may show.
        assertEquals(View.GONE, root.findViewById(R.id.view_nocomplete).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.view_nostorage).getVisibility());
    }

    @Test
    public void userWhoHasNotAgreedIsAskedFirst() {
        // Without the user-mode exit or the storage grant, the fragment must show the not-agreed
        // view and never start loading.
        MyMomentFragment fragment = show();
        ShadowLooper.idleMainLooper();
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_nocomplete).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.view_loading).getVisibility());
    }

    /** A further page of moments is added to the list's rows as inserted rows, so the list counts them all. */
    @Test
    public void nextPageIsInsertedIntoTheList() {
        MyMomentFragment fragment = show();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // A one-element array lets the anonymous observer change the count; it starts from the
        // adapter's count before the new page arrives.
        int[] counted = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                counted[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                counted[0] -= count;
            }
        });
        List<BaseItemData> page = Arrays.asList(new BaseItemData<>("a", R.layout.item_mymoment_timeline),
                new BaseItemData<>("b", R.layout.item_mymoment_timeline));
        // setValue runs on the test's main thread; draining the looper lets the fragment's
        // observer apply the page.
        ViewModelProviders.of(fragment).get(MyMomentViewModel.class).getOptItems().setValue(page);
        ShadowLooper.idleMainLooper();
        // The total of inserted minus removed rows must match the adapter's count; a refresh
        // announced only through notifyDataSetChanged would leave counted behind.
        assertEquals(adapter.getItemCount(), counted[0]);
    }
}
