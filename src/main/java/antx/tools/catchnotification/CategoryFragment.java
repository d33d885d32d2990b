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
 * The list of categories. The activity holding it receives the taps as its
 * {@link OnListFragmentInteractionListener}.
 */
public class CategoryFragment extends Fragment {
    private OnListFragmentInteractionListener mListener;
    private GalleryCategory category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        CategoryRecyclerViewAdapter adapter = new CategoryRecyclerViewAdapter(GalleryCategory.items, mListener);
        recyclerView.setAdapter(adapter);
        category = new GalleryCategory(adapter);
        category.onLoadListener(new GalleryCategory.GalleryCategoryListener() {
            @Override
            public void onLoad() {
                hideWaiting();
            }
        });
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list loaded earlier in this process is not fetched again, so onLoad() never fires.
        // onStart() runs after the activity's onCreate() has shown the spinner.
        if (!category.isEmpty()) hideWaiting();
    }

    private void hideWaiting() {
        if (getActivity() != null) ((GalleryActivity) getActivity()).hideCategoryWaiting();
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

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(GalleryCategory.GalleryCategoryItem item);
    }
}
