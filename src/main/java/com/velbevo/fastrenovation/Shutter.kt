/*
 * Gson model of a camera command reply. Gson leaves id and progress null when the reply omits
 * them, and Deserializer parses Fuel's response text.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject

/* 相机 camera.takePicture 命令的回复 */
data class Shutter(
        val name: String,
        val state: String,
        val id: String?,
        val progress: JsonObject?
) {
    class Deserializer : ResponseDeserializable<Shutter> {
        override fun deserialize(content: String) = Gson().fromJson(content, Shutter::class.java)
    }
}
