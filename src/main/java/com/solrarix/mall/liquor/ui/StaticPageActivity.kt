package com.solrarix.mall.liquor.ui

import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.BaseActivity
import kotlinx.android.synthetic.main.activity_static_page.*

/**
 * A title and a fixed text: base of the about, user-agreement and privacy-policy pages.
 */
abstract class StaticPageActivity(private val titleRes: Int, private val contentRes: Int) : BaseActivity() {

    override fun initLayout(): Int = R.layout.activity_static_page

    override fun initView() {
        title_bar.setTitle(getString(titleRes))
        title_bar.setLeftLayoutClickListener { finish() }
        tv_page_content.setText(contentRes)
    }

    override fun initData() {
    }
}
