/*
 * Each run cancels any pending check request, reposts itself two seconds later, counts the attempt
 * and calls checkNet, whose callback ends the loop.
 */
package com.velbevo.fastrenovation

internal class ConnectCheckRunnable(private val fragment: UploadFragment) : Runnable {
    override fun run() {
        fragment.checkContectReq?.cancel()
        fragment.checkContectReq = null
        fragment.handler.postDelayed(this, 2000)  // check again every two seconds
        fragment.count++
        println(" try connect to camera wifi " + fragment.count + " time")
        fragment.checkNet {

            fragment.handler.removeCallbacks(this)
        }
    }

}
