package com.solrarix.mall.liquor.ui.main;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.home.HomeFragment;
import com.solrarix.mall.liquor.ui.home.OrderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: the main shell opens on the home tab and its tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    @Test
    public void tabsSwitch() throws Exception {
        MainActivity main = Shell.open();
        assertFalse(Shell.tab(main, HomeFragment.class).isHidden());
        Shell.click(main, R.id.mtv_main_order);
        assertFalse(Shell.tab(main, OrderFragment.class).isHidden());
        assertTrue(Shell.tab(main, HomeFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.mtv_main_order).isSelected());
        assertFalse(main.findViewById(R.id.mtv_main_home).isSelected());
    }
}
