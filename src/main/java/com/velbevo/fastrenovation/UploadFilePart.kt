/*
 * Supplies a multipart file part for a Fuel upload, ignoring the request and always labelling the
 * file as image/jpeg.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Request
import java.io.File

internal class UploadFilePart(private val file: File) : (Request) -> FileDataPart {
    override operator fun invoke(request: Request): FileDataPart {
        return FileDataPart(file, contentType = "image/jpeg")
    }
}
