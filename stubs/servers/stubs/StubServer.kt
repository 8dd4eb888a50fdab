// Shared plumbing of the two stand-ins in stubs/ (the panorama web service and the 360° camera):
// an HTTP server on this machine's loopback address with a port of its own.
package stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import javax.imageio.ImageIO

abstract class StubServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    protected val gson = GsonBuilder().serializeNulls().create()

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", e.toString().toByteArray())
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    protected abstract fun handle(exchange: HttpExchange)

    protected fun body(exchange: HttpExchange) = exchange.requestBody.readBytes()

    protected fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /* A stored JPEG, or 404 where there is none. */
    protected fun jpegOr404(exchange: HttpExchange, bytes: ByteArray?) =
            if (bytes == null) send(exchange, 404, "text/plain", "not found".toByteArray()) else send(exchange, 200, "image/jpeg", bytes)

    protected fun json(exchange: HttpExchange, value: Any?, status: Int = 200) =
            send(exchange, status, "application/json;charset=utf-8", gson.toJson(value).toByteArray())

    companion object {
        /* A JPEG of one solid colour. */
        fun jpeg(width: Int, height: Int, rgb: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = Color(rgb)
            g.fillRect(0, 0, width, height)
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        }
    }
}
