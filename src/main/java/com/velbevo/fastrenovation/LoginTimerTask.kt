package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.requests.CancellableRequest

import java.util.TimerTask

import kotlin.jvm.internal.Ref

/**
 * The request is held in an ObjectRef so this task can be created before the request is assigned;
 * element must be set by the time run() is called.
 */
class LoginTimerTask(private val activity: MainActivity, private val request: Ref.ObjectRef<CancellableRequest?>) : TimerTask() {
    override fun run() {
        println(" run cancel request ")
        // The progress bar is stopped only when this task does the cancelling.
        if (!request.element!!.isCancelled) {
            request.element?.cancel()
            activity.runOnUiThread({
                activity.loginFragment?.stopprogressBar()
            })
        }
    }
}
