/*
 * Wraps one ListView and one ArrayAdapter of File in an AlertDialog.Builder. changeFolder is the
 * only place that refills them, and it also resets the recorded choice and the title. show runs
 * changeFolder on the current folder before building the dialog, and keeps the built dialog so
 * later folder changes can retitle it. The setters return the builder and belong before show,
 * since the listener is used on the first tap.
 */
package antx.tools.catchnotification;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Internal file chooser, starting at the external storage folder. It lists ".." to go up, then
 * the subfolders, then the files whose names match the filter. A tap on a folder opens it, a tap
 * on a file chooses it and calls OnClickFile; OK calls OnSelectedFile with the chosen file.
 */
public class OpenFileDialog extends AlertDialog.Builder {
    private File currentFolder = Environment.getExternalStorageDirectory();
    /**
     * The path of the last tapped file. It is null until a file is tapped and becomes null again
     * after each folder change.
     */
    private String selectedFile;
    /**
     * A whole-name regular expression; the default matches any name.
     */
    private String filter = ".*";
    private Drawable folderIcon;
    private Drawable fileIcon;
    private OpenDialogListener listener;
    private final ListView listView;
    private final ArrayAdapter<File> adapter;
    /**
     * Null until show, so before then changeFolder only sets the builder's title.
     */
    private AlertDialog dialog;

    public interface OpenDialogListener {
        void OnSelectedFile(String fileName);
        void OnClickFile(String fileName);
    }

    public OpenFileDialog(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_activated_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // The parent entry is recognised by being equal to the current folder's parent and
                // is labelled ".."; every other entry shows its bare name.
                view.setText(file.equals(currentFolder.getParentFile()) ? ".." : file.getName());
                // An icon that was never set is null, so that row has no icon.
                view.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? folderIcon : fileIcon, null, null, null);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = adapter.getItem(position);
                if (file.isDirectory()) {
                    changeFolder(file);
                } else {
                    selectedFile = file.getPath();
                    listener.OnClickFile(selectedFile);
                }
            }
        });
        setView(listView);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // If no file has been tapped since the last folder change, OK only closes the
                // dialog.
                if (selectedFile != null) listener.OnSelectedFile(selectedFile);
            }
        });
        setNegativeButton(android.R.string.cancel, null);
    }

    public OpenFileDialog setFolderIcon(Drawable icon) {
        folderIcon = icon;
        return this;
    }

    public OpenFileDialog setFileIcon(Drawable icon) {
        fileIcon = icon;
        return this;
    }

    /**
     * A regular expression that the whole file name must match, e.g. ".*\\.mp3".
     */
    public OpenFileDialog setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
        this.listener = listener;
        return this;
    }

    private void changeFolder(File folder) {
        currentFolder = folder;
        selectedFile = null;
        listView.clearChoices();
        adapter.clear();
        // A root folder has no parent, so no ".." entry is added.
        if (folder.getParentFile() != null) adapter.add(folder.getParentFile());
        // listFiles returns null for an unreadable folder, which leaves at most the ".." entry.
        File[] files = folder.listFiles();
        if (files != null) {
            // Folders first, each group by name.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // A folder always sorts before a file. Otherwise names compare ignoring case,
                    // so "music" sorts before "Song.mp3".
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                // Folders are always listed, but files need a full match: ".*\\.mp3" keeps
                // "song.mp3" and drops "notes.txt".
                if (file.isDirectory() || file.getName().matches(filter)) adapter.add(file);
            }
        }
        setTitle(folder.getPath());
        if (dialog != null) dialog.setTitle(folder.getPath());
    }

    @Override
    public AlertDialog show() {
        // Refilling first means every show opens on a fresh listing with no choice recorded.
        changeFolder(currentFolder);
        dialog = super.show();
        return dialog;
    }
}
