/*
 * Shows a list of gallery category items as rows inflated from the category layout, one row per
 * entry, each with the item's name and count text. Each bound row keeps its item, and a tap passes
 * that item to the listener when one was given. The list is kept by reference, so changes made to
 * it elsewhere appear only after the owner calls notifyDataSetChanged.
 */
package antx.tools.catchnotification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link GalleryCategory.GalleryCategoryItem} and makes a call to the
 * specified {@link CategoryFragment.OnListFragmentInteractionListener}.
 */
public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {

    private final List<GalleryCategory.GalleryCategoryItem> mValues;
    private final CategoryFragment.OnListFragmentInteractionListener mListener;

    public CategoryRecyclerViewAdapter(List<GalleryCategory.GalleryCategoryItem> items, CategoryFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is not attached to parent here (false) because the RecyclerView attaches each
        // row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click handler reads holder.mItem at tap time, not this position, so after a row is
        // recycled and rebound a tap reports the newly bound item.
        holder.mItem = mValues.get(position);
        holder.mName.setText(mValues.get(position).name);
        // cnt is a String, so setText shows it as text; an empty count, as on the browse entry,
        // leaves the field blank.
        holder.mCnt.setText(mValues.get(position).cnt);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final TextView mCnt;
        public GalleryCategory.GalleryCategoryItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.categoryName);
            mCnt = view.findViewById(R.id.categoryCnt);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mName.getText() + "'";
        }
    }
}
