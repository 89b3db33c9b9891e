package com.solrarix.mall.liquor;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app from its launcher intent against the backend stand-in; prints the texts of
 * the visible views of the guide and, past it, of the main screen, and saves target/start-guide.png and start.png. Left out of `mvn -B test`; run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void server() throws Exception {
        System.out.println("backend stand-in at " + AppRun.startServer());
    }

    @Test
    public void start() throws Exception {
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = AppRun.launch();
        show(activity, "start-guide");
        // the guide, as a user goes through it: its third page, then its button
        ((ViewPager) activity.findViewById(R.id.vp_guide)).setCurrentItem(2);
        activity.findViewById(R.id.btn_submit).performClick();
        while (activity.isFinishing()) {
            Activity next = AppRun.next(activity);
            if (next == null) break;
            activity = next;
        }
        show(activity, "start");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : AppRun.texts(root)) System.out.println("  " + text);
        AppRun.png(root, name);
        System.out.println("screenshot: target/" + name + ".png");
    }
}
