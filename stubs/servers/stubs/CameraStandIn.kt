// Stand-in for the 360° camera (Open Spherical Camera HTTP API, level 2) that the app reaches at
// 192.168.1.1 over the camera's Wi-Fi: sessions, options, a shot that takes a moment, the state with
// the latest file, a live preview of generated frames, and a generated JPEG for each shot.
package stubs

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

class CameraStandIn(port: Int = 0) : StubServer(port) {
    /* Files the camera holds, by name; a file removed here is gone, as if the card had lost it. */
    val files = mutableMapOf<String, ByteArray>()
    var shots = 0
        private set
    /* The options set with camera.setOptions. */
    val options = mutableMapOf<String, Any?>()
    /* false: the camera takes its shots but saves no file, as with a full card. */
    var saving = true
    private var sessions = 0
    private var latestFileUrl = ""
    private val commands = mutableMapOf<String, Pair<Long, String>>()

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/osc/commands/execute" -> {
                val command = JsonParser.parseString(String(body(exchange), Charsets.UTF_8)).asJsonObject
                when (val name = command["name"].asString) {
                    "camera.startSession" -> json(exchange, mapOf("name" to name, "state" to "done",
                            "results" to mapOf("sessionId" to "SID_%04d".format(synchronized(this) { ++sessions }), "timeout" to 180)))
                    "camera.setOptions" -> {
                        command["parameters"].asJsonObject["options"].asJsonObject.entrySet().forEach { options[it.key] = it.value.asInt }
                        json(exchange, mapOf("name" to name, "state" to "done"))
                    }
                    "camera.takePicture" -> json(exchange, takePicture())
                    "camera.getLivePreview" -> livePreview(exchange)
                    else -> json(exchange, mapOf("name" to name, "state" to "error",
                            "error" to mapOf("code" to "unknownCommand", "message" to "unknown command $name")), 400)
                }
            }
            path == "/osc/commands/status" -> {
                val id = JsonParser.parseString(String(body(exchange), Charsets.UTF_8)).asJsonObject["id"].asString
                json(exchange, status(id))
            }
            path == "/osc/state" -> json(exchange, synchronized(this) {
                mapOf("fingerprint" to "FIG_%04d".format(shots), "state" to mapOf("batteryLevel" to 0.8,
                        "_latestFileUrl" to latestFileUrl, "_captureStatus" to "idle"))
            })
            path.startsWith("/files/") -> jpegOr404(exchange, files[path.substringAfterLast("/")])
            else -> jpegOr404(exchange, null)
        }
    }

    /* The shot is stored at once and reported done a second later, as a camera finishes stitching. */
    @Synchronized
    private fun takePicture(): Map<String, Any?> {
        val n = ++shots
        val name = "R%07d.JPG".format(n)
        if (saving) files[name] = jpeg(640, 320, COLOURS[n % COLOURS.size])
        latestFileUrl = "http://192.168.1.1/files/100OSC/$name"
        commands["$n"] = System.currentTimeMillis() + 1000 to latestFileUrl
        return mapOf("name" to "camera.takePicture", "state" to "inProgress", "id" to "$n", "progress" to mapOf("completion" to 0))
    }

    @Synchronized
    private fun status(id: String): Map<String, Any?> {
        val (doneAt, url) = commands[id] ?: return mapOf("name" to "camera.takePicture", "state" to "error",
                "error" to mapOf("code" to "invalidParameterValue", "message" to "no command $id"))
        return if (System.currentTimeMillis() < doneAt)
            mapOf("name" to "camera.takePicture", "state" to "inProgress", "id" to id, "progress" to mapOf("completion" to 0.5))
        else mapOf("name" to "camera.takePicture", "state" to "done", "results" to mapOf("fileUrl" to url))
    }

    /* A multipart MJPEG stream of generated frames, until the app lets go of it (or 3000 frames). */
    private fun livePreview(exchange: HttpExchange) {
        exchange.responseHeaders.set("Content-Type", "multipart/x-mixed-replace; boundary=\"---osclivepreview---\"")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        try {
            for (i in 0 until 3000) {
                val frame = jpeg(320, 160, COLOURS[i / 10 % COLOURS.size])
                out.write("---osclivepreview---\r\nContent-type: image/jpeg\r\nContent-Length: ${frame.size}\r\n\r\n".toByteArray())
                out.write(frame)
                out.write("\r\n".toByteArray())
                out.flush()
                Thread.sleep(100)
            }
        } catch (e: java.io.IOException) {
            // the app closed the preview
        }
    }

    companion object {
        private val COLOURS = intArrayOf(0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1)
    }
}
