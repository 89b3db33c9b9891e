/*
 * Holds a config id and a freight amount, and extends DataSupport.
 */
package com.solrarix.mall.liquor.model

import com.renvafen.litedao.crud.DataSupport

data class AppConfigEntity(
    val configId: Int,
    val freight: Double
) : DataSupport()
