/*
 * Shows a swipeable guide on first run and otherwise opens MainActivity at once and finishes. The
 * first-run flag is cleared only by the submit button. That button is shown only on page index 2.
 */
package com.solrarix.mall.liquor.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GuidePagerAdapter
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * @Description 功能:应用介绍
 */
class WelcomeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The comparison with false means a null util also shows the guide.
        if (MallUserSPUtil.getUtil()?.isFirstRun == false) {
            startActivity(Intent(this, MainActivity::class.java))
            return finish()
        }
        setContentView(R.layout.activity_welcome)
        vp_guide.adapter = GuidePagerAdapter(this)
        vp_guide.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                btn_submit.visibility = if (position == 2) View.VISIBLE else View.INVISIBLE
            }
        })
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Cleared before leaving, so the next launch skips the guide.
                MallUserSPUtil.getUtil()?.setFirstRun(false)
                startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                finish()
            }

        })
    }

    //使欢迎界面不能按后退键
    override fun onBackPressed() {}
}
