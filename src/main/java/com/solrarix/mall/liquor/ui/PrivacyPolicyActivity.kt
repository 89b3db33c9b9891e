package com.solrarix.mall.liquor.ui

import com.solrarix.mall.liquor.R

/** 隐私政策 */
class PrivacyPolicyActivity : StaticPageActivity(R.string.screens_privacy_policy_title, R.string.screens_privacy_policy_content)
