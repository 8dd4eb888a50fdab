/*
 * Logs a style list reply: the code, the message, the whole data list and each field of its first
 * entry. When the request fails, style is null, so every line prints null.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object StylesCallback : (Request, Response, Result<Style, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<Style, FuelError>) {
        val (style, error) = result
        println(style?.code)
        println(style?.msg)
        println(style?.data)
        // An empty data list prints null, as a missing one does.
        println(style?.data?.firstOrNull()?.name)
        println(style?.data?.firstOrNull()?.created)
        println("风格====>" + style?.data?.firstOrNull()?.id)
        println(style?.data?.firstOrNull()?.sort)
    }
}
