/*
 * Holds a parsed response of code, message and an integer data field, with a Gson deserializer for
 * Fuel's responseObject.
 */
package com.velbevo.fastrenovation

import com.google.gson.Gson
import com.github.kittinunf.fuel.core.ResponseDeserializable

data class Release(
        val code: Int,
        val msg: String,
        val data: Int
)
{
    class Deserializer : ResponseDeserializable<Release> {
        override fun deserialize(content: String): Release? {
            val gs = Gson()
            return gs.fromJson(content, Release::class.java)
        }
    }

}
