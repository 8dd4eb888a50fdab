/*
 * Posts a batch of upload entries as JSON to the batch upload endpoint, with the token as a query
 * parameter, and parses the reply into uploaded with Gson. Only a code of 100 counts as success: a
 * toast is posted to the UI thread, then uploadFragment.release gets the project fields held by
 * mainActivity; any other outcome posts an error toast and returns.
 */
package com.velbevo.fastrenovation

import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.result.getOrNull
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun batchUploadAll(uploadFragment: UploadFragment,token:String, bodyUpload: String,mainActivity: MainActivity) {
    val (request,response,r)= Fuel.post("http://panorama-server.example/api/user/batchuploadpanotemps?token=$token")
        .header("Content-Type","application/json")
        .header("Accept","application/json")
        .body(bodyUpload)
        // read the response as UTF-8 text on the IO dispatcher
        .let { withContext(Dispatchers.IO) { it.awaitResponseResult(StringDeserializer(Charsets.UTF_8)) } }

    println(r)
    val gson= Gson()
    val bean= gson.fromJson<uploaded>(r.getOrNull(),uploaded::class.java)
    println( "->batch upload image get code "+bean?.code+" msg "+bean?.msg)

    // A failed request gives a null body, Gson then returns null, and the null code also lands
    // here.
    if(bean?.code!=100){
        println("batch upload erro maybe net erro")
        mainActivity.runOnUiThread(Runnable { Toast.makeText(uploadFragment.activity,"照片添加发生错误!", Toast.LENGTH_LONG).show() })
        return
    }else{
        mainActivity.runOnUiThread(Runnable {
            println("照片添加完成!")
            Toast.makeText(uploadFragment.activity,"照片添加完成!", Toast.LENGTH_LONG).show()
        })
    }
    // Reached only on code 100; each !! throws if that field of mainActivity is still null.
    uploadFragment.release(mainActivity.projectionTitle!!,mainActivity.tags!!,mainActivity.trade!!,mainActivity._province!!,mainActivity._city!!,mainActivity._district!!)
}
