/*
 * Shows the sounds of one category in a RecyclerView. onCreateView starts a GallerySoundFile read
 * for the category named in the host activity's intent and gives its item list to a
 * GalleryFilesRecyclerViewAdapter. When the read ends, the adapter is refreshed and the host's
 * spinner is hidden. The listener captured in onAttach runs before onCreateView, so the adapter
 * receives the activity as its listener.
 */
package antx.tools.catchnotification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The sounds of the category named by the activity's "categoryName" extra. The activity holding
 * it receives the row actions as its {@link OnListFragmentInteractionListener}.
 */
public class GalleryFilesFragment extends Fragment {
    private OnListFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Creating GallerySoundFile starts the database read at once. The load listener set below
        // still arrives in time because the result is delivered later, on the main thread.
        GallerySoundFile soundFile = new GallerySoundFile(getActivity().getIntent().getStringExtra("categoryName"));
        // The adapter keeps the very list that GallerySoundFile fills, so rows appear only after
        // notifyDataSetChanged in onLoad.
        final GalleryFilesRecyclerViewAdapter adapter = new GalleryFilesRecyclerViewAdapter(soundFile.items, mListener);
        recyclerView.setAdapter(adapter);
        soundFile.onLoadListener(new GallerySoundFile.GallerySoundFileListener() {
            @Override
            public void onLoad() {
                adapter.notifyDataSetChanged();
                // The activity may already be gone when a slow load ends, so the host is only
                // called while one is attached.
                if (getActivity() != null) ((GalleryFilesActivity) getActivity()).hideFilesWaiting();
            }
        });
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Actions: 1 play, 2 pause, 3 details, 4 choose.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(GalleryFilesRecyclerViewAdapter.ViewHolder holder, int action);
    }
}
