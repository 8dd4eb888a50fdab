/*
 * Inflates a layout with this ViewGroup as parent, so its layout params apply, and by default
 * leaves the result unattached.
 */
package com.velbevo.fastrenovation

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
