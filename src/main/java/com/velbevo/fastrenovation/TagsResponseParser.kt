package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson

object TagsResponseParser : (Result<String, FuelError>) -> Unit {
    override fun invoke(str: Result<String, FuelError>) {
        val (string, erro) = str

        if (erro != null) {
            return
        }

        val gson = Gson()

        // Rewrite the raw JSON so it matches the Tags bean fields
        val strtemp = string
            ?.replace("null", "")
            ?.replace("value", "newvalue")
            ?.replace(",\"parentnewvalue\":", "")
            ?.replace(",\"parenttext\":", "")
            ?.replace(",\"childtags\":", "")

        val bean = gson.fromJson<Tags>(strtemp, Tags::class.java)
        println("系统tag" + bean.data.systemtag.first().id)
        println(bean.data.systemtag.first().text)
        println(bean.data.systemtag.first().newvalue)
        println(bean.data.systemtag.first().parentid)

        println(bean.data.customizetag.first().tagid)
        println(bean.data.customizetag.first().user_id)
        println(bean.data.customizetag.first().tagname)
        println(bean.data.customizetag.first().sort)


    }
}
