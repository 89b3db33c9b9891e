/*
 * Gets a test to the main activity the way a user reaches it, and looks up fragments by the
 * class-name tags they are added under.
 */
package com.solrarix.mall.liquor.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.WelcomeActivity;

/** The main shell as a user reaches it: the launcher, through the first-run guide. */
final class Shell {
    private Shell() {
    }

    static MainActivity open() throws Exception {
        // The server is started before the launch, so the shell's first requests are answered.
        AppRun.startServer();
        Activity activity = AppRun.launch();
        // The guide shows only on a first run. Its button is clicked without paging because
        // performClick runs the listener even while the button is invisible.
        if (activity instanceof WelcomeActivity) {
            activity.findViewById(R.id.btn_submit).performClick();
            activity = AppRun.next(activity);
        }
        return (MainActivity) activity;
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Tabs live in MainFragment's child manager, while top pages live in the activity's own
        // manager.
        Fragment shell = main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return type.cast(shell.getChildFragmentManager().findFragmentByTag(type.getName()));
    }

    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.settle();
    }
}
