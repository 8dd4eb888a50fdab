/*
 * Posts the project body with the token to the release endpoint and parses the reply as Release. A
 * reply with code 100 and a nonzero data is stored as panoID, shown in a toast, and followed after
 * a one-second suspend by checkUp. Any other reply only shows an error toast.
 */
package com.velbevo.fastrenovation

import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponse
import com.google.gson.Gson
import kotlinx.coroutines.delay

internal suspend fun MainActivity.releaseProject(token: String, body: String){
    // The request runs on Dispatchers.IO inside awaitStringResponse
    val (_, _, result1) = Fuel.post("https://editor.example/api/user/panos?token=" + token)
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .body(body)
            .awaitStringResponse()
    val output = Gson().fromJson(result1, Release::class.java)
    // Either test failing counts as failure, so panoID keeps its previous value and checkUp is not
    // reached.
    if (output.code != 100 || output.data == 0) {
        System.out.println("::==> release project got a server erro feedback")
        runOnUiThread { Toast.makeText(application, "release project got a server erro feedback ", Toast.LENGTH_LONG).show()
        }
        return
    }
    panoID = output.data
    System.out.println("::==> release project ok!")
    System.out.println(result1)
    runOnUiThread { Toast.makeText(application, "release project ok! ", Toast.LENGTH_LONG).show() }
    delay(1000L)
    checkUp()

}
