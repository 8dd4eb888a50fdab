/*
 * Model for a code-and-message reply. Its Deserializer lets Fuel parse the response text through
 * Gson.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class deleteProject(
        val code: Int,
        val msg: String
) {
    class Deserializer : ResponseDeserializable<deleteProject> {
        override fun deserialize(content: String) = Gson().fromJson(content, deleteProject::class.java)
    }
}
