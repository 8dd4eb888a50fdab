/*
 * Handles one image upload reply. A missing reply or a code other than 100 logs the file name and
 * stops. A successful reply logs the first entry's four URLs, appends that entry to the activity's
 * uploadeds and calls batchUpload three seconds later.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.util.Timer
import java.util.TimerTask

internal class UploadResultCallback(private val activity: MainActivity, private val fileName: String) : (Request, Response, Result<Upload, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<Upload, FuelError>) {
        val (data, error) = result
        System.out.println("upload image back data::==>" + data?.code)
        if (data == null || data.code != 100) {
            println(" upload image came erro at $fileName")
            return
        }
        // A successful reply must carry at least one entry, and only the first entry is logged and
        // kept.
        println(data.data.first().url)
        println(data.data.first().fullurl)
        println(data.data.first().thumburl)
        println(data.data.first().fullthumburl)
        activity.uploadeds.add(data.data.first())
        val timer = Timer()
        val loopTask: TimerTask = object : TimerTask() {
            override fun run() {
                activity.batchUpload()
                timer.cancel()
            }
        }
        // batchUpload runs 3000 ms later on a timer thread, then the timer ends.
        timer.schedule(loopTask, 3000)
    }
}
