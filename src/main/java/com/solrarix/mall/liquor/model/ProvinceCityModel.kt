/*
 * Stores province ids flat, city ids nested once and area ids nested twice.
 */
package com.solrarix.mall.liquor.model

data class ProvinceCityModel(
        var provinceIdList: ArrayList<Int?>,
        var cityIdList: ArrayList<List<Int?>>,
        var areaIdList: ArrayList<List<List<Int>>>
)
