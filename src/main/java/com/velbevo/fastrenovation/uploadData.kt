package com.velbevo.fastrenovation

/* 上传后的图片地址 */
data class uploadData(
        val url: String,
        val fullurl: String,
        val thumburl: String,
        val fullthumburl: String
)
