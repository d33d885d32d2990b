/*
 * Robolectric tests of the Bells sound list: listing, preview playback, downloading missing files,
 * failed downloads, details and choosing a file. A local HTTP server, started once per class,
 * serves the sound bytes. Files placed with onDevice stand for sounds already stored, and
 * ShadowMediaPlayer records each player created. openBells goes through the gallery and its
 * started intent, while awaitDownload and valueAt wait for asynchronous work by draining the main
 * looper.
 */
package antx.tools.catchnotification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static antx.tools.catchnotification.CategoryScreenTest.idle;
import static antx.tools.catchnotification.CategoryScreenTest.openGallery;
import static antx.tools.catchnotification.CategoryScreenTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sounds come from a local HTTP server that the test data file names.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundListScreenTest {
    /**
     * Every served file has exactly these bytes, which the download test compares against.
     */
    static final byte[] SOUND = "ID3 a short sound".getBytes();
    static HttpServer server;
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    ActivityController<GalleryFilesActivity> controller;
    GalleryActivity gallery;

    @BeforeClass
    public static void serveSounds() throws IOException {
        // Binds a fixed local port; a backlog of 0 lets the system choose a default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            // Only /dropped.mp3 fails; any other path gets the whole body with its exact length.
            boolean whole = !exchange.getRequestURI().getPath().equals("/dropped.mp3");
            // A length of 0 selects chunked encoding, so the client has no length to check and
            // sees the stream break off after the bytes.
            exchange.sendResponseHeaders(200, whole ? SOUND.length : 0);
            OutputStream body = exchange.getResponseBody();
            body.write(SOUND);
            body.flush();
            // The connection drops partway through the dropped sound.
            if (!whole) throw new IOException("connection dropped");
            body.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // Clearing the static category list makes each test load from the database. players is new
        // for each test, so players.get(0) is that test's first preview.
        GalleryCategory.items.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static File soundFile(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "NotificationCatchApp/" + name + ".mp3");
        // Tells the shadow player this path is playable, with a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    static void onDevice(String name) throws IOException {
        soundFile(name).getParentFile().mkdirs();
        // An empty file is enough for exists(), so the sound plays without a download.
        // createNewFile fails the test if the file already exists.
        assertTrue(soundFile(name).createNewFile());
    }

    /** Opens "Bells" from the gallery, as a user does. */
    GalleryFilesActivity openBells() {
        gallery = openGallery();
        // Row 1 is Bells, right after the browse row. The started intent carries the category name
        // that the files screen reads.
        row(gallery, 1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(GalleryFilesActivity.class, open).setup();
        idle();
        return controller.get();
    }

    static GalleryFilesRecyclerViewAdapter.ViewHolder holder(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.filesFragment);
        return (GalleryFilesRecyclerViewAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(position));
    }

    static void awaitDownload(GalleryFilesRecyclerViewAdapter.ViewHolder row) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, draining the main looper each time
        // so the download's completion can run. On timeout it returns quietly, and the assertions
        // that follow fail.
        for (int i = 0; i < 500 && row.pbWaitFile.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static Object valueAt(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs on the main looper, so value[0] stays null unless the read is
        // delivered during this idle.
        idle();
        return value[0];
    }

    @Test
    public void categoryListsItsSoundsAndHidesSpinner() {
        GalleryFilesActivity files = openBells();
        assertEquals("Bells", files.getSupportActionBar().getTitle());
        assertEquals(View.GONE, files.pbFilesWaiting.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(holder(files, i).mName.getText().toString());
        assertEquals(Arrays.asList("Broken", "Chime", "Gong"), names);
    }

    @Test
    public void playPlaysASoundOnTheDeviceAndDownloadsAMissingOneFirst() throws Exception {
        onDevice("Chime");
        GalleryFilesActivity files = openBells();
        holder(files, 1).ivPlayFile.performClick();
        // Chime is on the device, so the play tap starts the first player at once and switches the
        // row to the pause icon.
        assertEquals(View.VISIBLE, holder(files, 1).ivPauseFile.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        File gongFile = soundFile("Gong");
        GalleryFilesRecyclerViewAdapter.ViewHolder gong = holder(files, 2);
        gong.ivPlayFile.performClick();
        // Gong is missing, so the tap shows the wait spinner first, and playback starts only after
        // the served bytes are saved.
        assertEquals(View.VISIBLE, gong.pbWaitFile.getVisibility());
        awaitDownload(gong);
        assertArrayEquals(SOUND, Files.readAllBytes(gongFile.toPath()));
        assertEquals(View.VISIBLE, gong.ivPauseFile.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void failedDownloadShowsTheErrorAndThePlayIcon() throws Exception {
        GalleryFilesActivity files = openBells();
        GalleryFilesRecyclerViewAdapter.ViewHolder broken = holder(files, 0);
        broken.ivPlayFile.performClick();
        awaitDownload(broken);
        // Broken's download leaves no file, so a toast reports the error and the play icon comes
        // back.
        assertEquals(files.getString(R.string.downloadError), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, broken.ivPlayFile.getVisibility());
        assertFalse(soundFile("Broken").exists());
    }

    @Test
    public void pauseAndLeavingTheScreenStopThePreview() throws Exception {
        onDevice("Chime");
        GalleryFilesActivity files = openBells();
        GalleryFilesRecyclerViewAdapter.ViewHolder chime = holder(files, 1);
        chime.ivPlayFile.performClick();
        chime.ivPauseFile.performClick();
        // Pause ends the player. Leaving the screen through onPause also ends a running preview
        // and hides the pause icon.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(View.VISIBLE, chime.ivPlayFile.getVisibility());

        chime.ivPlayFile.performClick();
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(View.INVISIBLE, chime.ivPauseFile.getVisibility());
    }

    @Test
    public void detailsShowNameLicenseAndCredits() {
        GalleryFilesActivity files = openBells();
        holder(files, 2).ivInfoFile.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name: Gong.mp3\nLicense: CC BY 4.0\nCredits: Test bench",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void choosingCountsTheRatingAndReturnsTheFileAfterADownload() throws Exception {
        onDevice("Chime");
        GalleryFilesActivity files = openBells();
        // A tap on the row itself is the choose action.
        holder(files, 1).mView.performClick();
        idle();
        // Choosing writes the rating under Bells/Chime. The file was already on the device, so the
        // result Uri is set without a download.
        assertEquals(42L, ((Number) valueAt("Bells/Chime/rating")).longValue());
        assertEquals(Uri.fromFile(soundFile("Chime")).toString(), shadowOf(files).getResultIntent().getStringExtra("uri"));

        files = openBells();
        GalleryFilesRecyclerViewAdapter.ViewHolder gong = holder(files, 2);
        gong.mView.performClick();
        awaitDownload(gong);
        assertEquals(1L, ((Number) valueAt("Bells/Gong/rating")).longValue());
        Intent result = shadowOf(files).getResultIntent();
        assertEquals(Uri.fromFile(soundFile("Gong")).toString(), result.getStringExtra("uri"));
        assertTrue(files.isFinishing());
        // Hands the files screen's result to the gallery as its activity result; the gallery
        // passes the same intent on and finishes.
        shadowOf(gallery).receiveResult(controller.getIntent(), Activity.RESULT_OK, result);
        assertEquals(result, shadowOf(gallery).getResultIntent());
        assertTrue(gallery.isFinishing());
    }
}
