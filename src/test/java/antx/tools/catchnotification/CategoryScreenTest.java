/*
 * Robolectric tests of the category screen. Each test opens GalleryActivity through openGallery,
 * which builds the activity and drains the main looper so the database load and its callbacks
 * finish, then reads rows from the category RecyclerView. The static helpers idle, openGallery and
 * row are shared with SoundListScreenTest. find, entries and tap drive the internal OpenFileDialog
 * through its ListView.
 */
package antx.tools.catchnotification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    static {
        // Set when the class loads, before any activity is built. SoundListScreenTest gets it too,
        // because calling openGallery from there loads this class first.
        System.setProperty("firebase.database.file", "src/test/resources/test-database.json");
    }

    @Before
    public void freshProcess() {
        // GalleryCategory.items is static, and a non-empty list is not fetched again, so each test
        // starts with an empty one to force a fresh load.
        GalleryCategory.items.clear();
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where database results and posted UI
        // work are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GalleryActivity openGallery() {
        // setup takes the activity through create, start and resume.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        return gallery;
    }

    static View row(Activity activity, int position) {
        // Counts attached children from the top, which matches adapter positions while the list is
        // unscrolled.
        return ((RecyclerView) activity.findViewById(R.id.categoryFragment)).getChildAt(position);
    }

    @Test
    public void galleryListsCategoriesAndHidesSpinnerAlsoWhenOpenedAgain() {
        GalleryActivity gallery = openGallery();
        assertEquals("Sound gallery", gallery.getSupportActionBar().getTitle());
        assertEquals(View.GONE, gallery.pbCategoryWaiting.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add(((TextView) row(gallery, i).findViewById(R.id.categoryName)).getText() + "="
                    + ((TextView) row(gallery, i).findViewById(R.id.categoryCnt)).getText());
        }
        // The first row is the browse entry with an empty count; the others show each category's
        // name and count from the test data.
        assertEquals(Arrays.asList("Browse files…=", "Bells=3", "Birds=0"), rows);

        GalleryActivity again = openGallery();
        assertEquals(View.GONE, again.pbCategoryWaiting.getVisibility());
        // Still three items after the second open, so the list was reused without a new load, and
        // the spinner was hidden through the fragment's onStart check.
        assertEquals(3, GalleryCategory.items.size());
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void browsePicksWithTheSystemPickerAndACancelKeepsTheGalleryOpen() {
        GalleryActivity gallery = openGallery();
        row(gallery, 0).performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("audio/mpeg", pick.getType());
        // A cancel and an OK without data both leave the gallery open; only an OK carrying a Uri
        // sets the "uri" extra and finishes.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, null);
        assertFalse(gallery.isFinishing());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/audio/7")));
        assertEquals("content://media/audio/7", shadowOf(gallery).getResultIntent().getStringExtra("uri"));
        assertTrue(gallery.isFinishing());
    }

    static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search that returns the first view of the given type, or null when there
        // is none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static List<String> entries(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each label comes from the adapter's getView, so it is the text OpenFileDialog sets,
            // including "..".
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    static void tap(ListView list, String name) {
        // The name must be listed; its index serves as both the position and the id.
        int position = entries(list).indexOf(name);
        list.performItemClick(null, position, position);
    }

    @Test
    public void withoutAPickerTheInternalChooserBrowsesFoldersAndReturnsTheConfirmedMp3() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Music").mkdirs();
        assertTrue(new File(storage, "Music/tune.mp3").createNewFile());
        assertTrue(new File(storage, "notes.txt").createNewFile());
        File song = new File(storage, "song.mp3");
        assertTrue(song.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // With activity checks on, the system picker has nothing to resolve to, so tapping the
        // browse row opens the internal chooser instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GalleryActivity gallery = openGallery();

        row(gallery, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK before any file is tapped must not return a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(gallery.isFinishing());

        row(gallery, 0).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // notes.txt is filtered out, and folders come before files.
        assertEquals(Arrays.asList("..", "Music", "song.mp3"), entries(list));
        tap(list, "Music");
        assertEquals(Arrays.asList("..", "tune.mp3"), entries(list));
        tap(list, "..");
        // The first tap on a file starts its preview, and a second tap on the same file stops it.
        tap(list, "song.mp3");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        tap(list, "song.mp3");
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.fromFile(song).toString(), shadowOf(gallery).getResultIntent().getStringExtra("uri"));
        assertTrue(gallery.isFinishing());
    }
}
