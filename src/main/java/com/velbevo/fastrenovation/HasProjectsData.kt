/*
 * Payload holding a list of ProjectItem entries plus a count, with a Deserializer so Fuel can
 * parse this object directly from a response body with Gson.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class HasProjectsData(
        val list: ArrayList<ProjectItem>,
        val count: Int

        ) {
    class Deserializer : ResponseDeserializable<HasProjectsData> {
        override fun deserialize(content: String) = Gson().fromJson(content, HasProjectsData::class.java)
    }
}
