/*
 * Value holder for just a code and a message.
 */
package com.velbevo.fastrenovation

data class check(
        val code: Int,
        val msg: String
)
