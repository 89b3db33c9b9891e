/*
 * Runs the first-run guide from the launcher. The guide's pager has three pages, and its submit
 * button becomes visible only on the last one. Clicking it starts MainActivity, finishes the guide
 * and clears the stored first-run flag.
 */
package com.solrarix.mall.liquor.ui

import android.view.View
import com.solrarix.mall.liquor.AppRun
import com.solrarix.mall.liquor.MallUserSPUtil
import kotlinx.android.synthetic.main.activity_welcome.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The first-run guide, from the launcher intent. */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Test
    fun guideShowsThreePagesThenOpensMainAndIsSkippedNextTime() {
        val guide = AppRun.launch() as WelcomeActivity
        assertEquals(3, guide.vp_guide.adapter!!.count)
        assertEquals(View.INVISIBLE, guide.btn_submit.visibility)
        guide.vp_guide.currentItem = 2
        assertEquals(View.VISIBLE, guide.btn_submit.visibility)

        guide.btn_submit.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
        assertFalse(MallUserSPUtil.getUtil()!!.isFirstRun)

        // With the first-run flag now false, a second launch finishes at once and forwards
        // straight to MainActivity without showing the guide.
        val again = AppRun.launch()
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
