/*
 * Binds each sound item to a row with its name and its play, pause, info and wait views, and turns
 * taps on those views into numbered actions for the fragment's listener. It works on the list
 * object owned by GallerySoundFile, not a copy, so items added there show once the fragment calls
 * notifyDataSetChanged. Each click hands over the whole ViewHolder, so the receiver can switch the
 * row's icons and read the bound item.
 */
package antx.tools.catchnotification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a {@link GallerySoundFile.GallerySoundFileItem} and
 * reports its actions to the specified {@link GalleryFilesFragment.OnListFragmentInteractionListener}:
 * 1 play, 2 pause, 3 details, 4 choose (a tap on the row).
 */
public class GalleryFilesRecyclerViewAdapter extends RecyclerView.Adapter<GalleryFilesRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, so getItemCount follows its size as it grows.
     */
    private final List<GallerySoundFile.GallerySoundFileItem> mValues;
    private final GalleryFilesFragment.OnListFragmentInteractionListener mListener;

    public GalleryFilesRecyclerViewAdapter(List<GallerySoundFile.GallerySoundFileItem> items, GalleryFilesFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_gallery_files, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the listener can find the item that the tapped row shows.
        holder.mItem = mValues.get(position);
        holder.mName.setText(mValues.get(position).name);
        // Click listeners are set again on every bind because recycled holders move to other
        // items. Each listener captures this holder and its action code.
        setAction(holder.ivPlayFile, holder, 1);
        setAction(holder.ivPauseFile, holder, 2);
        setAction(holder.ivInfoFile, holder, 3);
        setAction(holder.mView, holder, 4);
    }

    private void setAction(View view, final ViewHolder holder, final int action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null when the fragment was not attached when the adapter was
                // built, and then taps do nothing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder, action);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The fields are public because the listener and the tests read and switch a row's views
     * directly, for example pbWaitFile while a download runs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final ImageView ivPlayFile;
        public final ImageView ivPauseFile;
        public final ProgressBar pbWaitFile;
        public final ImageView ivInfoFile;
        public GallerySoundFile.GallerySoundFileItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.fileName);
            ivPlayFile = view.findViewById(R.id.ivPlayFile);
            ivPauseFile = view.findViewById(R.id.ivPauseFile);
            pbWaitFile = view.findViewById(R.id.pbWaitFile);
            ivInfoFile = view.findViewById(R.id.ivInfoFile);
        }
    }
}
