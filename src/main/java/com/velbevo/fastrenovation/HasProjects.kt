/*
 * Response envelope with a numeric code, a message and a HasProjectsData payload. Gson fills the
 * nested payload by reflection while parsing, so its own Deserializer is not involved.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class HasProjects(
        val code: Int,
        val msg: String,
        val data: HasProjectsData

        ) {
    class Deserializer : ResponseDeserializable<HasProjects> {
        override fun deserialize(content: String) = Gson().fromJson(content, HasProjects::class.java)
    }
}
