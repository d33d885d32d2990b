package antx.tools.catchnotification;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context where classes without one (GalleryCategory, the preview player)
 * can reach it.
 */
public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
