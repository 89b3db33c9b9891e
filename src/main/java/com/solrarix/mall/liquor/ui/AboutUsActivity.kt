package com.solrarix.mall.liquor.ui

import com.solrarix.mall.liquor.R

/** 关于我们 */
class AboutUsActivity : StaticPageActivity(R.string.screens_about_title, R.string.screens_about_content)
