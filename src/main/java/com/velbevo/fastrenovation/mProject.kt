/*
 * Holds a code and a message together with a single integer data value.
 */
package com.velbevo.fastrenovation

data class mProject(
        val code: Int,
        val msg: String,
        val data: Int
)
