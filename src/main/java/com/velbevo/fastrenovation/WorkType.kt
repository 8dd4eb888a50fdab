/*
 * Gson model of the work-category reply; each WorkTypeData carries its owner's user id and a
 * pano_num. Deserializer parses Fuel's response text into it.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class WorkType(
        val code: Int,
        val msg: String,
        val data: List<WorkTypeData>?
) {
    data class WorkTypeData(
            val cate_id: Int,
            val fk_user_id: Int,
            val name: String,
            val pano_num: Int
    )

    class Deserializer : ResponseDeserializable<WorkType> {
        override fun deserialize(content: String) = Gson().fromJson(content, WorkType::class.java)
    }
}
