/*
 * Prints the request, the response and, when the call succeeded, the reply body as text.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

object WorkTypeBodyLogger : (Request, Response, Result<ByteArray, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        println(request)
        println(response)
        val (bytes, error) = result
        // On an error, the bytes are null, so only the request and response are printed.
        if (bytes != null) {
            println("[response bytes] ${String(bytes)}")
        }
    }
}
