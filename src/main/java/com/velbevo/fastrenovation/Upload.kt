/*
 * Gson model of the upload reply, which holds a list of uploadData. Deserializer parses Fuel's
 * response text into it.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Upload(
        val code: Int,
        val msg: String,
        val data: List<uploadData>
) {
    class Deserializer : ResponseDeserializable<Upload> {
        override fun deserialize(content: String) = Gson().fromJson(content, Upload::class.java)
    }
}
