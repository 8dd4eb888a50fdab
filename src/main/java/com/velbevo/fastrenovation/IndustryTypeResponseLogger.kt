package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

object IndustryTypeResponseLogger : (Request, Response, Result<IndustryType, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<IndustryType, FuelError>) {

        val (IndustryType, err) = result
        println(IndustryType?.code)
        println(IndustryType?.msg)
        println(IndustryType?.data)
        println("行业分类===>" + IndustryType?.data?.firstOrNull()?.tagid)
        println(IndustryType?.data?.firstOrNull()?.type)
        println(IndustryType?.data?.firstOrNull()?.tagname)
        println(IndustryType?.data?.firstOrNull()?.sort)


    }
}
