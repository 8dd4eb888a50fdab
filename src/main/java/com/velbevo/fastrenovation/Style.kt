/*
 * Gson model of the style reply: code and msg beside an optional data list. Deserializer parses
 * Fuel's response text into it.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Style(
        val code: Int,
        val msg: String,
        val data: List<StyleData>?
) {
    data class StyleData(
            val id: Int,
            val name: String,
            val created: String,
            val sort: Int
    )

    class Deserializer : ResponseDeserializable<Style> {
        override fun deserialize(content: String) = Gson().fromJson(content, Style::class.java)
    }
}
