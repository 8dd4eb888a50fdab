/*
 * Suspends until the Fuel request completes, then returns the request, the response and the value
 * the given deserializer produced, as one Triple.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponse

suspend fun <T : Any> awaitStringResponseBody(request: Request, deserializable: Deserializable<T>): Triple<Request, Response, T> {
    return request.awaitResponse(deserializable)
}
