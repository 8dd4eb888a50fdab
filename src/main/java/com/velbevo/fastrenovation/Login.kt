/*
 * Gson model of the login reply. The LoginData fields are nullable, which matches Gson leaving
 * absent keys null, and Deserializer parses Fuel's response text.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Login(
        val code: Int,
        val msg: String,
        val data: LoginData?
) {
    data class LoginData(
            val access_token: String?,
            val avatar: String?,
            val nickname: String?
    )

    class Deserializer : ResponseDeserializable<Login> {
        override fun deserialize(content: String) = Gson().fromJson(content, Login::class.java)
    }
}
