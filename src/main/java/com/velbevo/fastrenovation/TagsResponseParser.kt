/*
 * Parses a Fuel string result as Tags JSON with Gson and prints the fields of the first system tag
 * and first customize tag.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson

object TagsResponseParser : (Result<String, FuelError>) -> Unit {
    override fun invoke(str: Result<String, FuelError>) {
        val (string, erro) = str

        // A FuelError leaves the string null, so the function returns before parsing.
        if (erro != null) {
            return
        }

        val gson = Gson()

        // The Tags bean reads "value" as newvalue; the parent fields are not read
        val bean = gson.fromJson<Tags>(string, Tags::class.java)
        // firstOrNull yields null for an empty list, so a missing first entry prints null for each
        // field.
        println("系统tag" + bean.data.systemtag.firstOrNull()?.id)
        println(bean.data.systemtag.firstOrNull()?.text)
        println(bean.data.systemtag.firstOrNull()?.newvalue)
        println(bean.data.systemtag.firstOrNull()?.parentid)

        // Customize tags are read through their own fields, tagid and tagname, not the system tag
        // fields.
        println(bean.data.customizetag.firstOrNull()?.tagid)
        println(bean.data.customizetag.firstOrNull()?.user_id)
        println(bean.data.customizetag.firstOrNull()?.tagname)
        println(bean.data.customizetag.firstOrNull()?.sort)


    }
}
