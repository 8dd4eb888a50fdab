/*
 * Gson model of the tag reply, whose data holds a system tag list and a user tag list.
 * Deserializer parses Fuel's response text into it.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Tags(
        val code: Int,
        val msg: String,
        val data: TagsData
) {
    data class TagsData(
            val systemtag: List<SystemTag>,
            val customizetag: List<CustomizeTag>
    )

    data class SystemTag(
            val id: Int,
            val text: String,
            @SerializedName("value") val newvalue: String,
            val parentid: Int
    )

    data class CustomizeTag(
            val tagid: Int,
            val user_id: Int,
            val tagname: String,
            val sort: Int
    )

    class Deserializer : ResponseDeserializable<Tags> {
        override fun deserialize(content: String) = Gson().fromJson(content, Tags::class.java)
    }
}
