package com.velbevo.fastrenovation

private const val ARG_OBJECT = "object"
