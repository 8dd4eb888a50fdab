/*
 * Gson model of the industry-type reply. Deserializer lets Fuel parse the response text into it,
 * and Gson leaves data null when the reply has none.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class IndustryType(
        val code: Int,
        val msg: String,
        val data: List<IndustryTypeData>?
) {
    data class IndustryTypeData(
            val tagid: Int,
            val type: Int,
            val tagname: String,
            val sort: Int
    )

    class Deserializer : ResponseDeserializable<IndustryType> {
        override fun deserialize(content: String) = Gson().fromJson(content, IndustryType::class.java)
    }
}
