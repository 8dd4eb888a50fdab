package com.velbevo.fastrenovation

import com.github.kittinunf.fuel.core.FuelManager
import java.net.URL

/**
 * Settings that point the app at other hosts; unset, it uses the addresses in its code.
 * System property fastrenovation.camera (e.g. http://127.0.0.1:8081) takes the camera's requests
 * (192.168.1.1), fastrenovation.service the panorama web service's (the …example hosts and the
 * connectivity check).
 */
object HostSettings {
    const val CAMERA = "192.168.1.1"

    init {
        FuelManager.instance.addRequestInterceptor { next -> { request -> request.url = url(request.url); next(request) } }
    }

    /* Fuel 的所有请求都经过这里 */
    fun install() = Unit

    fun url(url: URL): URL {
        val base = when {
            url.host == CAMERA -> System.getProperty("fastrenovation.camera")
            url.host.endsWith(".example") || url.host == "www.baidu.com" -> System.getProperty("fastrenovation.service")
            else -> null
        } ?: return url
        return URL(base.trimEnd('/') + url.file)
    }
}
