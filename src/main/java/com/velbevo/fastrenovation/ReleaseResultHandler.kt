/*
 * Handles the response to the release request by parsing the JSON body with Gson into Release.
 * Code 100 shows the finish-project dialog, while any other code shows the upload-failed dialog.
 * Each dialog is shown through runOnUiThread, so the fragment's views are touched on the main
 * thread.
 */
package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.gson.Gson

internal class ReleaseResultHandler(private val fragment: UploadFragment, private val activity: MainActivity) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(req: Request, res: Response, result: Result<String, FuelError>) {
        val (data, err) = result
        // An error or a missing body takes the network-failure branch and also shows the
        // upload-failed dialog.
        if (err == null && data != null) {
            val r = Gson().fromJson(data, Release::class.java)
            if (r.code == 100) {
                println("::===> 发布全景完成...")
                activity.runOnUiThread {
                    fragment.showFinishProjectDialog()
                }
            } else {
                println("::===> 发布全景格式错误")
                activity.runOnUiThread {
                    fragment.showUploadFailDailog()
                }
            }
        } else {
            println("::===> 发布全景的时候出现网络错误")
            activity.runOnUiThread {
                fragment.showUploadFailDailog()
            }
        }
    }

}
