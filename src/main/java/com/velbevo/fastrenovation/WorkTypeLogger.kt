/*
 * Prints the parsed reply: its code, message, list and the fields of the first category.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

object WorkTypeLogger : (Request, Response, Result<WorkType, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<WorkType, FuelError>) {
        // On an error, data is null and every line prints "null". An empty list does the same for
        // the first-category fields.
        val (data, error) = result

        println("${data?.code}")
        println("${data?.msg}")
        println("${data?.data}")
        println("作品分类===>${data?.data?.firstOrNull()?.cate_id}")
        println("${data?.data?.firstOrNull()?.fk_user_id}")
        println("${data?.data?.firstOrNull()?.name}")
        println("${data?.data?.firstOrNull()?.pano_num}")
    }
}
