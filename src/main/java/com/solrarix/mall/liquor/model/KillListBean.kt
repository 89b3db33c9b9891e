package com.solrarix.mall.liquor.model

/** One seckill row of a page (the list element of KillBean). */
typealias KillListBean = KillBean.DataBean.ListBean
