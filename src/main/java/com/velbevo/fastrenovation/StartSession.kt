/*
 * Gson model of a camera reply whose results are read into SessionResults. Deserializer parses
 * Fuel's response text with a new Gson.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class StartSession(
        val name: String,
        val state: String,
        val results: SessionResults
) {
    class Deserializer : ResponseDeserializable<StartSession> {
        override fun deserialize(content: String) = Gson().fromJson(content, StartSession::class.java)
    }
}
