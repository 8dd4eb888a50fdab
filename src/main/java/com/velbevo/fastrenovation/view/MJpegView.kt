/*
 * Decodes frames from an MJpegInputStream on a background reader thread and draws the latest one
 * stretched over the view. The reader runs only while playing is set and the source it started
 * with is still the current one. play, stopPlay and setSource change those conditions, and they
 * clear thread so that start can launch a fresh reader.
 */
package com.velbevo.fastrenovation.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import java.io.IOException

/**
 * Shows the frames of its MJPEG source while it plays.
 */
class MJpegView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var source: MJpegInputStream? = null
    /**
     * The reader thread writes this and onDraw reads it on the UI thread, so it is volatile.
     */
    @Volatile private var frame: Bitmap? = null
    @Volatile private var playing = false
    private var thread: Thread? = null

    fun play() {
        playing = true
        start()
    }

    fun stopPlay() {
        playing = false
        thread = null
    }

    fun setSource(source: MJpegInputStream?) {
        try {
            this.source?.close()
        } catch (e: IOException) {
        }
        this.source = source
        thread = null
        start()
    }

    private fun start() {
        val src = source ?: return
        if (!playing || thread != null) return
        val reader = Thread {
            try {
                while (playing && source === src) {
                    frame = src.readMJpegFrame() ?: break
                    postInvalidate()
                }
            } catch (e: IOException) {
                println("live view stopped: ${e.message}")
            }
        }
        thread = reader
        reader.start()
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = frame ?: return
        canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), null)
    }
}
