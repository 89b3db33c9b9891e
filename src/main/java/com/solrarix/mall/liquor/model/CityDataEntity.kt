/*
 * Holds hot cities and a full city list, each list nullable, with list entries sortable by their
 * index letter.
 */
package com.solrarix.mall.liquor.model

import java.util.ArrayList

/**
 * 城市数据相关bean
 */
data class CityDataEntity(

    val hotCityList: ArrayList<HotCityListBean>?,
    val cityList: ArrayList<CityListBean>?

) {
    data class HotCityListBean(

        val cityName: String?,
        val cityCode: String?

    ) {
    }

    data class CityListBean(
            /** 首字母**/
            var index: String?,
            /** 标签**/
            val label: String?,
            /** 名称**/
            val name: String?,
            /** 拼音**/
            val pinyin: String?,
            /** 邮编**/
            val zip: String?
    ) : Comparable<CityListBean> {

        /**
         * 重写比较方法，首字母为空时按“#”比较
         * 十六进制
         * “ ”空
         * 0 - 9  30-39
         * A - Z 41-5A
         * a - z  61-7a
         */
        override fun compareTo(other: CityListBean): Int {
            // A null index compares as "#", which sorts before digits and letters, so null against
            // "A" gives a negative result and such cities come first.
            return (index ?: "#").let { it.compareTo(other.index ?: "#") }
        }
    }
}
