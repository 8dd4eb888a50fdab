/*
 * Handles keys for an UploadFragment view: a Back key press shows a toast and is consumed, while
 * other keys and key-up events are left to other handlers.
 */
package com.velbevo.fastrenovation

import android.view.KeyEvent
import android.view.View
import android.widget.Toast

internal class OnResumeKeyListener(private val fragment: UploadFragment) : View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // The event must be non-null, because the !! operator throws otherwise.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    println("press back  ")
                    var act = fragment.getActivity()
                    // The toast is shown only while the fragment has an activity.
                    if (act != null) {
                        act.runOnUiThread {
                            Toast.makeText(fragment.activity, "您已经结束拍摄！", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Only the down event is consumed; the matching up event returns false.
                    return true
                }
            }
        }
        return false
    }

}
