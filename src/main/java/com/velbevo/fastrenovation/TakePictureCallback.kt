/*
 * Handles the reply to a shutter request for MainActivity. A failed request or an unknown state
 * cancels takePicRequest and shows the error dialog on the UI thread. The states inProgress and
 * done instead schedule one checkForFileSaving call four seconds later.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.util.Timer
import java.util.TimerTask

internal class TakePictureCallback(private val activity: MainActivity) :
        (Request, Response, Result<Shutter, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<Shutter, FuelError>) {
        val (shutter, error) = result
        // Any request error takes this path, and the log text calls it a timeout whatever the
        // actual error is.
        if (error != null) {
            activity.takePicRequest?.cancel()
            println("shoot picture came a timeout ...")
            activity.runOnUiThread { activity.showErrorDialog() }
            return
        }
        println(shutter?.name)
        println(shutter?.state)
        println(shutter?.id)
        // A null progress map or a missing completion key prints the text null, since toString
        // accepts null.
        println(shutter?.progress?.get("completion").toString())
        // inProgress and done check the file; any other state ends in the error dialog.
        if (shutter?.state == "inProgress" || shutter?.state == "done") {
            val timer = Timer()
            val loopTask: TimerTask = object : TimerTask() {
                override fun run() {
                    activity.checkForFileSaving()
                    timer.cancel()
                }
            }
            // A new Timer per poll runs checkForFileSaving once, 4000 ms later, on the timer
            // thread, then ends.
            timer.schedule(loopTask, 4000)
            return
        }
        // A null shutter also ends up here, because null matches neither state.
        activity.takePicRequest?.cancel()
        println("shoot picture came a timeout ...")
        activity.runOnUiThread { activity.showErrorDialog() }
        return
    }
}
