/*
 * Opens the shell and clicks the order tab. This must hide the home fragment, show the order
 * fragment and move the selected state from the home button to the order button. Every tab
 * button's label is then measured under native graphics, so real text heights are used.
 */
package com.solrarix.mall.liquor.ui.main;

import android.widget.TextView;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.home.HomeFragment;
import com.solrarix.mall.liquor.ui.home.OrderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main shell opens on the home tab and its tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsSwitch() throws Exception {
        MainActivity main = Shell.open();
        assertFalse(Shell.tab(main, HomeFragment.class).isHidden());
        Shell.click(main, R.id.mtv_main_order);
        assertFalse(Shell.tab(main, OrderFragment.class).isHidden());
        assertTrue(Shell.tab(main, HomeFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.mtv_main_order).isSelected());
        assertFalse(main.findViewById(R.id.mtv_main_home).isSelected());
        int[] tab = new int[2], label = new int[2]; // each label whole inside its tab
        for (int id : new int[]{R.id.mtv_main_home, R.id.mtv_main_friend, R.id.mtv_main_order, R.id.mtv_main_mine, R.id.mtv_main_discover}) {
            TextView text = main.findViewById(id).findViewById(R.id.tv_tab_text);
            main.findViewById(id).getLocationInWindow(tab);
            text.getLocationInWindow(label);
            // The label must be at least as tall as its text layout, so no line is clipped, and
            // its bottom must not pass its tab's bottom. For example, a tab at y 1800 with height
            // 120 allows a label at 1850 that is up to 70 high. On failure the message prints
            // these numbers.
            assertTrue(text.getText() + " cut off " + text.getHeight() + " " + text.getLayout().getHeight() + " " + label[1] + " " + tab[1] + " " + main.findViewById(id).getHeight(), text.getHeight() >= text.getLayout().getHeight()
                    && label[1] + text.getHeight() <= tab[1] + main.findViewById(id).getHeight());
        }
    }
}
