/*
 * Receives error dialog button clicks and ignores them, because onClick has an empty body.
 */
package com.velbevo.fastrenovation

import android.content.DialogInterface

/* 错误对话框的点击事件处理对象 */
internal object ErrorDialogButtonListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, button: Int) {
    }
}
