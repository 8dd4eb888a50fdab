package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.requests.CancellableRequest

import java.util.TimerTask

/**
 * The task is scheduled before the request is sent; request must be set by the time run() is called.
 */
class LoginTimerTask(private val activity: MainActivity) : TimerTask() {
    lateinit var request: CancellableRequest

    override fun run() {
        println(" run cancel request ")
        // The progress bar is stopped only when this task does the cancelling.
        if (!request.isCancelled) {
            request.cancel()
            activity.runOnUiThread({
                activity.loginFragment?.stopprogressBar()
            })
        }
    }
}
