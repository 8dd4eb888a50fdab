/*
 * Prints download progress as a percentage. For example, 512 of 2048 bytes prints 25.0 %.
 */
package com.velbevo.fastrenovation

object ImageFileProgressListener: (Long, Long) -> Unit {
    override fun invoke(readBytes: Long, totalBytes: Long) {
        val progress = readBytes.toFloat() / totalBytes.toFloat() * 100
        println("Bytes downloaded $readBytes / $totalBytes ($progress %)")
    }
}
