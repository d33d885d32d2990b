/*
 * Lets the user pick a notification sound and hands its URI string back to the calling activity as
 * the "uri" extra with RESULT_OK. A tapped category with a positive id opens GalleryFilesActivity
 * for that category name. Any other item, such as the browse entry, opens the system document
 * picker for audio/mpeg, or an in-app mp3 chooser on KitKat and older or when no picker app
 * exists. Results from both child screens are passed on by onActivityResult, while the in-app
 * chooser returns directly. The in-app chooser's previews share one MediaPlayer field, released
 * before each new preview and before returning.
 */
package antx.tools.catchnotification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;

public class GalleryActivity extends AppCompatActivity implements CategoryFragment.OnListFragmentInteractionListener {
    private static final String TAG = "NCatchGallery";
    public ProgressBar pbCategoryWaiting;
    /**
     * The two request codes let onActivityResult tell a category's file list apart from the system
     * document picker.
     */
    private static final int REQUEST_GALLERY_FILE = 64003;
    private static final int REQUEST_GET_FILE = 64004;
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.GalleryActivity_title));
        pbCategoryWaiting = findViewById(R.id.pbCategoryWaiting);
        // The spinner stays visible until hideCategoryWaiting hides it.
        pbCategoryWaiting.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideCategoryWaiting() {
        if (pbCategoryWaiting != null) pbCategoryWaiting.setVisibility(View.GONE);
    }

    @Override
    public void onListFragmentInteraction(GalleryCategory.GalleryCategoryItem item) {
        Log.d(TAG, "Category name : "+item.name);
        // Loaded categories carry ids from 1 up; the browse entry has id 0, so it takes the
        // file-picking branch.
        if(item.id > 0){
            Intent openGalleryFilesActivity = new Intent(this, GalleryFilesActivity.class);
            openGalleryFilesActivity.putExtra("categoryName", item.name);
            startActivityForResult(openGalleryFilesActivity, REQUEST_GALLERY_FILE);
        } else {
            try {
                // SDK_INT above KITKAT means API 20 or later; KitKat and older devices use the
                // in-app chooser.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                    //Newer Android versions : system document picker
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("audio/mpeg");
                    startActivityForResult(intent, REQUEST_GET_FILE);
                } else {
                    //Older Android versions : custom file chooser filtering mp3 files
                    showInternalFileChooser();
                }
            } catch (ActivityNotFoundException e) {
                // ActivityNotFoundException means no app handles the open-document request, so the
                // in-app chooser is used instead.
                showInternalFileChooser();
            }
        }

    }

    private void showInternalFileChooser() {
        //Custom file chooser filtering mp3 files
        OpenFileDialog fileDialog = new OpenFileDialog(this);
        fileDialog.setFolderIcon(ContextCompat.getDrawable(this, R.drawable.folder));
        fileDialog.setFileIcon(ContextCompat.getDrawable(this, R.drawable.mp3));
        fileDialog.setFilter(".*\\.mp3");
        fileDialog.setOpenDialogListener(new OpenFileDialog.OpenDialogListener() {
            @Override
            public void OnSelectedFile(String fileName) {
                // Any preview still playing is stopped and released before the activity finishes,
                // so its sound does not outlive the screen.
                if (mPlayer != null && mPlayer.isPlaying()) mPlayer.stop();
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                //Return to caller :
                Intent returnIntent = new Intent();
                // The path is returned as a file URI string under the same "uri" key the other two
                // paths use.
                returnIntent.putExtra("uri", Uri.fromFile(new File(fileName)).toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            @Override
            public void OnClickFile(String fileName) {
                filePlay(fileName);
            }
        });
        fileDialog.show();
    }

    private void filePlay(String fileName) {
        if (mPlayer != null && mPlayer.isPlaying()) mPlayer.stop();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // After the release above, this is always true, so every click starts a new player.
        if(mPlayer == null || !mPlayer.isPlaying()) {
            try {
                // If create throws, the bundled default beep plays instead; if it returns null,
                // nothing plays because of the check below.
                mPlayer = MediaPlayer.create(MyApplication.context, Uri.parse(fileName));
            } catch (Exception exception) {
                //use default sound
                mPlayer = MediaPlayer.create(MyApplication.context, R.raw.default_beep);
            }
            if (mPlayer != null) {
                mPlayer.setLooping(false);
                mPlayer.start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GALLERY_FILE && resultCode == RESULT_OK) {
            // A null data intent, like a cancelled or any other result, leaves this activity open
            // with no result set.
            if (null == data) return;
            //Return to caller :
            setResult(RESULT_OK, data);
            finish();
        } else if(requestCode == REQUEST_GET_FILE && resultCode == RESULT_OK) {
            if (null == data) return;
            // The picker's content URI is passed back as a string, not the file itself.
            Uri uri = data.getData();
            Log.d(TAG, "onActivityResult: uri = "+uri.toString());
            //Return to caller :
            Intent returnIntent = new Intent();
            returnIntent.putExtra("uri", uri.toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
