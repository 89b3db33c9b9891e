package com.solrarix.mall.liquor.ui

import com.solrarix.mall.liquor.R

/** 用户协议 */
class UserPolicyActivity : StaticPageActivity(R.string.screens_user_policy_title, R.string.screens_user_policy_content)
