/*
 * Holds a session id and timeout parsed by Gson. The nested Deserializer lets Fuel's
 * responseObject build it from a response body.
 */
package com.velbevo.fastrenovation

import com.google.gson.Gson
import com.github.kittinunf.fuel.core.ResponseDeserializable

data class SessionResults(
        val sessionId: String,
        var timeout: Int
) {
    class Deserializer : ResponseDeserializable<SessionResults> {
        override fun deserialize(content: String): SessionResults? {
            val gs = Gson()
            return gs.fromJson(content, SessionResults::class.java)
        }
    }
}
