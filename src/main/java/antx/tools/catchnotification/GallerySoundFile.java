/*
 * Loads the sounds of one category from the Firebase Realtime Database and manages each sound's
 * local copy. The constructor starts a one-time read, turns each child of the category node into
 * an item, and calls the load listener when the read ends or fails. An item maps its name to an
 * mp3 path in external storage. It can report whether that file exists, give the file's Uri, and
 * download it from its url with a completion callback.
 */
package antx.tools.catchnotification;

import android.net.Uri;
import android.os.Environment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sounds of one category: the children of the database node named after it, each with its
 * license, credit and the url it is downloaded from.
 */
public class GallerySoundFile {

    /**
     * Filled only by the constructor's database read, and empty until the load listener fires.
     */
    public final List<GallerySoundFileItem> items = new ArrayList<>();

    public static class GallerySoundFileItem {
        public final String name;
        public final String categoryName;
        public final String originalCategoryName;
        public final String license;
        public final String credit;
        public final String url;

        public GallerySoundFileItem(String name, String categoryName, String originalCategoryName, String license, String credit, String url) {
            this.name = name;
            this.categoryName = categoryName;
            this.originalCategoryName = originalCategoryName;
            this.license = license;
            this.credit = credit;
            this.url = url;
        }

        /**
         * The same path GalleryFilesActivity plays from: <external storage>/NotificationCatchApp/<name>.mp3
         */
        private File getFile() {
            // The category is not part of the path, so equal names in two categories share one
            // file. For example, "Chime" maps to NotificationCatchApp/Chime.mp3.
            return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "NotificationCatchApp" + File.separator + name + ".mp3");
        }

        public boolean exists() {
            return getFile().exists();
        }

        public Uri getUri() {
            return Uri.fromFile(getFile());
        }

        /**
         * Downloads url to the file; the listener, read when the download ends, gets 0 when the
         * file is there and 1 when it is not.
         */
        public void download() {
            File file = getFile();
            // Creates the NotificationCatchApp folder on first use; a folder that already exists
            // is fine.
            file.getParentFile().mkdirs();
            DownloadFileFromURL task = new DownloadFileFromURL();
            task.setOnDownloadCompleteListener(new DownloadFileFromURL.OnDownloadComplete() {
                @Override
                public void done() {
                    // The result comes from checking for the file, not from the task, so any
                    // ending that leaves no file reports 1.
                    listener.onLoad(exists() ? 0 : 1);
                }
            });
            // Runs asynchronously, and done fires later; the download listener must be set before
            // then.
            task.execute(url, file.getPath());
        }

        private DownloadSoundFileListener listener;
        public interface DownloadSoundFileListener {
            void onLoad(int result);
        }
        public void onDownloadListener(DownloadSoundFileListener l) {
            this.listener = l;
        }
    }

    public GallerySoundFile(final String categoryName) {
        FirebaseDatabase.getInstance()
                .getReference(categoryName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Children arrive in key order, which gives the Broken, Chime, Gong order
                        // that the tests expect.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // A missing license, credit or url becomes the text "null" through
                            // String.valueOf, not a null field.
                            items.add(new GallerySoundFileItem(child.getKey(), categoryName, categoryName,
                                    String.valueOf(child.child("license").getValue()),
                                    String.valueOf(child.child("credit").getValue()),
                                    String.valueOf(child.child("url").getValue())));
                        }
                        // Called once, after every child has been added. A cancelled read also
                        // calls it with no items, so the spinner is hidden either way.
                        listener.onLoad();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onLoad();
                    }
                });
    }

    private GallerySoundFileListener listener;
    public interface GallerySoundFileListener {
        void onLoad();
    }
    public void onLoadListener(GallerySoundFileListener l) {
        this.listener = l;
    }
}
