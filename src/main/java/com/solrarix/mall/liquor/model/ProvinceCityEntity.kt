/*
 * Models a three-level region tree in which provinces hold cities, cities hold areas, and each
 * level has an id and a name.
 */
package com.solrarix.mall.liquor.model

data class ProvinceCityEntity(
        val id: Int,
        val name: String?,
        val cityList: ArrayList<CityBean>?
) {
    data class CityBean(
            val id: Int,
            val name: String?,
            val areas: ArrayList<AreaBean>?
    ) {
        data class AreaBean(
                val id: Int,
                val name: String?
        )
    }

}
