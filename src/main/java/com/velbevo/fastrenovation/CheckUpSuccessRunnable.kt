/*
 * Reports publish success: calls showDialog(1) on the upload fragment if present, toasts, then
 * calls its finish.
 */
package com.velbevo.fastrenovation

import android.widget.Toast

class CheckUpSuccessRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.uploadFragment?.showDialog(1)
        Toast.makeText(activity.application, "项目发布成功！", Toast.LENGTH_LONG).show()
        activity.uploadFragment?.finish()
    }
}
