/*
 * Holds a fingerprint and a raw JSON state object parsed from a response by Gson. Every parameter
 * has a default, so Kotlin emits a no-argument constructor and fields missing from the JSON keep
 * their defaults.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject

data class FileSaving(
        val fingerprint: String = "",
        val state: JsonObject? = null

        ) {
    class Deserializer : ResponseDeserializable<FileSaving> {
        override fun deserialize(content: String) = Gson().fromJson(content, FileSaving::class.java)
    }
}
