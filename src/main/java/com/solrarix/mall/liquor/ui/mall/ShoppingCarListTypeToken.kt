/*
 * Gson type token for an HTTP response whose data is an unpaged list of shopping-cart entries.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.ShoppingCarEntity

class ShoppingCarListTypeToken : TypeToken<HttpResult<List<ShoppingCarEntity>>>()
