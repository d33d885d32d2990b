/*
 * Finds the launcher activity through the package manager's launch intent and builds it with that
 * intent. It then drains the main looper so the category load completes, and prints the action bar
 * title and each visible row's name and count.
 */
package antx.tools.catchnotification;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: it launches the manifest's launcher activity under Robolectric on
 * the database of stubs/ and prints what the screen shows. Run: mvn -q test -Dtest=StartGallery
 */
@RunWith(RobolectricTestRunner.class)
public class StartGallery {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's class name is loaded by reflection; asSubclass throws ClassCastException
        // if the launcher is not an AppCompatActivity.
        Class<? extends AppCompatActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Database results arrive on the main looper, so without this step the rows would not be
        // there yet.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.categoryFragment);
        // Only rows the RecyclerView has laid out are its children, so a long list prints just its
        // visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.categoryName)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.categoryCnt)).getText());
        }
    }
}
