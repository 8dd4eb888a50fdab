/*
 * Hosts the app's screens as fragments and holds the state they share: the shoot in progress, the
 * photo names and titles, the uploaded images and the ids of the current project. Its methods call
 * remote services for login, company settings, lookup lists, project creation, upload and release.
 * Every method that needs the service token reads it from the private preferences first and
 * quietly skips its request when none is stored. Photos come from the networked camera.
 * checkForFileSaving reads the latest file URL from the camera, imageFileDownload saves and
 * decodes that file, and addNewDataNow shows the thumbnail in the shoot fragment's list.
 */
package com.velbevo.fastrenovation

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.result.Result

import java.io.File
import java.util.Timer

import kotlinx.coroutines.runBlocking

private const val ARG_OBJECT = "object"

class MainActivity : AppCompatActivity() {
    /**
     * The fragments stay null until onCreate builds them, and other code reaches these same
     * instances through these fields.
     */
    var projectFragment: ProjectFragment? = null
    var shootFragment: ShootFragment? = null
    var uploadFragment:UploadFragment? =null
    var selectFragment:SelectFragment? =null
    var detailFragment:ProjectDetailFragment? =null


    private val TAG = "debug==>"
    /**
     * Every save and read overload opens this one private preferences file, so they all share a
     * single key space.
     */
    val PREFS_NAME = "MyPrefsFile"

    //当前拍摄时的临时工程信息
    var projectID: Int? = null
    /**
     * checkUp sends this id as it is, even when it is still null.
     */
    var panoID: Int? = null
    var projectionTitle: String? = null

    /**
     * bathAddPhotoToProjectExisted only builds its request while this is set and not 0.
     */
    var fkpanID: Int? = null
    var tags: String? = null
    var _province: String? = null
    var _city: String? = null
    var _district: String? = null
    var _provinceCode: String? = null
    var _cityCode: String? = null
    var _districtCode: String? = null


    var trade: String? = null
    var cateid: Int = 0
    var loginFragment: LoginFragment? = null
    //拍好的照片 名字的集合
    var photos: ArrayList<String> = ArrayList()
    //拍好的照片 图片title的集合
    var photosTitle: ArrayList<String> = ArrayList()

    /* 拍好的图片信息集合 如果批量上传失败 则不会被清空*/
    var uploadeds:ArrayList<uploadData> = ArrayList()
    var uploadedsIndex:ArrayList<Int> = ArrayList()

    /* 上传的类型 0 是批量上传 */
    var uploadType:Int =0
    var ison:Int =1

    var shootbtn: Button?=null;
    /**
     * These are bound in onCreate from activity_main. Reading them before that throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var rb_again: Button
    lateinit var tv_result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)
        rb_again = findViewById(R.id.rb_again)
        tv_result = findViewById(R.id.tv_result)
        HostSettings.install()
        supportActionBar?.hide()
        // This runs on every creation, so the storage prompt appears again after any recreation
        // while the permission is still missing.
        initPermission()

        //首先显示的界面是登陆界面
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // All the fragments are built up front, but only the login fragment is shown. The others
        // wait in their fields for later screen changes.
        loginFragment = LoginFragment()
        projectFragment = ProjectFragment()
        shootFragment = ShootFragment()
        uploadFragment = UploadFragment()
        selectFragment = SelectFragment()
        detailFragment = ProjectDetailFragment()
        // The fragment goes into the root content container, so it is drawn over the activity_main
        // views set above.
        transaction.replace(android.R.id.content, loginFragment!!) //  这个变量的值不能为空，否则会出错。你也可以去掉前面的变量名loginFragment，但是后面还是得有需要替换的内容
        transaction.commit()
    }

    fun login(user: String?, pass: String?) {

        // Null or empty credentials return before any timer or request is created.
        if (user == null || pass == null || user == "" || pass == "") {
            return
        }

        var handletimer = Timer()

        val timeoutTask = LoginTimerTask(this)
        // The timeout task fires once, 6000 ms after scheduling. The same timer is passed to
        // LoginCallback below.
        handletimer.schedule(timeoutTask, 6000)//6秒后超时

        println("start run a timer ")


        // The request handle is stored on the timeout task, so the task can reach the login
        // request when it fires. The username and password pairs go out as request parameters.
        timeoutTask.request = Fuel.post("http://auth.sample-one.example/api/user/apps/login", listOf("username" to user, "password" to pass))
                .responseObject(Login.Deserializer(), LoginCallback(this, handletimer))

    }

    /**
     * Each save overload uses commit, which writes to disk at once and blocks the calling thread
     * until the write ends.
     */
    fun save(key: String, str: String) {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)

        val editor = settings.edit()
        editor.putString(key, str)
        editor.commit()
    }

    fun save(key: String, value: Int) {

        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putInt(key, value)

        editor.commit()
    }

    fun save(key: String, value: Float) {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)

        val editor = settings.edit()
        editor.putFloat(key, value)
        editor.commit()
    }

    fun save(key: String, strs: Set<String>) {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)

        val editor = settings.edit()
        editor.putStringSet(key, strs)

        editor.commit()
    }

    fun readStr(key: String): String? {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)
        // Returns null for a missing key. The network methods rely on that null to skip their
        // requests.
        return settings.getString(key, null)
    }

    fun readStrs(key: String): Set<String>? {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)
        return settings.getStringSet(key, null)
    }

    fun readInt(key: String): Int {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)

        // A missing key reads as 0, so a stored 0 and an absent value cannot be told apart.
        return settings.getInt(key, 0)
    }

    fun readFloat(key: String): Float {
        val settings = getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE)

        // A missing key reads as 0f, the same as a stored zero.
        return settings.getFloat(key, 0f)
    }

    //获取用户所在公司信息
    fun company() {

        // Only the data half of the result is used. On failure, data is null, so nothing is saved.
        Fuel.get("http://app.sample-two.example/common/js/config").responseString { result ->

            val (data, err) = result
            if (data != "" && data != null) {
                // The lazy pattern stops at the first closing quote and comma. first() is the
                // whole match, key included, not the captured group.
                var res = Regex("\"COMPANY_NAME\"\\:(.*?)\",").find(data)?.groupValues?.first()

                // The substring keeps the text from index 17 and drops the last two characters.
                // For example, a 25-character match keeps indices 17 to 22.
                var company = res?.substring(17, res.length - 2)

                println("company==>$company")
                // Only a non-empty name is saved, so a failed parse leaves any earlier stored
                // company untouched.
                if (company != null && company != "") {
                    save("company", company)
                }
            }

        }
    }

    //获取公司所拥有的装修类型
    fun styles() {

        var token = readStr("token")


        // With no stored token, no request is sent and no callback runs.
        token?.let {
            Fuel.get("http://app.sample-two.example/api/zaigou/decorationstyles?token=$token")
                    .responseObject(Style.Deserializer(), StylesCallback)
        }

    }

    //获取作品分类
    fun workType() {

        var token = readStr("token")


        token?.let {
            // Two handlers are chained on this request. WorkTypeLogger gets the parsed WorkType,
            // and WorkTypeBodyLogger gets the raw bytes.
            Fuel.get("http://app.sample-two.example/api/user/panocates?token=$token")
                    .responseObject(WorkType.Deserializer(), WorkTypeLogger)
                    .response(WorkTypeBodyLogger)
        }

    }

    //获取公司所拥有的行业
    fun IndustryType() {

        var token = readStr("token")


        token?.let {
            // This follows the pattern of workType: the parsed reply goes to one logger and the
            // raw reply to another.
            Fuel.get("http://app.sample-two.example/api/user/hottags/0?token=$token")
                    .responseObject(IndustryType.Deserializer(), IndustryTypeResponseLogger)
                    .response(IndustryTypeRawLogger)
        }

    }

    //获取公司的标签
    fun Tags() {

        var token = readStr("token")


        token?.let {
            // The reply is handed to TagsResponseParser as plain text, with no deserializer.
            Fuel.get("http://app.sample-two.example/api/user/tags?token=$token")
                    .responseString(TagsResponseParser)


        }


    }


    //创建新的项目
    fun projects(projectname: String, contactname: String, contactphone: String, cateid: Int = 0, ison: Int = 1, tagid: String, trade: String, logourl: String,
                 provice: String, proviceid: String, city: String, cityid: String, area: String, areaid: String, address: String,
                 roomcount: Int, hallcount: Int, bathroomcount: Int, floorage: Int, totalprice: Int, decorationstyle: Int) {

        var token = readStr("token")


        token?.let {
            // Most values, numbers included, are written as JSON strings; only ison goes out as a
            // bare number. For example, roomcount 3 becomes "room_count": "3" while ison 1 becomes
            // "ison": 1.
            val json_data = "{\n        \"project_name\": \"$projectname\",\n        \"contact_name\": \"$contactname\",\n        \"contact_phone\": \"$contactphone\",\n        \"cate_id\": \"$cateid\",\n        \"ison\": $ison,\n        \"tag_id\": \"$tagid\",\n        \"trade\": \"$trade\",\n        \"logo_url\": \"\",\n        \"province\": \"$provice\",\n        \"province_id\": \"$proviceid\",\n        \"city\": \"$city\",\n        \"city_id\":  \"$cityid\",\n        \"area\": \"$area\",\n        \"area_id\": \"$areaid\",\n        \"address\": \"$address\",\n        \"room_count\": \"$roomcount\",\n        \"hall_count\": \"$hallcount\",\n        \"bathroom_count\":  \"$bathroomcount\",\n        \"floorage\": \"$floorage\",\n        \"total_price\": \"$totalprice\",\n        \"decoration_style_id\": \"$decorationstyle\"\n}"
            // The token travels in the query string. The reply text goes to ProjectsCallback,
            // which is built with this activity.
            Fuel.post("http://app.sample-two.example/api/zaigou/user/projects?token=$token")
                    .header("Content-Type", "application/json;charset=utf-8")
                    .header("Accept", "application/json")
                    .body(json_data)
                    .responseString(ProjectsCallback(this))
        }


    }


    /**
     *  请用户浏览 写入/删除 外部存储器的内容
     *
     */
    val permissions = arrayOf<String>(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * This holds the permissions found ungranted by the last initPermission check. It is cleared
     * at the start of each check.
     */
    val mPermissionList = ArrayList<String>()

    //检查安卓权限
    val mRequestCode = 1

    fun initPermission() {
        mPermissionList.clear()//清空没有通过的权限 //逐个判断你要的权限是否已经通过
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i])//添加还未授予的权限
            }

        }    //申请权限
        // An empty list means every requested permission is already granted.
        if (mPermissionList.isEmpty()) {//未授予的权限为null表示都授予了
            Toast.makeText(this, "全部授予！", Toast.LENGTH_SHORT).show()
        } else {//请求权限方法
            // The whole permissions array is requested, not only the entries collected in
            // mPermissionList.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. The array holds one permission, so that result covers
        // it.
        if (requestCode == mRequestCode && grantResults.size > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume called.")
    }

    override fun onStart() {
        super.onStart()
        println("isExternalStorageWritable()" + isExternalStorageWritable())
        // On every start with mounted storage, the album directory is created if missing, and the
        // returned File is not kept.
        if (isExternalStorageWritable()) {
            getPublicAlbumStorageDir("THETA1")
        }

    }

    /**
     * 弹出错误对话框
     */
    internal fun showErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("警告")
        builder.setMessage("拍照操作没有得到相机的响应，是否重试？")
        // Retry calls takePiture again, so the dialog can lead to any number of further attempts.
        builder.setPositiveButton("重试", DialogInterface.OnClickListener { dialog, which -> takePiture() })
        builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.show()

    }

    /**
     * 调用相机拍照
     */
    fun takePiture() {
        // This is the command body the camera's execute endpoint takes for a still capture.
        val json = "{ \n" +
                "    \"name\": \"camera.takePicture\"\n" +
                "}"

        // The handle is kept in takePicRequest. The request times out after 6000 ms, and its
        // parsed reply goes to TakePictureCallback.
        takePicRequest = Fuel.post("http://192.168.1.1/osc/commands/execute")
                .header("Content-Type", "application/json;charset=utf-8")
                .header("Accept", "application/json")
                .body(json)
                .timeout(6000)
                .responseObject(Shutter.Deserializer(), TakePictureCallback(this))


    }

    var takePicRequest: CancellableRequest? = null

    /* Check if external storage is writable */
    fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        // This is true only for MEDIA_MOUNTED; a read-only mount returns false.
        return if (Environment.MEDIA_MOUNTED == state) {
            true;
        } else {
            false;
        }
    }

    /* Get a File for a directory for an album within shared Pictures directory */
    fun getPublicAlbumStorageDir(albumName: String): File? {

        // Get the directory for the user's public pictures directory.
        var nFileName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
        var file = File(nFileName, albumName);

        // mkdirs also returns false when the directory already exists, so "not created" prints on
        // every start after the first. The File is returned either way.
        if (!file.mkdirs()) {
            System.out.println("Directory not created")
        } else {
            System.out.println("Directory has created")
        }

        return file
    }

    /* 通过向theta 获取"_latestFileUrl" 确定THETA 拍摄完成 */
    fun checkForFileSaving() {

        Fuel.post("http://192.168.1.1/osc/state")
                .header("Content-Type", "application/json;charset=utf-8")
                .header("Accept", "application/json")

                .responseObject(FileSaving.Deserializer(), { request, response, result ->
                    val (filesaving, err) = result

                    System.out.println(filesaving?.fingerprint)

                    // If the state could not be parsed, filesaving is null and the name becomes
                    // the text "null.jpg".
                    var filename = filesaving?.fingerprint + ".jpg"

                    var fileurl = filesaving?.state?.get("_latestFileUrl")?.asString
                    //判断是都得到了 url 地址
                    System.out.println(fileurl)
                    // With no file URL, the error dialog is posted to the UI thread and nothing is
                    // downloaded.
                    if (fileurl == null) {
                        runOnUiThread { showErrorDialog() }
                        return@responseObject
                    }

                    this.imageFileDownload(fileurl, filename)

                })
    }

    /**
     * 下载图片
     * url:下载图片的网络地址
     * fileName:下载图片重命名的名字
     */
    fun imageFileDownload(url: String, fileName: String) {

        println("start download file ${fileName}")

        var nFileName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
        // The file lands directly in the public Pictures directory, not in the album directory
        // made in onStart.
        var file = File(nFileName, fileName);



        // ImageFileDownloadCallback gets the target file and supplies the download destination.
        // The progress lambda only prints byte counts.
        Fuel.download(url)
                .fileDestination(ImageFileDownloadCallback(file))
                .progress { readBytes, totalBytes -> println("progress: $readBytes / $totalBytes") }
                .response { request, response, result ->
                    println(":==>size: ${response.data.size}")

                    // The bitmap is decoded from the bytes kept on the response, not read back
                    // from the saved file.
                    var bmp: Bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.size)
                    println("::===>Image :" + bmp.width + ":" + bmp.height)
                    // The image is scaled and centre-cropped to 600 by 300, and the full-size
                    // bitmap is recycled. A 2:1 panorama keeps its whole view, while other shapes
                    // lose their edges.
                    var bmpx = ThumbnailUtils.extractThumbnail(bmp, 600, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                    println("::===>Image :" + bmpx.width + ":" + bmpx.height)
                    // addNewDataNow appends a title to photosTitle, and the next line appends the
                    // file name. Each download therefore grows both lists by one, in the same
                    // order.
                    this.addNewDataNow(bmpx)

                    this.photos.add(fileName)
                }
    }


    fun uploadImageWithInputStream() {

        var token = readStr("token")

        token?.let {
            var filename = "test.jpg"
            // The file name is fixed, and the method returns without a request when that file does
            // not exist.
            var file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename)

            if (!file.exists())
                return@let

            val data = listOf("action" to "image.user.pano")
            Fuel.upload("http://app.sample-two.example/api/common/file/user/image/upload?token=$token")
                    .add(InlineDataPart("image.user.pano", "action"))
                    .add { FileDataPart(file, name = "file") }
                    // 上传的内容只能发送一次: 一个回复同时交给日志和结果处理
                    .responseObject(Upload.Deserializer()) { request, response, result ->
                        UploadResponseLogger(request, response, Result.success(response.data))
                        // A fresh UploadResultCallback is built with the file name for each reply
                        // and invoked at once with the parsed result.
                        UploadResultCallback(this, filename)(request, response, result)
                    }
        }
    }

    /**
     * 批量上传图片
     */
    fun batchUpload() {
        // With no token, or with no projectID, the method returns before anything is sent.
        val token = readStr("token") ?: return
        //说明没有创建项目或没有由服务器那到projectID
        if (this.projectID == null)
            return

        // uploadeds must hold at least one entry, since first() throws on an empty list. Only the
        // first entry is sent.
        var pic_url = this.uploadeds.first().url
        var thumb_image_url = this.uploadeds.first().thumburl
        var title = "testtest.jpg"

        if (pic_url == "" || thumb_image_url == "" || title == "") {
            println("batchUpload came erro ,some came null!")
            return
        }

        // The body is a one-element JSON array. project_id, iscreated and fk_mat_id are bare
        // numbers; the rest are strings.
        var json_data = "[\n" +
                "  {\n" +
                "    \"pic_url\": \"$pic_url\"," +
                "    \"thumb_image_url\": \"$thumb_image_url\"," +
                "    \"title\": \"$title\"," +
                "    \"project_id\": $projectID," +
                "    \"iscreated\": 0," +
                "    \"fk_mat_id\": 0" +
                "  }\n" +
                "]\n"
        println(json_data)
        Fuel.post("http://app.sample-two.example/api/user/batchuploadpanotemps?token=$token")
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .body(json_data)
                .response(BatchUploadResponseLogger)


    }

    @Throws(InterruptedException::class)
    fun bathAddPhotoToProjectExisted() {

        println("::==> start 将图片添加到已经存在的项目 ")
        val token = readStr("token") ?: return
        //说明一个项目已经存在
        fkpanID?.let {
            // A zero id, or an empty list of uploads or titles, skips the request.
            if (it != 0 && !uploadeds.isEmpty() && !photosTitle.isEmpty()) {
                var json_data = "[\n"
                var index = 0

                // Uploads are paired with titles by position, so photosTitle needs at least as
                // many entries as uploadeds. Two uploads give "[ {...} , {...} ]", with the comma
                // written only between items.
                uploadeds.forEach { item ->

                    var title = photosTitle[index]

                    json_data += "  {\n" +
                            "    \"scene_name\": \"$title\"," +
                            "    \"pic_url\": \"${item.url}\"," +
                            "    \"iscreated\": 0," +
                            "    \"fk_mat_id\": 0" +
                            "  }\n"
                    if (index != uploadeds.size - 1)
                        json_data += ","
                    index++
                }

                json_data += "]\n"
                println(json_data)
                println("use pannoid" + this@MainActivity.fkpanID + "upload")
                runBlocking {
                    uploadBatchToProject(token, json_data)
                }
            }
        }
    }


    @Throws(InterruptedException::class)
    fun release(projectname: String, ison: Int, cateid: Int, tagid: String, trade: String, pro: String, city: String, area: String) {

        System.out.println("::==>start release project ")
        // With no token, release does nothing. The projectID and field checks below also return
        // before any request.
        val token = readStr("token") ?: return


        //判断 更新变量是否有值
        if (this.projectID == null) {
            println(" ::==> when release projection came projectID  null ")
            return
        }
        println("releass debug")
        println("projectname::==>" + projectname)
        println("trade::==>" + trade)
        println("pro::==>" + pro)
        println("city::==>" + city)
        println("area::==>" + area)
        // tagid and trade are not checked and may go out empty.
        if (projectname == "" || pro == "" || city == "" || area == "") {
            println(" ::==> when release projection came some null ")
            return
        }


        println("::==>start relasess project!!")
        println("::==> relasess project use projectt id :" + this.projectID)
        val json_data: String
        // ison, cate_id and project_id are written as numbers; the other fields are quoted
        // strings.
        json_data =
                "{\n" +
                        "\"pano_name\": \"$projectname\",\n" +
                        "\"ison\": $ison,\n" +
                        "\"cate_id\": $cateid,\n" +
                        "\"tag_id\": \"$tagid\",\n" +
                        "\"project_id\": ${this.projectID},\n" +
                        "\"trade\":\"$trade\",\n" +
                        "\"pro\": \"$pro\",\n" +
                        "\"city\": \"$city\",\n" +
                        "\"area\": \"$area\"\n" +
                        "}"
        // The calling thread is blocked until releaseProject completes.
        runBlocking {
            releaseProject(token, json_data)
        }

    }

    fun checkUp() {
        println("：：===> start to chevk up the project")

        // panoID may be null and is passed on as is. Only a missing token stops the call.
        var projID = this.panoID
        var ptoken = readStr("token")

        ptoken?.let {
            runBlocking {
                // This calls the two-argument checkUp inside a blocking coroutine, not this method
                // again.
                checkUp(projID, it)
            }
        }

    }


    //在后台中立刻显示出新的拍摄图片

    public fun addNewDataNow(image: Bitmap) {

        println(" start add a new data ")
        var strTitle: String = ""

        // shootFragment must be set and must return a MyAdapter, otherwise the cast throws.
        var shootadapter = shootFragment?.getAdapter() as MyAdapter

        // The bitmap is appended before its row is inserted, so when the new last row binds, the
        // image at its index is already there.
        shootadapter.addImage(image)


        // If the fragment or its title is null, the title becomes the text "null".
        strTitle += shootFragment?.getphototitle()

        photosTitle.add(strTitle)
        System.out.println(":: title ===>" + strTitle)
        // The row goes in at the fragment's current data count, the end of the list, which keeps
        // titles aligned with the appended images.
        shootadapter.addData(shootFragment!!.getDataCount(), strTitle)

        // After the row is added, the list scrolls, the download progress is hidden and the camera
        // preview restarts.
        shootFragment?.scrollToPosition()
        shootFragment?.hideProgressDownload()
        shootFragment?.startpreView()


    }

}
