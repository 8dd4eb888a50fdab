/*
 * Posts a JSON body to the batch-upload endpoint for the activity's fkpanID and parses the reply
 * with Gson. Code 100 means success and anything else means failure, each with a toast and a
 * showDialog call.
 */
package com.velbevo.fastrenovation

import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.github.kittinunf.result.getOrNull
import com.google.gson.Gson

suspend fun MainActivity.uploadBatchToProject(token:String,body: String){
    val (request, response, result) = Fuel.post("http://app-server.example/api/editor/batchuploadscenes/" + fkpanID + "?token=" + token)
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .body(body)
            .awaitStringResponseResult()

    println(result)
    //解析请求结果
    val gson = Gson()
    // getOrNull yields null on a request error, and Gson then returns null, so bean may be null.
    val bean = gson.fromJson<uploaded>(result.getOrNull(), uploaded::class.java)
    println("batch ipload image get code:"+bean?.code)
    println("batch ipload image get msg:"+bean?.msg)
    //异常判断: 请求失败时没有 bean
    if (bean?.code != 100){
        println("batch upload erro maybe net erro")
        // Toasts are posted to the UI thread from this suspend function.
        runOnUiThread {
            Toast.makeText(application, "图片上传发生错误", Toast.LENGTH_LONG).show()
        }
        uploadFragment?.showDialog(2)                          //生成错误提示
        return

    }
    runOnUiThread {
        println("")
        Toast.makeText(application, "图片上传完成！ ", Toast.LENGTH_LONG).show()
    }
    //生成上传成功提示
    uploadFragment?.showDialog(1)

}
