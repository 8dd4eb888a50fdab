/*
 * Asks the server for the check status of project panoID and shows the outcome. The GET runs on
 * Dispatchers.IO, and checkUp suspends until the body is read as UTF-8. The reply is parsed with
 * Gson: code 100 shows a success toast, and any other code shows a failure toast.
 */
package com.velbevo.fastrenovation

import android.annotation.SuppressLint
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponse
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("SetTextI18n")
internal suspend fun MainActivity.checkUp(panoID: Int?, token: String?, ) {

    val (_, _, result) = withContext(Dispatchers.IO) {
        // panoID and token go into the URL unchanged. A null value becomes the text "null".
        Fuel.get("https://editor.example/api/user/panos/${panoID}/checkstatus?token=${token}")
            .awaitResponse(StringDeserializer(Charsets.UTF_8))
    }
    println("check up :$panoID")
    println("check up return :$result")
    val check = Gson().fromJson(result, check::class.java)
    when (check.code) {
        100 -> {
            runOnUiThread {
                Toast.makeText(this, "测试成功", Toast.LENGTH_LONG).show()


            }
        }
        else -> {
            println("check project erro!")
            // Besides the toast, rb_again is enabled again and tv_result is set to the failed
            // text.
            runOnUiThread {
                Toast.makeText(this, "测试家服务器失败，请检查网络", Toast.LENGTH_LONG).show()
                rb_again.isEnabled = true
                tv_result.text = "测试未通过"

            }

        }
    }

}
