package com.velbevo.fastrenovation.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads a multipart MJPEG stream one JPEG frame at a time (from its SOI to its EOI marker).
 */
class MJpegInputStream(stream: InputStream) : DataInputStream(BufferedInputStream(stream)) {

    /* 读取下一帧, 流结束时返回 null */
    @Throws(IOException::class)
    fun readMJpegFrame(): Bitmap? {
        var last = 0
        while (true) {
            val b = read()
            if (b < 0) return null
            if (last == 0xFF && b == 0xD8) break
            last = b
        }
        val frame = ByteArrayOutputStream()
        frame.write(0xFF)
        frame.write(0xD8)
        last = 0
        while (true) {
            val b = read()
            if (b < 0) return null
            frame.write(b)
            if (last == 0xFF && b == 0xD9) break
            last = b
        }
        val bytes = frame.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
