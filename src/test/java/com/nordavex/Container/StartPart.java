package com.nordavex.Container;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.nordavex.AppHost;
import com.nordavex.data.PhotoMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

// Android's part in the start tests and in AppStart: launching the app's launcher activity, building each
// activity the app starts, and waiting for it with the main looper's clock going on.
public class StartPart {

    // Android starts the package's launcher activity; the user allows the storage the splash asks for
    public static Activity launch() {
        // Storage is granted before launching so that the start is not held up on a permission
        // request.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    // Builds the activity the intent names and takes it to the resumed state
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // Loads the activity named by the intent's component. An intent with no component
            // fails here, and so does a class that is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    // The next activity the given one starts, waiting for it up to ms
    public static Intent next(Activity a, long ms) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each successful poll takes the intent off the started-activity queue, so the next call
        // sees the one after it.
        AppHost.waitFor(ms, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    // From the launcher through the splash sync to the screen the splash opens
    public static ActivityController<? extends Activity> startToHome() {
        Activity main = launch();
        Activity splash = start(next(main, 1000)).get();
        // The splash waits on its sync, so it gets 30 s, against 1 s for the launcher's hand-off.
        return start(next(splash, 30000));
    }

    // The titles of the tiles a menu shows (empty filler cells left out)
    public static List<String> tiles(Activity a, int gridId) {
        List<String> titles = new ArrayList<>();
        GridView grid = a.findViewById(gridId);
        // A grid with no adapter yet gives an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            String t = ((PhotoMenu) grid.getAdapter().getItem(i)).getTitle();
            if (!t.equals("")) titles.add(t);
        }
        return titles;
    }
}
