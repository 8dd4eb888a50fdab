/*
 * Prints a deserialized IndustryType result: its code, msg and data list, then each field of the
 * first data entry.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

object IndustryTypeResponseLogger : (Request, Response, Result<IndustryType, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<IndustryType, FuelError>) {

        // Every access is null-safe, so a failed result or an empty data list prints null rather
        // than throwing.
        val (industryType, err) = result
        println(industryType?.code)
        println(industryType?.msg)
        println(industryType?.data)
        println("行业分类===>" + industryType?.data?.firstOrNull()?.tagid)
        println(industryType?.data?.firstOrNull()?.type)
        println(industryType?.data?.firstOrNull()?.tagname)
        println(industryType?.data?.firstOrNull()?.sort)


    }
}
