/*
 * Sends Open Spherical Camera commands as JSON POSTs. post opens the connection and writes the
 * body, and execute reads the reply as one JSON object and then disconnects. takePicture polls
 * until the command ends and reports only through HttpEventListener. Every URL passes through
 * HostSettings.url, so its system property can redirect these requests, and getLivePreview leaves
 * its connection open for the caller to close.
 */
package com.velbevo.fastrenovation.network

import com.velbevo.fastrenovation.HostSettings
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The camera's Open Spherical Camera HTTP API at ipAddress.
 */
class HttpConnector(private val ipAddress: String) {

    private fun post(path: String, body: JSONObject): HttpURLConnection {
        val connection = HostSettings.url(URL("http://$ipAddress$path")).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        // Writing the body sends the request. toByteArray uses UTF-8, which matches the
        // Content-Type header, and use closes the output stream.
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection
    }

    private fun execute(path: String, body: JSONObject): JSONObject {
        val connection = post(path, body)
        try {
            // An HTTP error status makes inputStream throw IOException, which takePicture reports
            // through onError.
            return JSONObject(connection.inputStream.bufferedReader().readText())
        } finally {
            connection.disconnect()
        }
    }

    /* 拍照: 等待命令完成后把新文件的地址交给 listener */
    fun takePicture(listener: HttpEventListener) {
        try {
            var result = execute("/osc/commands/execute", JSONObject().put("name", "camera.takePicture"))
            // This blocks the calling thread. Before each status query by command id, it reports
            // onCheckStatus(false) and sleeps 500 ms.
            while (result.getString("state") == "inProgress") {
                listener.onCheckStatus(false)
                Thread.sleep(500)
                result = execute("/osc/commands/status", JSONObject().put("id", result.getString("id")))
            }
            if (result.getString("state") != "done") {
                listener.onError(result.optJSONObject("error")?.optString("message"))
                return
            }
            listener.onCheckStatus(true)
            listener.onObjectChanged(result.getJSONObject("results").getString("fileUrl"))
            listener.onCompleted()
        } catch (e: IOException) {
            listener.onError(e.message)
        } catch (e: JSONException) {
            listener.onError(e.message)
        } catch (e: InterruptedException) {
            listener.onError(e.message)
        }
    }

    /* 实时预览: 返回打开的 multipart MJPEG 流 */
    @Throws(IOException::class, JSONException::class)
    fun getLivePreview(): InputStream {
        return post("/osc/commands/execute", JSONObject().put("name", "camera.getLivePreview")).inputStream
    }
}
