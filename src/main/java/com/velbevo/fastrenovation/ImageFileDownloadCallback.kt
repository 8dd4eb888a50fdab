/*
 * Supplies a fixed download target: invoke ignores the response and request and returns the File
 * given at construction.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

import java.io.File

class ImageFileDownloadCallback(private val file: File): (Response, Request) -> File {
    override fun invoke(response: Response, url: Request): File {
        return file
    }
}
