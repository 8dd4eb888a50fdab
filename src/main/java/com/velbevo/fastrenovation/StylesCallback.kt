package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object StylesCallback : (Request, Response, Result<Style, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<Style, FuelError>) {
        // Errors are ignored; on failure style is null, so every line prints null.
        val (style, error) = result
        println(style?.code)
        println(style?.msg)
        println(style?.data)
        // first() throws when data is an empty list; the safe calls guard only against null.
        println(style?.data?.first()?.name)
        println(style?.data?.first()?.created)
        println("风格====>" + style?.data?.first()?.id)
        println(style?.data?.first()?.sort)
    }
}
