/*
 * Adds scenes to an existing project by posting a JSON body to the batch scenes endpoint for
 * uploadFragment.fkpanID, with the token as a query parameter. The reply is parsed with Gson; code
 * 100 shows a success toast and showDialog(1), anything else an error toast and showDialog(2).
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

suspend fun bathAddPhotoToProjectExisted(uploadFragment:UploadFragment, token:String, bodyAddToThisProject:String,mainActivity: MainActivity) {

    val (requestUpload,responseUpload,r)= Fuel.post("http://panorama-server.example/api/editor/batchuploadscenes/${uploadFragment.fkpanID}?token=$token")
        .header("Content-Type","application/json")
        .header("Accept","application/json")
        .body(bodyAddToThisProject)
        // read the response as UTF-8 text on the IO dispatcher
        .let { withContext(Dispatchers.IO) { it.awaitResponseResult(StringDeserializer(Charsets.UTF_8)) } }

    println(r)
    val gson= Gson()
    val bean= gson.fromJson<uploaded>(r.getOrNull(),uploaded::class.java)
    println("batch ipload image get code:"+bean?.code)
    println("batch ipload image get msg:"+bean?.msg)

    // A network failure leaves getOrNull() null, so bean and its code are null and the error
    // branch runs.
    if(bean?.code!=100){
        println("batch upload erro maybe net erro")
        mainActivity.runOnUiThread(Runnable { Toast.makeText(uploadFragment.activity, "图片上传发生错误", Toast.LENGTH_LONG).show() })
        // Called from the coroutine itself, not inside runOnUiThread, right after the toast is
        // posted.
        uploadFragment.showDialog(2)
        return
    }else{
        mainActivity.runOnUiThread(Runnable {
            println("")
            Toast.makeText(uploadFragment.activity,"图片上传完成！ ", Toast.LENGTH_LONG).show()
        })
        uploadFragment.showDialog(1)
    }
}
