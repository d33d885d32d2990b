/*
 * Loads gallery categories from the database's "root" node into a static list shared by every
 * instance and by the adapter that shows it. The constructor starts one read, and only while the
 * list is empty; the result replaces the list with a browse entry (id 0) followed by one item per
 * child of root, using the child's key as name and its value's text as count. After a load it
 * refreshes the adapter and then calls the load listener; a cancelled read calls only the
 * listener. onLoadListener has to be set before the read returns, since both callbacks call the
 * listener directly.
 */
package antx.tools.catchnotification;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class GalleryCategory {

    /**
     * A list of Category items.
     */
    public static final List<GalleryCategoryItem> items = new ArrayList<>();

    /**
     * A parent item representing a piece of content.
     */
    public static class GalleryCategoryItem {
        /**
         * 0 marks the browse entry; loaded categories are numbered 1, 2, 3 in the order the
         * snapshot yields its children.
         */
        public final int id;
        public final String name;
        public final String cnt;

        public GalleryCategoryItem(int id, String name, String cnt) {
            this.id = id;
            this.name = name;
            this.cnt = cnt;
        }
    }

    /**
     * Create the category
     */
    public GalleryCategory(final CategoryRecyclerViewAdapter adapter) {
        // When the list is already filled no read starts and onLoad is never called, so isEmpty()
        // is what tells a caller whether to wait.
        if (items.isEmpty()) {
            FirebaseDatabase.getInstance()
                    .getReference("root")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            //root child = categoryName
                            //root child.value = categoryCount

                            // A second pending fetch refills the list instead of appending to it.
                            items.clear();
                            // Browse entry :
                            items.add(new GalleryCategoryItem(0, MyApplication.context.getResources().getString(R.string.browse), ""));
                            // Categories list :
                            int id = 1;
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                // A child keyed "Birds" whose value is 12 becomes an item named
                                // "Birds" with count text "12".
                                items.add(new GalleryCategoryItem(id, child.getKey(), child.getValue().toString()));
                                ++id;
                            }
                            adapter.notifyDataSetChanged();
                            listener.onLoad();
                        }

                        // On cancellation nothing is added; onLoad() still ends the waiting spinner.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            listener.onLoad();
                        }
                    });
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private GalleryCategoryListener listener;
    public interface GalleryCategoryListener {
        void onLoad();
    }
    public void onLoadListener(GalleryCategoryListener l) {
        this.listener = l;
    }
}
