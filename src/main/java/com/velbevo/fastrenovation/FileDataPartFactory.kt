/*
 * Supplies a Fuel multipart part that always sends the given file as image/jpeg, whatever request
 * it receives.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Request

import java.io.File

internal class FileDataPartFactory(private val file: File) : (Request) -> FileDataPart {
    override fun invoke(it: Request): FileDataPart =
            FileDataPart(file = file, contentType = "image/jpeg")
}
