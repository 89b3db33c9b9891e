/*
 * Holds a contact's name, phone number, and address split into regional parts.
 */
package com.wd.tech.bean

data class Data(
    val name: String,
    val phone: String,
    val province: String,
    val city: String,
    val area: String,
    val address: String
)
