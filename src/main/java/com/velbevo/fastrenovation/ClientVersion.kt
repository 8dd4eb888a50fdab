/*
 * Holds a client version name and a mutable state read from a JSON response, and Deserializer lets
 * Fuel build it from the body through Gson.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class ClientVersion(
        val name: String,
        var state: String
        ) {
    class Deserializer : ResponseDeserializable<ClientVersion> {
        override fun deserialize(content: String) = Gson().fromJson(content, ClientVersion::class.java)
    }
}
