/*
 * Shows a long toast saying project publishing failed, possibly from a network error.
 */
package com.velbevo.fastrenovation

import android.widget.Toast

class CheckUpFailureRunnable (private val activity: MainActivity) : Runnable   {

    override fun run() {
        Toast.makeText(activity.application, "项目发布失败！可能是网络错误。 ", Toast.LENGTH_LONG).show()

    }
}
