/*
 * Robolectric tests for a fragment stack hosted by StackTestActivity. The scenarios are start then
 * back, result delivery on pop, and SINGLETASK. Each Page subclass records its callbacks as
 * strings, so a test can assert their order or presence. The main looper is idled after each
 * navigation so the transactions and animations finish before the stack is inspected.
 */
package com.renvafen.fragmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentStackTest {

    /**
     * Logging every visibility and result callback into events lets a test compare exact order
     * with a single toString.
     */
    public static class Page extends BaseFragment {
        final List<String> events = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void viewCreate(Bundle savedInstanceState) {
            // Also records whether the fragment's view already exists when viewCreate runs.
            events.add("viewCreate:" + (getView() != null));
        }

        @Override
        public void onLazyInitView(Bundle savedInstanceState) {
            events.add("lazy");
        }

        @Override
        public void onEnterAnimationEnd(Bundle savedInstanceState) {
            events.add("enterEnd");
        }

        @Override
        public void onSupportVisible() {
            events.add("visible");
        }

        @Override
        public void onSupportInvisible() {
            events.add("invisible");
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            // Prints the request code, the result code and the "k" extra; RESULT_OK is -1, so the
            // expected string is "result:7,-1,v".
            events.add("result:" + requestCode + "," + resultCode + "," + (data == null ? null : data.getString("k")));
        }
    }

    public static class PageA extends Page {
    }

    public static class PageB extends Page {
    }

    public static class PageC extends Page {
    }

    private StackTestActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(StackTestActivity.class).setup().get();
    }

    private void settle() {
        // Advancing one second of looper time runs pending transactions and lets enter animations
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private BaseFragment top() {
        return SupportHelper.getTopFragment(activity.getSupportFragmentManager());
    }

    @Test
    public void startThenBack() {
        PageA a = new PageA();
        activity.loadRootFragment(StackTestActivity.CONTAINER, a);
        settle();
        // A root page sees viewCreate with its view present, then lazy init, then visible, then
        // the end of the enter animation.
        assertEquals("[viewCreate:true, lazy, visible, enterEnd]", a.events.toString());
        PageB b = new PageB();
        a.start(b);
        // Running a single task stops mid-transition so the clickable flag can be checked while
        // the enter animation runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // touches are swallowed while the enter animation runs
        assertFalse(activity.mFragmentClickable);
        settle();
        assertTrue(activity.mFragmentClickable);
        assertSame(b, top());
        assertTrue(a.isHidden());
        // The root counts as a back-stack entry, so two pages give two.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(b.events.contains("enterEnd"));
        assertTrue(a.events.contains("invisible"));

        // The first back pops b, and a is shown again and visible.
        activity.onBackPressed();
        settle();
        assertSame(a, top());
        assertFalse(a.isHidden());
        assertTrue(a.isSupportVisible());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        settle();
        // With only the root left, back finishes the activity instead of popping it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultDeliveredOnPop() {
        PageA a = new PageA();
        activity.loadRootFragment(StackTestActivity.CONTAINER, a);
        settle();
        PageB b = new PageB();
        a.startForResult(b, 7);
        settle();
        Bundle data = new Bundle();
        data.putString("k", "v");
        // Stores RESULT_OK with k set to v, which a receives after b pops.
        b.setFragmentResult(Activity.RESULT_OK, data);
        b.pop();
        settle();
        assertTrue(a.events.contains("result:7,-1,v"));
        assertSame(a, top());
    }

    @Test
    public void singleTaskBringsExistingToTop() {
        PageA a = new PageA();
        activity.loadRootFragment(StackTestActivity.CONTAINER, a);
        settle();
        PageB b = new PageB();
        a.start(b);
        settle();
        PageC c = new PageC();
        b.start(c);
        settle();
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Although a new PageA instance is passed, SINGLETASK brings the existing a to the top and
        // pops b and c, leaving one entry.
        c.start(new PageA(), BaseFragment.SINGLETASK);
        settle();
        assertSame(a, top());
        assertTrue(a.isSupportVisible());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Fragments are looked up by their class name as tag, so a null result shows b is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PageB.class.getName()));
    }
}
