/*
 * Shows the sound files of one category, named by the "categoryName" extra, and lets the user
 * preview, inspect or choose one. Row events reach onListFragmentInteraction as action codes: play
 * downloads the file first when it is not on the device, and choosing one raises its rating in the
 * database and returns its URI to the caller as the "uri" extra with RESULT_OK. One MediaPlayer
 * and the row holder it belongs to are shared by all paths; stopSound resets that row's icons and
 * releases the player, and runs before each play action, on pause and before a choice. Local
 * copies are read from NotificationCatchApp in external storage as <name>.mp3.
 */
package antx.tools.catchnotification;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.io.File;
import java.lang.ref.WeakReference;

public class GalleryFilesActivity extends AppCompatActivity implements GalleryFilesFragment.OnListFragmentInteractionListener {
    private final static String TAG = "NCatchGalleryFilesAct";
    /**
     * Row whose icons reflect the current playback; stopSound resets its icons, and the completion
     * handler in playSound restores its play icon.
     */
    private GalleryFilesRecyclerViewAdapter.ViewHolder mHolder = null;
    private MediaPlayer mPlayer;
    public ProgressBar pbFilesWaiting;
    private String categoryName;
    /**
     * Weak reference to this activity, checked before the info dialog is built so no dialog is
     * shown on a finishing activity.
     */
    private final WeakReference<GalleryFilesActivity> galleryFilesActivityWeakReference = new WeakReference<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_files);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        pbFilesWaiting = findViewById(R.id.pbFilesWaiting);
        pbFilesWaiting.setVisibility(View.VISIBLE);

        // getStringExtra gives null when the extra is missing; the name is used here only for
        // logging and the title.
        categoryName = getIntent().getStringExtra("categoryName");
        Log.d(TAG, "onCreate: categoryName : "+categoryName);
        getSupportActionBar().setTitle(categoryName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and releases the player, so a preview never keeps playing in
        // the background.
        stopSound();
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

    public void hideFilesWaiting() {
        if(pbFilesWaiting != null) pbFilesWaiting.setVisibility(View.GONE);
    }

    private void playSound(String fileName) {
        // A new player is made only when none is playing; the PLAY action calls stopSound first,
        // so that path always starts a fresh player.
        if(mPlayer == null || !mPlayer.isPlaying()) {
            try {
                //Selected file is already downloaded :
                File storageDirectory = Environment.getExternalStorageDirectory();
                // For a file named "bell" the path is <external
                // storage>/NotificationCatchApp/bell.mp3, the same path action 4 builds after a
                // download.
                mPlayer = MediaPlayer.create(this,
                        Uri.parse(new File(
                                storageDirectory.getAbsolutePath() + File.separator + "NotificationCatchApp" + File.separator + fileName + ".mp3")
                                .toString()
                        )
                );
                // MediaPlayer.create returns null when the file cannot be opened; start then
                // throws, and the catch below clears the player and shows the play-error toast.
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The catch covers mHolder being null, which the pause action sets.
                        try {
                            mHolder.ivPlayFile.setVisibility(View.VISIBLE);
                            mHolder.ivPauseFile.setVisibility(View.INVISIBLE);
                            mHolder.pbWaitFile.setVisibility(View.INVISIBLE);
                        } catch (NullPointerException e) {
                            Log.d(TAG, "onCompletion: mHolder == null");
                        }
                        // The finished player is released and cleared so the next play creates a
                        // new one.
                        if(mPlayer != null) mPlayer.release();
                        mPlayer = null;
                    }
                });
            } catch (Exception exception) {
                // stopSound resets the row's icons before the error toast, so the row shows play
                // again.
                stopSound();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.playError), Toast.LENGTH_LONG).show();
                mPlayer = null;
            }
        }
    }

    private void stopSound() {
        if(mHolder != null) {
            mHolder.ivPauseFile.setVisibility(View.INVISIBLE);
            mHolder.pbWaitFile.setVisibility(View.INVISIBLE);
            mHolder.ivPlayFile.setVisibility(View.VISIBLE);
        }
        // Stops and releases the player; playSound() will create a new one.
        if(mPlayer != null && mPlayer.isPlaying()) mPlayer.stop();
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Adds one to the rating under <originalCategoryName>/<name>/rating as a transaction, so
     * increments from several clients are not lost; the library may rerun doTransaction with newer
     * data, so it computes only from mutableData.
     */
    private void increaseCounter(final GallerySoundFile.GallerySoundFileItem item) {
        FirebaseDatabase.getInstance()
                .getReference(item.originalCategoryName)
                .child(item.name)
                .child("rating")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Long rating = mutableData.getValue(Long.class);
                        // A missing rating node reads as null, so the first selection stores 1; a
                        // stored 4 becomes 5.
                        if (rating == null) {
                            mutableData.setValue(1);
                        } else {
                            mutableData.setValue(rating + 1);
                        }
                        // Set value and report transaction success
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed,
                                           DataSnapshot dataSnapshot) {
                        // Transaction completed
                        Log.d(TAG, "transaction:onComplete:" + databaseError);
                    }
                });
    }

    @Override
    public void onListFragmentInteraction(final GalleryFilesRecyclerViewAdapter.ViewHolder holder, int action) {
        final GallerySoundFile.GallerySoundFileItem item = holder.mItem;
        // Action codes come from the row: 1 play, 2 pause, 3 show file info, 4 choose the file;
        // any other value does nothing.
        switch(action) {
            case 1:
                Log.d(TAG, "Action: PLAY");
                // Stopping first resets the previous row's icons while mHolder still points at it;
                // only then does mHolder move to this row.
                stopSound();
                mHolder = holder;
                // item.exists() decides between playing the local copy now and downloading it
                // first with a spinner on the row.
                if(item.exists()) {
                    holder.ivPlayFile.setVisibility(View.INVISIBLE);
                    holder.ivPauseFile.setVisibility(View.VISIBLE);
                    holder.pbWaitFile.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "Playing file : " + item.name);
                    playSound(item.name);
                } else {
                    Log.d(TAG, "Download file : " + item.categoryName + "/" + item.name + ".mp3");
                    holder.ivPlayFile.setVisibility(View.INVISIBLE);
                    holder.ivPauseFile.setVisibility(View.INVISIBLE);
                    holder.pbWaitFile.setVisibility(View.VISIBLE);
                    item.download();
                    // onLoad gets 0 for a finished download and any other value for a failure;
                    // success switches the row to pause and plays, failure restores the play icon
                    // and shows a toast.
                    item.onDownloadListener(new GallerySoundFile.GallerySoundFileItem.DownloadSoundFileListener() {
                        @Override
                        public void onLoad(int result) {
                            if(result == 0) {
                                holder.ivPlayFile.setVisibility(View.INVISIBLE);
                                holder.ivPauseFile.setVisibility(View.VISIBLE);
                                holder.pbWaitFile.setVisibility(View.INVISIBLE);
                                Log.d(TAG, "Playing file after downloading");
                                // holder.mItem is read when the download ends, so a row rebound
                                // during the download plays its newly bound item.
                                playSound(holder.mItem.name);
                            } else {
                                holder.ivPlayFile.setVisibility(View.VISIBLE);
                                holder.ivPauseFile.setVisibility(View.INVISIBLE);
                                holder.pbWaitFile.setVisibility(View.INVISIBLE);
                                Log.d(TAG, "Error occured during download");
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.downloadError), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;
            case 2:
                Log.d(TAG, "Action: PAUSE");
                stopSound();
                // stopSound() has released the player; dropping both references makes the next play
                // start a new player on a newly chosen row.
                mHolder = null;
                mPlayer = null;
                break;
            case 3:
                //Menu Item(s)
                if(galleryFilesActivityWeakReference.get() != null && !galleryFilesActivityWeakReference.get().isFinishing()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    // The message lists the file name with .mp3, its license and its credits on
                    // three lines; OK only dismisses the dialog.
                    alertDialogBuilder
                            .setMessage(
                                    getResources().getString(R.string.gfa_name) + " " + item.name + ".mp3" +
                                            "\n" +
                                            getResources().getString(R.string.gfa_license) + " " + item.license +
                                            "\n" +
                                            getResources().getString(R.string.gfa_credits) + " " + item.credit
                            )
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;
            case 4:
                //Selecting item
                stopSound();
                // The rating rises on every selection, before the existence check, so it also
                // counts choices whose download later fails.
                increaseCounter(item);
                if(item.exists()) {
                    Intent resultIntent = new Intent();
                    // A file already on the device is returned through item.getUri() under the
                    // "uri" key.
                    resultIntent.putExtra("uri", item.getUri().toString());
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    Log.d(TAG, "Download file : " + item.categoryName + "/" + item.name + ".mp3");
                    holder.ivPlayFile.setVisibility(View.INVISIBLE);
                    holder.ivPauseFile.setVisibility(View.INVISIBLE);
                    holder.pbWaitFile.setVisibility(View.VISIBLE);
                    item.download();
                    item.onDownloadListener(new GallerySoundFile.GallerySoundFileItem.DownloadSoundFileListener() {
                        @Override
                        public void onLoad(int result) {
                            if (result == 0) {
                                //Selected file is now downloaded :
                                Intent resultIntent = new Intent();
                                // The path is rebuilt the same way playSound builds it and
                                // returned as a file URI string.
                                String filename = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + "NotificationCatchApp" + File.separator +
                                        item.name + ".mp3";
                                resultIntent.putExtra("uri", Uri.fromFile(new File(filename)).toString());
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                holder.ivPlayFile.setVisibility(View.VISIBLE);
                                holder.ivPauseFile.setVisibility(View.INVISIBLE);
                                holder.pbWaitFile.setVisibility(View.INVISIBLE);
                                Log.d(TAG, "Error occured during download");
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.downloadError), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;
        }
    }
}
