/*
 * Upload result holder with only a code and a message.
 */
package com.velbevo.fastrenovation

data class uploaded(
        val code: Int,
        val msg: String
)
