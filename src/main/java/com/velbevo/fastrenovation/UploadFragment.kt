/*
 * Uploads the activity's photos one at a time and then either publishes them as a new project or
 * adds them to an existing one. A click on the upload button reads the activity's photo names and
 * titles. uploadPhotoOneByOne sends each file from the public Pictures directory as a multipart
 * request and stores each server entry in uploadeds and its title in needUploadPhotoTitle. When
 * the last photo succeeds, uploadType chooses between batchUploadAll and
 * bathAddPhotoToProjectExisted, which build a JSON array from those lists. isuploadenble blocks a
 * second run while one is active, and handler re-posts a connectivity check between onStart and
 * onStop.
 */
package com.velbevo.fastrenovation

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UploadFragment : Fragment() {

    var projectname: TextView? = null
    var uploadnow: Button? = null
    var cameraState: TextView? = null
    var netState: TextView? = null
    /**
     * Set true in onResume, by the failure dialog's button and by showFinishProjectDialog, and
     * false once a click starts a run; a click while it is false does nothing.
     */
    var isuploadenble = true
    var needUpload: TextView? = null
    // 上传失败次数
    var uploadErrorCount = 0
    // 上传类型，新建（0）或者追加（1）
    var uploadType = 1
    /**
     * Copied from the activity in onStart; null or 0 makes bathAddPhotoToProjectExisted return
     * without sending anything.
     */
    var fkpanID: Int? = null
    // 等待上传的照片的暂存数组
    var needUploadPhotoTitle = ArrayList<String>()
    /**
     * Holds one entry per photo the server accepted, in upload order. batchUploadAll pairs index i
     * with needUploadPhotoTitle[i], and bathAddPhotoToProjectExisted pairs it with the activity's
     * photosTitle[i].
     */
    var uploadeds = ArrayList<uploadData>()
    /**
     * startUploadPhoto assigns the activity's photos list object itself, so clearing that list in
     * the activity also empties this one.
     */
    var needUploadPhotos = ArrayList<String>()
    /**
     * Same list object as the activity's photosTitle; read at currentUploadIndex alongside
     * needUploadPhotos, so titles must line up with photos by position.
     */
    var uploadphotosTitle = ArrayList<String>()
    // 上传进度条
    private lateinit var progressBarUpload: ProgressBar
    /**
     * Both lateinit views are bound in onViewCreated; any method that touches them before that
     * throws.
     */
    private lateinit var uploadStateText: TextView
    // 进行上传计数
    var currentUploadIndex = 0
    var count = 0
    // 用户标记
    var token = ""
    // 标记网络状态
    val handler = Handler()
    // 网络状态检测循环
    var runnable: Runnable = ConnectCheckRunnable(this)
    // 控制网络状态异常的对话框，以防多次弹出
    var isDialogShowEnable = true
    // 项目列表断网缓存
    val PREFS_NAME = "MyPrefsFile"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.upload_fragment, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        projectname = view.findViewById(R.id.projeection_title)
        uploadnow = view.findViewById(R.id.upload_now)
        cameraState = view.findViewById(R.id.camera_state)
        netState = view.findViewById(R.id.net_state)
        needUpload = view.findViewById(R.id.need_upload)
        progressBarUpload = view.findViewById(R.id.progressBar_upload)
        uploadStateText = view.findViewById(R.id.upload_file_text)

        // The host must be MainActivity, otherwise this cast throws.
        val a = activity as MainActivity
        // header标题在创建的时候设置
        if (a.photosTitle.isNotEmpty()) {
            projectname?.text = "项目:${a.projectionTitle}"
        }

        // 清空已上传的照片列表
        uploadeds.clear()

        // 按钮事件点击
        uploadnow?.isEnabled = false
        // Checks for photos and titles first, then starts a run only when none is active. Requests
        // answer through callbacks, so startUploadPhoto returns before any reply and isuploadenble
        // is already false when the first callback runs. The button is disabled above and, in the
        // shown code, only the failure dialog's button enables it again.
        uploadnow?.setOnClickListener {
            // 防止空上传
            if (a.photos.isEmpty() || a.photosTitle.isEmpty()) {
                Toast.makeText(activity, "没有照片或者照片没有标题", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 没有上传任务再去真正的上传
            if (isuploadenble) {
                // 需要清空等待上传照片标题和已上传照片的列表信息
                needUploadPhotoTitle.clear()
                uploadeds.clear()
                uploadnow?.isEnabled = false
                // 显示加载动画和上传状态文字
                progressBarUpload.visibility = View.VISIBLE
                uploadStateText.visibility = View.VISIBLE
                a.photos
                println("开始上传")
                // 开始上传任务
                this@UploadFragment.startUploadPhoto()
                // 设置为不可上传
                isuploadenble = false
            }
        }
    }

    /**
     * Resets the index and the error count so every run starts from the first photo with a fresh
     * retry budget. token uses !!, so a missing stored token throws here. The empty check is
     * needed because uploadPhotoOneByOne reads needUploadPhotos[0] directly.
     */
    fun startUploadPhoto() {
        val a = activity as MainActivity
        // 获取等待上传的照片
        this.needUploadPhotos = a.photos
        // 获取照片标题
        this.uploadphotosTitle = a.photosTitle
        // 初始化用户信息
        this.token = a.readStr("token")!!
        // 初始化上传顺序和失败计数
        currentUploadIndex = 0
        uploadErrorCount = 0
        if (this.needUploadPhotos.isEmpty()) {
            println("没有照片可供上传")
            return
        }
        // 开始上传第一步
        this.uploadPhotoOneByOne()
    }

    /**
     * 这个方法执行一个线程，但是不会等待他完成后再继续向下执行
     */
    suspend fun uploadImageWithBlocking(
            index: Int, fileName: String, title: String): Job =
            runBlocking {
                // The job is launched in GlobalScope, not as a child of runBlocking, so
                // runBlocking returns once the job is queued and the caller gets the Job to wait
                // on. On failure it passes control to uploadPhotoOneByOne, which sends the photo
                // at currentUploadIndex and ignores index.
                GlobalScope.launch {
                    val needUploadPhoto = fileName
                    val needUploadPhotoTitle = title
                    // 本地照片文件
                    val file = File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ), needUploadPhoto
                    )
                    // responseString() without a handler suspends nothing; it blocks this
                    // coroutine's thread until the reply arrives and returns request, response and
                    // result together.
                    val (request, response, result) = Fuel.upload("https://editor.example/api/common/file/user/image/upload?token=${token}")
                            .add(InlineDataPart("image.user.pano", "action"))
                            .add { FileDataPart(file, name = file.name, contentType = "image/jpeg") }
                            .responseString()
                    val (data, error) = result
                    // 一张照片上传成功
                    if (data != null && error == null) {
                        // 解析json到数据管理文件中
                        val initData = Gson().fromJson(data, Upload::class.java)
                        uploadeds.add(initData.data[0])
                        // 将标题加入队列中
                        this@UploadFragment.needUploadPhotoTitle.add(needUploadPhotoTitle)
                        println("$needUploadPhotoTitle 已经上传\n" + "已经上传 ${uploadeds.size} 张照片")

                    } else {
                        // 一张照片上传失败就重试
                        println("一张照片上传失败，正在重新尝试上传。")
                        // 失败计数
                        uploadErrorCount++
                        uploadPhotoOneByOne()
                    }
                }
            }

    /**
     * Called after the last successful upload when uploadType is 0. A missing token skips
     * everything, and an empty uploadeds only shows a toast.
     */
    fun batchUploadAll() {
        println("-->start batch upload all")
        val a = activity as MainActivity
        val token: String? = a.readStr("token")
        // 检查是否满足上传条件
        if (token != null) {
            // The toast goes through runOnUiThread because this method runs from an upload
            // callback.
            if (uploadeds.isEmpty()) {
                a.runOnUiThread {
                    Toast.makeText(activity, "没有照片可以上传", Toast.LENGTH_LONG).show()
                }
                println("-->no photo need to upload ")
                return
            }
            // 以下需要http方法
            var postBody = "[\n"

            // Builds the body by string concatenation. Each title goes through Gson.toJson, so it
            // arrives quoted and escaped, while both URLs are placed between quotes as they are. A
            // comma follows every entry except the last, so two photos give "[ {...}, {...} ]".
            for (i in uploadeds.indices) {
                val allData = uploadeds[i]
                val title = needUploadPhotoTitle[i]
                println(allData.url)
                println(allData.thumburl)
                postBody += "  {\n    \"thumb_image_url\": \"${allData.thumburl}\",    \"pic_url\": \"${allData.url}\",    \"title\": ${Gson().toJson(title)}  }\n"
                if (i != uploadeds.size - 1) {
                    postBody += ","
                }
            }
            postBody += "]\n"
            println(postBody)

            // 成功发布项目
            runBlocking {
                println("=====>_-_-_开始发布项目思维_-_-_<=====")
                a.runOnUiThread {
                    Toast.makeText(activity, "正在发布项目...", Toast.LENGTH_LONG).show()
                }
                // With four arguments this calls a separate batchUploadAll, not this method; token
                // is already smart-cast to String by the null check above.
                batchUploadAll(this@UploadFragment, token, postBody, a)
            }
        }
    }

    /**
     * 添加照片到已经存在的项目
     */
    fun bathAddPhotoToProjectExisted() {
        println("-> start 将图片添加到已经存在的项目 ")
        val a = activity as MainActivity
        val token: String? = a.readStr("token")
        // 没有图片不发PHP服务器
        if (token == null || fkpanID == null || fkpanID == 0 || uploadeds.isEmpty()) return

        // 拼凑http post body
        var postBody = "[\n"
        // Each entry sends the title as scene_name, the uploaded URL as pic_url and zeros for
        // iscreated and fk_mat_id. a.photosTitle must be at least as long as uploadeds.
        for (i in uploadeds.indices) {
            val allData = uploadeds[i]
            val title = a.photosTitle[i]
            // 拼凑http body
            postBody += "  {\n    \"scene_name\": ${Gson().toJson(title)},    \"pic_url\": \"${allData.url}\",    \"iscreated\": 0,    \"fk_mat_id\": 0  }\n"
            if (i != uploadeds.size - 1) {
                postBody += ","
            }
        }
        postBody += "]\n"
        println(postBody)
        println("use pannoid${fkpanID}upload")

        // The handler shows the failure dialog (type 2) when the body is null or an error came
        // back. Otherwise it sets the status text and shows the finish dialog (type 1).
        runBlocking {
            Fuel.post("https://editor.example/api/common/spider/pano/scene_list?pan_id=${fkpanID}&token=${token}")
                    .jsonBody(postBody)
                    .responseString { request, response, result ->
                        val (data, err) = result
                        if (data == null || err != null) {
                            showDialog(2)
                        } else {
                            println(data)
                            // 文件状态和提示框
                            updateUPloadState("一切完成啦")
                            showDialog(1)
                        }
                    }
        }
    }

    @Throws(InterruptedException::class)
    suspend fun doupload(photos: List<String>) {
        // The launch is a child of runBlocking, so this returns only after doupload2Block is done.
        return runBlocking {
            // doupload2Block(photos) is called here to produce the block that launch runs on the
            // IO dispatcher.
            launch(Dispatchers.IO, block = doupload2Block(photos))
            Unit
        }
    }

    // 单张上传照片，完成后递归上传下一张
    fun uploadPhotoOneByOne() {
        println("开始上传一次")
        // Reads the photo and its title at currentUploadIndex; the index advances only after a
        // success, so a retry reads the same pair again.
        val needUploadPhoto = needUploadPhotos[currentUploadIndex]
        val needUploadPhotoTitle = this.uploadphotosTitle[currentUploadIndex]
        val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                needUploadPhoto
        )
        // The callback starts the next request only after a success, so photos go strictly one
        // after another in list order. Each success appends to uploadeds and needUploadPhotoTitle
        // and shows progress through updateUPloadState.
        Fuel.upload("https://editor.example/api/common/file/user/image/upload?token=${token}")
                .add(InlineDataPart("image.user.pano", "action"))
                .add { FileDataPart(file, name = file.name, contentType = "image/jpeg") }
                .responseString { result ->
                    val (data, error) = result
                    if (error == null && data != null && data.isNotEmpty()) {
                        // 解析json到数据管理文件中
                        val json = Gson().fromJson(data, Upload::class.java)
                        uploadeds.add(json.data.first())
                        // 将标题加入队列中
                        this.needUploadPhotoTitle.add(needUploadPhotoTitle)
                        println("$needUploadPhotoTitle 已经上传\n已经上传 ${uploadeds.size} 张照片")
                        updateUPloadState("$needUploadPhotoTitle 已经上传\n已经上传 ${uploadeds.size} 张照片")
                        // 本次上传完成，令上传下标递增一次
                        currentUploadIndex++
                        if (currentUploadIndex < needUploadPhotos.size) {
                            // 如果当前 插入照片序号小于总共的照片序号。
                            println("开始上传下一次")
                            uploadPhotoOneByOne()
                        } else if (currentUploadIndex == needUploadPhotos.size) {
                            // 上传完成之后，看一下要新建发布项目还是追加照片
                            if (uploadType == 0) {
                                // uploadType 0 publishes a new project and 1 appends to the
                                // project in fkpanID; any other value ends the run with no dialog
                                // and leaves isuploadenble false.
                                println("\"正在发布项目...\"")
                                updateUPloadState("正在发布项目...")
                                batchUploadAll()
                            } else if (uploadType == 1) {
                                println("开始追加照片...")
                                updateUPloadState("开始追加照片...")
                                bathAddPhotoToProjectExisted()
                            }
                        }
                    } else {
                        // 一张照片上传失败就重试
                        println("一张照片上传失败，正在重新尝试上传。")
                        // uploadErrorCount is reset only in startUploadPhoto, so the limit counts
                        // failures across the whole run, not per photo. For example, one failure
                        // on the first photo and two on the third reach 3 and open the failure
                        // dialog.
                        updateUPloadState("一张照片上传失败，正在重新尝试上传。")
                        // currentUploadIndex is not advanced here, so the next call re-sends the
                        // same photo. The third failure of this upload opens the failure dialog.
                        uploadErrorCount++
                        if (uploadErrorCount < 3) uploadPhotoOneByOne() else showDialog(2)
                    }
                }
    }

    /**
     * Posts to the UI thread so any caller can set the status text. activity!! throws if the
     * fragment is detached when a late callback arrives.
     */
    fun updateUPloadState(string: String) {
        activity!!.runOnUiThread {
            // 直接显示上传的状态
            uploadStateText.visibility = View.VISIBLE
            uploadStateText.text = string
        }
    }

    /**
     * Does nothing when no token is stored, and returns before any request when projectname, pro,
     * city or area is empty; tagid and trade may be empty. The pairs are sent as POST form
     * parameters with the token in the query, and ReleaseResultHandler receives the reply.
     */
    fun release(projectname: String, tagid: String, trade: String, pro: String, city: String, area: String) {
        println("-->start release project ")
        val a = activity as MainActivity
        val token: String? = a.readStr("token")
        if (token != null) {
            if (projectname == "" || pro == "" || city == "" || area == "") {
                println(" ::==> when release projection came some null ")
                return
            }
            println("::==>start relasess project!!")
            val parameters: List<Pair<String, Any?>> =
                    listOf(
                            "pano_name" to projectname,
                            "ison" to 1,
                            "cate_id" to 0,
                            "tag_id" to tagid,
                            "icon_src" to "",
                            "trade" to trade,
                            "pro" to pro,
                            "city" to city,
                            "area" to area
                    )
            val baseUrl = "https://editor.example/api/user/panos?token="
            // 自己写回调来响应异常
            Fuel.post(baseUrl + token, parameters).responseString(ReleaseResultHandler(this, a))
        }
    }

    // 每次fragment开始
    override fun onStart() {
        // uploadType and fkpanID are read from the activity each time the fragment starts, so the
        // values chosen in the project list apply to the next run.
        super.onStart()
        val a = activity as MainActivity
        // 上传类型根据项目列表传递而来
        this.uploadType = a.uploadType
        this.fkpanID = a.fkpanID
        println("onstart -> uploadtype${uploadType}")
        // This local count hides the count field; the label changes only when there is at least
        // one photo.
        val count = a.photos.size
        if (count != 0) {
            needUpload?.text = "一共${count}张图片需要上传"
        }
        // 监听网络状态
        this.loopCheckContect()
    }

    // 离开前台时停止网络状态检测，onStart 再开启
    override fun onStop() {
        super.onStop()
        this.handler.removeCallbacks(this.runnable)
        this.checkContectReq?.cancel()
    }

    fun finish() {
        needUpload?.text = "图片上传完成！"
    }

    // 每次fragment返回前台，开启开关
    override fun onResume() {
        // Each resume allows a new run. The view needs focus to receive key events, which is why
        // it is made focusable in touch mode and asked for focus.
        super.onResume()
        // 允许上传
        this.isuploadenble = true
        // 监听返回键
        this.view?.isFocusableInTouchMode = true
        this.view?.requestFocus()
        // Acts on the back key-down only: it empties the activity's photo lists and swaps in
        // selectFragment, whose !! throws if it is null. Returning false lets the back event go on
        // to other handlers.
        this.view?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // 清除照片列表
                    val a = activity as MainActivity
                    a.photos.clear()
                    a.photosTitle.clear()
                    // 返回项目选择界面开始新的发布
                    val ft = fragmentManager?.beginTransaction()
                    ft?.replace(android.R.id.content, a.selectFragment!!)
                    ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    ft?.commit()
                }
            }
            // 不拦截按键事件
            false
        }
    }

    /**
     * 传递一个匿名函数作为参数
     * 并且在成功的时候提供回调
    */
    internal var checkContectReq: CancellableRequest? = null
    internal fun checkNet(callback: () -> Unit) {
        // CheckNetRequest runs the callback only when the request answers with a body. The request is
        // kept in checkContectReq.
        val req = Fuel.get("https://www.baidu.com/").responseString(CheckNetRequest(this, callback))
        this.checkContectReq = req
    }

    private fun loopCheckContect() {
        // Posts runnable once after 2000 ms (10 * 200); onStop removes it if it is still pending.
        this.handler.postDelayed(this.runnable, 10 * 200)
    }

    /**
     * isDialogShowEnable stays false while the dialog is open, and the confirm button sets it back
     * and re-enables uploading and the button. Views are hidden and the dialog is shown on the UI
     * thread because callers include request callbacks.
     */
    internal fun showUploadFailDailog() {
        this.isDialogShowEnable = false
        val builder = AlertDialog.Builder(this.context!!)
        builder.setTitle("很遗憾，上传失败！")
        builder.setMessage("发生了一些原因导致上传失败，可能是照片缺失标题、网络不畅，其他未知原因，请确保网络条件后重试！")
        builder.setNegativeButton("确认", DialogInterface.OnClickListener { dialog, which ->
            println("：：==>确定")
            this.isDialogShowEnable = true
            this.isuploadenble = true
            this.uploadnow?.isEnabled = true
        })

        activity?.runOnUiThread {
            this.progressBarUpload.visibility = View.GONE
            this.uploadStateText.visibility = View.GONE
            builder.show()
        }
    }

    /**
     * Clears the activity's photo lists first. needUploadPhotos and uploadphotosTitle refer to the
     * same lists, so they are emptied too, and a later click stops at the "no photos" toast.
     */
    internal fun showFinishProjectDialog() {
        // 上传照片完毕
        val a = activity as MainActivity
        // 清理项目照片缓存
        a.photos.clear()
        a.photosTitle.clear()
        this.isDialogShowEnable = false
        // 重新设置可以上传状态
        this.isuploadenble = true
        val builder = AlertDialog.Builder(this.context!!)
        builder.setTitle("上传完成！")
        val mouth = "您已经上传图片成功。现在可以返回项目列表开始新一次拍摄。"
        builder.setMessage(mouth)
        // The button erases the offline caches, then replaces this fragment with selectFragment;
        // !! throws if that fragment is null.
        builder.setPositiveButton("跳转", DialogInterface.OnClickListener { dialog, which ->
            // 清除暂存的项目列表信息
            clearProjectionInfosOffline()
            this.isDialogShowEnable = true

            val ft2 = fragmentManager?.beginTransaction()
            // 从碎片管理容器中取出项目列表片段
            val a = activity as MainActivity
            ft2?.replace(android.R.id.content, a.selectFragment!!)
            ft2?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft2?.commit()
        })

        activity?.runOnUiThread {
            this.progressBarUpload.visibility = View.GONE
            this.uploadStateText.visibility = View.GONE
            builder.show()
        }
    }

    // 根据类型显示完成或失败对话框
    fun showDialog(type: Int) {
        // 1 shows the finish dialog and 2 the failure dialog; any other value does nothing.
        when (type) {
            1 -> {
                println("finish")
                this.showFinishProjectDialog()
            }
            2 -> {
                this.showUploadFailDailog()
            }
        }
    }

    // 清除之前保存的暂存的项目列表信息
    fun clearProjectionInfosOffline(){
        // Overwrites the three keys with empty strings instead of removing them, so readStrs then
        // returns an empty string for them, not null.
        val settings = this.activity!!.getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("OfflineNewProjectionInfos", "")
        editor.commit()
        this.save("TakedPhotoOffline", "")
        this.save("TakedPhotoTitleOffline", "")
        println(" ===> ${this.readStrs("TakedPhotoOffline")} ")
    }

    /**
     * Returns null only for a key that was never stored in PREFS_NAME.
     */
    fun readStrs(key: String): String? {
        val settings = this.activity!!.getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)
        return settings.getString(key, null)
    }

    // 保存字符串到SharedPreferences
    fun save(key: String, strs: String) {
        // commit writes to storage before returning, on the calling thread.
        val settings = this.activity!!.getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString(key, strs)
        editor.commit()
    }
}
