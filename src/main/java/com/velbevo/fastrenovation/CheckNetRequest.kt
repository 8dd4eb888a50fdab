/*
 * Handles the result of a Fuel string request used as a connectivity probe: any non-empty body
 * runs callback, then marks the fragment online and enables the upload button on the UI thread.
 */
package com.velbevo.fastrenovation

import android.graphics.Color
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

internal class CheckNetRequest(private val uploadFragment: UploadFragment, private val callback: () -> Unit) : (Result<String, FuelError>) -> Unit {

    override fun invoke(result: Result<String, FuelError>) {
        val (bytes, error) = result
        // Empty or failed results return silently, leaving status and button unchanged.
        if (bytes == "" || bytes == null){
            return;
        }
        callback()
        println("您已经连接到互联网")
        uploadFragment.activity?.runOnUiThread(Runnable {
            uploadFragment.netState?.text="您已连接互联网"
            uploadFragment.netState?.setTextColor(Color.BLUE)
            uploadFragment.uploadnow?.isEnabled=true
        })
    }
}
