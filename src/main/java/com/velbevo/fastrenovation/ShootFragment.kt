/*
 * Runs a camera shooting screen: a live MJPEG preview, a capture over HTTP, download of the JPEG
 * into the public Pictures folder, and a 600x300 thumbnail with its title added to a list. The
 * shoot button closes the preview and asks the connector for a picture; the file id returns
 * through the Handler and is downloaded. The retry dialog instead posts the capture command, waits
 * 4 s, reads the latest file URL and downloads that. Both paths end in addNewDataNow, which
 * updates the host activity's photos and photosTitle lists, restarts the preview and saves both
 * lists to shared preferences.
 */
package com.velbevo.fastrenovation

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.velbevo.fastrenovation.network.HttpConnector
import com.velbevo.fastrenovation.network.HttpEventListener
import com.velbevo.fastrenovation.view.MJpegInputStream
import com.velbevo.fastrenovation.view.MJpegView

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException

/**
 * The fragment must be hosted by MainActivity, because most methods cast activity to it to reach
 * the shared photos, photosTitle, projectionTitle and uploadFragment members.
 */
class ShootFragment : Fragment() {
    var shootbtn : Button? = null
    /**
     * Holds the current preview task so stopLive, onPause and onDestroy can cancel it. It is reset
     * to null after cancelling, because startLiveView and startpreView each need a fresh task.
     */
    var mylivetask : myLiveTask? = null
    var liveView: MJpegView? = null
    var photoTitle: EditText? = null
    var title:TextView? = null
    var postbtn:Button? = null
    /**
     * Set only by takePiture, so that its response callback can cancel the request on a failure.
     */
    var takePicRequest:CancellableRequest? = null
    var isPreView = true

    private lateinit var progressPreview: ProgressBar
    private lateinit var progressDownload: ProgressBar
    private lateinit var previewState: TextView
    private lateinit var progressText: TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter : RecyclerView.Adapter<*>
    private lateinit var viewManager : RecyclerView.LayoutManager
    /**
     * Passed to MyAdapter as its backing list; getDataCount reports its size as the insert
     * position for new rows.
     */
    lateinit var textList : ArrayList<String>

    /**
     * Used only for the capture started from the shoot button; the preview task builds its own
     * connector.
     */
    private var connector = HttpConnector("192.168.1.1");
    //shot 完成回调
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            System.out.println("msg->${msg?.obj}");
            // The message object is turned into a string with a template, so the id or URL posted
            // by onCompleted is treated as a path whose last segment is the file name.
            imageFileDownloadByUrl("${msg?.obj}");
        }
    }

    /**
     * Name of the private shared-preferences file shared by readStrs and save.
     */
    val PREFS_NAME = "MyPrefsFile"

    fun getshoot():Button? {
        return this.shootbtn
    }

    override fun onCreateView( inflater: LayoutInflater, container:ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shoot_fragment, container, false)
        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?){

       // Views are looked up here rather than in onCreateView, so every view field stays null
       // until the layout is attached.
       shootbtn = view.findViewById<Button>(R.id.shoot_btn)
       liveView = view.findViewById<MJpegView>(R.id.live_view)
       photoTitle = view.findViewById<EditText>(R.id.edit_title)
       title = view.findViewById<TextView>(R.id.projection_name)
           postbtn = view.findViewById<Button>(R.id.post_btn)
        progressPreview = view.findViewById<ProgressBar>(R.id.progress_preview)
           progressDownload = view.findViewById(R.id.progress_download)

            previewState = view.findViewById<TextView>(R.id.preview_state)
            previewState.setText("连接预览中...请等待")
           progressText = view.findViewById<TextView>(R.id.progress_text)
           progressText.visibility = View.GONE

           val a = (activity as MainActivity)
          shootbtn?.setOnClickListener(
                  object:View.OnClickListener {
                     override fun onClick(v: View) {
                         // The check compares the field's text as a string, so only an empty title
                         // blocks the capture.
                         if("${photoTitle?.text}" == "") {
                             //toast error dialog
                             Toast.makeText(activity, "必须输入图片标题后才能开始拍照", Toast.LENGTH_LONG).show()
                            return
                         }
                         // The preview is torn down before the capture starts. It is restarted
                         // only by startpreView from addNewDataNow, after a successful download.
                         stopLive()
                         println("---> shoot a photo")
                         // 开始下载了..
                         progressPreview.visibility = View.VISIBLE
                         progressDownload.visibility = View.VISIBLE
                         previewState.setText("预览已经暂停")

                         // The capture runs on its own thread and reports back through the
                         // listener callbacks in doTakePicTask.
                         doTakePicTask()
                     }
                  }

          )
           recyclerView = view.findViewById(R.id.recyclerView)
           /*
              关联两个对象：布局管理者(线性布局管理器)、适配器(自定义的MyAdapter对象)
           */viewManager = LinearLayoutManager(context)
          textList = ArrayList()
          viewAdapter = MyAdapter(textList)//创建适配器对象

       recyclerView.apply {
           setHasFixedSize(true)
           layoutManager = viewManager    //指定布局管理者
           adapter = viewAdapter          //指定适配器
       }

               //提交图片..
          postbtn?.setOnClickListener(object: View.OnClickListener {
               override fun onClick(v: View) {
                       // 有图片才能提交,否则提醒用户..
                       if(a.photos.size <= 0 && a.photosTitle.size <= 0) {
                          Toast.makeText(activity, " 您还没有拍摄任何全景照片", Toast.LENGTH_SHORT).show()
                         return
                       }
                   //拍摄结束后需要关闭 --> 预览
                   liveView?.stopPlay();  // end start play job
                   liveView?.setSource(null);
                   mylivetask?.cancel(true);
                   mylivetask = null;
                   // 转向上传窗口
                   var transaction = activity?.supportFragmentManager?.beginTransaction()
                   // Replaces the whole activity content with the activity's upload fragment; the
                   // !! throws if that fragment was never created.
                   transaction?.replace(android.R.id.content, a.uploadFragment!!)
                   transaction?.commit()
                   Toast.makeText(activity, "拍摄已经完成", Toast.LENGTH_SHORT).show()
                   println("::===>拍摄完成")
               }
           });
      }   // end onViewCreated()
    fun hideProgressDownload() {
        // Wrapped in runOnUiThread because addNewDataNow is reached from download callbacks.
        activity?.runOnUiThread {
            progressDownload.visibility = View.GONE
        }
    }
    // need open adapter..
    fun getAdapter():RecyclerView.Adapter<*>{
        return viewAdapter
    }
    fun getDataCount():Int {
           return  textList.size
    }
    //滚动RecyclerView到最后一项
    fun scrollToPosition() {
        // childCount counts the row views currently attached, not the adapter's items, so a list
        // with no laid-out rows returns early.
        println("::====>${recyclerView.childCount}")
        if (recyclerView.childCount == 0) {
            return
        }
        // The 400 ms delay lets the newly added row be laid out before scrolling. The timer thread
        // hops to the UI thread to scroll, then the timer ends. With 5 items it scrolls to position 4.
        val timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (null == recyclerView.adapter) {
                        return@runOnUiThread
                    }
                    recyclerView.scrollToPosition(recyclerView.adapter!!.itemCount - 1)
                }
                timer.cancel()
            }
        }

        timer.schedule(task, 400)
    }

     fun getphototitle():String {
         var content:String = ""
          // Appending the Editable to an empty string turns the field's current text into a plain
          // String.
          content += photoTitle?.text
         var photoText = " photo text ===>" + content
         println(photoText)

         return content;
    }

    //更新到浏览界面
    fun startpreView() {
           println("::==> start preview ")
           liveView?.play();
           // A new task is created each time, because an AsyncTask instance can be executed only
           // once.
           mylivetask = myLiveTask();
           mylivetask?.execute("192.168.1.1");

           // Written here and initialised to true, but not read anywhere in this fragment.
           isPreView = false
    }

    override fun onStart() {
        super.onStart()
        var a = (activity as MainActivity)
        // A null or empty project title shows a warning text instead of the project label.
        if(a.projectionTitle == null || a.projectionTitle == "") {
           title?.setText("没有项目名，请检查。")
        } else {
           title?.setText("项目:" + a.projectionTitle);
        }

    }

    // 拍照
    fun doTakePicTask() {
        // The connector call runs on a plain background thread. The listener below keeps the state
        // of one capture: onObjectChanged records the newest file id and onCompleted hands it to
        // the Handler.
        Thread(Runnable {
            connector.takePicture(object : HttpEventListener {

                // Records whether onObjectChanged has fired during this capture; onCompleted
                // checks it before posting anything.
                private var ImageAdd:Boolean = false;
                private var latestCapturedFileId:String? = null;

                override fun onCheckStatus(newStatus: Boolean) {
                    if (newStatus){
                        println("takePicture:FINISHED")
                    }
                    else {
                        println("takePicture:IN PROGRESS")
                    }
                }
                override fun onObjectChanged(latestCapturedFileId:String?) {
                    ImageAdd = true
                    this.latestCapturedFileId = latestCapturedFileId;
                    println("ImageAdd:FileId " + this.latestCapturedFileId)
                }
                override fun onCompleted() {
                    println("CaptureComplete")
                    // Nothing is posted unless onObjectChanged fired at least once. If it fired
                    // several times, only the last file id is sent. onError offers the retry.
                    if (ImageAdd) {
                        println(latestCapturedFileId)
                        //   检索到最后一个图像
                        val msg = Message.obtain()
                        msg.obj = latestCapturedFileId
                        handle.sendMessage(msg)
                    }
                }
                override fun onError(errorMessage:String?) {
                    println("CaptureError " + errorMessage);
                    // onError is called on the capture thread, so the dialog is shown through
                    // runOnUiThread.
                    activity?.runOnUiThread {
                        showErrorDialog("拍摄没有得到相机的响应，是否重试？");
                    }
                }
            })

        }).start()
    }

    //开始实时预览数据
    fun startLiveView() {
            // Starts the view's playback first; the stream source is attached later by
            // myLiveTask.onPostExecute once the connection succeeds.
            liveView?.play();
            mylivetask = myLiveTask();
            mylivetask?.execute("192.168.1.1");
            // The spinner stays visible until onPostExecute hides it. If the connection fails it
            // is hidden only by onPause.
            progressPreview.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

        // 拍摄过程中.. 返回按钮
        //  当前返回事件获取不了被系统mContainer捕获了,需要告知 ..
        this.view?.isFocusableInTouchMode = true
        this.view?.requestFocus()
        this.view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning false lets the back key continue to normal handling. The photo and
                // title lists are cleared together. event!! throws on a null event.
                if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    var lastAct = (activity as MainActivity)
                    // 数据清空
                    lastAct.photos.clear()
                    lastAct.photosTitle.clear()
                }
                return false
            }
        })
        // connect preview stream
        startLiveView()

        // check project! load frist .
        checkTakedPhotoOffline()


    }

    override fun onPause() {
        super.onPause()
        println("live view fragment enter onPause()");
        liveView?.stopPlay();  // end start play job
        liveView?.setSource(null);
        mylivetask?.cancel(true);
        mylivetask = null;
        // Hides the spinner so that a preview which never connected does not leave it showing
        // after the pause.
        progressPreview.visibility = View.GONE
    }

    // destory..
    override fun onDestroy() {
        super.onDestroy()
        liveView?.stopPlay();  // end start play job
        liveView?.setSource(null);
        mylivetask?.cancel(true);
        mylivetask = null;
    }

     fun stopLive() {
         println("call stop Live ==>")
         liveView?.stopPlay();  // end start play job
         liveView?.setSource(null);
         mylivetask?.cancel(true);
         mylivetask = null;
     }

     fun showErrorDialog(message:String) {
         // Throws if the fragment is no longer attached, because context is then null.
         val builder = AlertDialog.Builder(context!!);
         builder.setTitle("警告");
         builder.setMessage(message);

         // Retry uses takePiture, the direct HTTP capture path, not the connector path used by the
         // shoot button.
         builder.setPositiveButton("重试") { _: DialogInterface?, _: Int ->
             takePiture()

         }

         builder.setNegativeButton("取消", ErrorDialogButtonListener)
         builder.show()

     }

    // PhotoTaking means shooting and Downloading
    private fun takePiture() {

        // The request body is a JSON command object whose name field selects the take-picture
        // command.
        var req_body = "{ \n    \"name\": \"camera.takePicture\"\n}"

        // A 6000 ms timeout; a timeout reaches the callback as an error and shows the retry
        // dialog.
        takePicRequest = Fuel.post("http://192.168.1.1/osc/commands/execute")
            .header("Content-Type", "application/json;charset=utf-8")
            .header("Accept" , "application/json")

            .body(req_body)
            .timeout(6000)

            .responseObject(Shutter.Deserializer()) { req, res, result ->

                var (shutter, err) = result
                if(err != null) {
                    takePicRequest?.cancel()
                    println("shoot picture came a timeout ...")
                    activity?.runOnUiThread {
                        showErrorDialog("拍摄没有得到相机的响应，是否重试？");
                    }
                    return@responseObject
                }
                println(shutter?.name)
                println(shutter?.state)
                println(shutter?.id)
                // Logs the completion entry of the progress map; the lookup gives null when it is
                // missing.
                println("" + shutter?.progress?.get("completion"))

                // "inProgress" means the capture was accepted, "done" that it is finished. File
                // state is checked once, 4 s later, with no further polling. Any other state is
                // treated as an error.
                if (shutter?.state == "inProgress" || shutter?.state == "done") {
                    // start file saving worker..
                    val timer = Timer()
                    val task = object : TimerTask() {
                        override fun run() {
                            checkForFileSaving()
                            // The timer cancels itself after the single run, so its thread ends.
                            timer.cancel()
                        }
                    }

                    timer.schedule(task, 4000)
                } else {
                    takePicRequest?.cancel()
                    println("shoot picture came a timeout ...")
                    activity?.runOnUiThread {
                        showErrorDialog("相机不在工作状态，是否重试");
                    }
                }
            }
    }
    // check file saving if complete
    fun checkForFileSaving() {
            // Queries the camera state with a 2500 ms timeout, and reads the latest file URL from
            // the _latestFileUrl entry of the state map.
            Fuel.post("http://192.168.1.1/osc/state")
            .header("Content-Type", "application/json;charset=utf-8")
            .header("Accept" , "application/json")

            .timeout(2500)

            .responseObject(FileSaving.Deserializer()) { request, response, result ->

                var (filesaving, err) = result;
                var downloadUrl = filesaving?.state?.get("_latestFileUrl")?.asString;
                // A failed check and a state with no file yet both offer the retry.
                if(err != null || downloadUrl == null) {
                    activity?.runOnUiThread {
                        showErrorDialog("相机没有完成拍摄任务，是否重试？你在重试前需要确认与相机的连接状况。");
                    }
                    return@responseObject
                }

                        // 图像下载....
                        var fileName =  filesaving?.fingerprint + ".jpg"
                        println("start download....")
                        imageFileDownload(downloadUrl, fileName)
            }
    }
    // file download by url 筛选最好的一张缩放一下..
    fun imageFileDownloadByUrl (url:String ) {
        // 文件名称获取去
       var fileName:String = url.split("/").last()
       if (fileName.length == 0) {
            return;
        }
       activity?.runOnUiThread {
           progressText.visibility = View.GONE
       }
       println("start download file " +  fileName)
       val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  fileName);
       // Set directly, not through runOnUiThread, so this relies on the Handler's thread being the
       // UI thread.
       progressText.visibility = View.VISIBLE
          Fuel.download(url)

           .fileDestination(ImageFileDownloadCallback(file))
           .progress { readBytes, totalBytes ->
               var progress = readBytes.toFloat() / totalBytes.toFloat() * 100;
               println("Bytes downloaded " + readBytes + " / " + totalBytes + " (" + progress + " %)");
               activity?.runOnUiThread {
                   progressText.setText("${progress} %")
               }

           }
           .response { _, response, result ->
               activity?.runOnUiThread {
                   progressText.visibility = View.GONE
               }
               val (bytes, error) = result
               if (error != null) {
                   activity?.runOnUiThread {
                       showErrorDialog("照片回传失败，是否重试拍摄？");
                   }
                   return@response
               } else {
                   println(":==>size: " + (response.data.size))
                   // Decodes the downloaded bytes held in the response, while the same bytes also
                   // go to the file in Pictures.
                   val bm: Bitmap = BitmapFactory.decodeByteArray(response.data!!, 0, response.data!!.size)

                   println("::===>Image :" + bm.width + ":" + bm.height)
                   // 缩放
                   var retImage = ThumbnailUtils.extractThumbnail(bm, 600, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                   println("::===>Image :" + retImage.width + ":" + retImage.height)
                   // 传递到新界面,更新显示...
                   addNewDataNow(retImage, fileName)
               }

           }
   }
    //文件下载
   fun imageFileDownload (url:String, fileName:String) {
       println("start download file " +  fileName)
       val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  fileName);
           Fuel.download(url)

               .fileDestination(ImageFileDownloadCallback(file))
                 .progress(ImageFileProgressListener)
                 .response { _, response, result ->
                     val (bytes, error) = result
                     if (error != null) {
                         activity?.runOnUiThread {
                             showErrorDialog("照片回传失败，是否重试拍摄？");
                         }
                         return@response
                     } else {
                         println(":==>size: " + (response.data.size))

                         // Decodes the response bytes; the !! throws if the response carries no
                         // data.
                         val bm: Bitmap = BitmapFactory.decodeByteArray(response.data!!, 0, response.data!!.size)

                         println("::===>Image :" + bm.width + ":" + bm.height)
                         // 缩放
                         var retImage = ThumbnailUtils.extractThumbnail(bm, 600, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                         println("::===>Image :" + retImage.width + ":" + retImage.height)
                       // 传递到新界面,更新显示...
                         addNewDataNow(retImage, fileName)
                     }

                 }
    }
    // all is ok
    fun addNewDataNow(image:Bitmap, fileName:String) {
            var lastAct = (activity as MainActivity)
           // photo filename -> array
           lastAct.photos.add(fileName)

            var mAdapter = viewAdapter as MyAdapter;
            // The image is added before addData so that the new row finds its bitmap when it is
            // bound.
            mAdapter.addImage(image);

            var content:String = "";
            content  += getphototitle();
            lastAct.photosTitle.add(content);
            // Inserts at the current textList size, which puts the new title after the existing
            // rows.
            mAdapter.addData(getDataCount(), content);
            scrollToPosition();

            hideProgressDownload()  // 隐藏开始下载了
            // Reopens the preview that the shoot button closed.
            startpreView()

            // Saved after every photo, so a crash or a closed app keeps all photos shot so far in
            // this project.
            saveTakedPhotoOffline()
    }

   /*
离线拍摄保存
  */
fun readStrs(key:String):String? {
    // Returns null when the key was never written; the !! throws if the fragment is detached.
    val mSharedPreferences = activity!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return mSharedPreferences.getString(key, null);
}
    fun saveTakedPhotoOffline() {
              var lastAct = (activity as MainActivity)
              // 数据保存...
              var str = ""
             // Joins the names with ||, e.g. [a.jpg, b.jpg] gives a.jpg||b.jpg, and an empty list
             // gives an empty string. A title containing || splits into extra entries when read
             // back.
             for( i in 0 until lastAct.photos.size) {
                 if (i == 0) {
                     str += lastAct.photos.get(i)
                 } else {
                     str += "||" + lastAct.photos.get(i)
                 }
              }
             var title = ""
             for(i in 0 until lastAct.photosTitle.size) {
                 if (i == 0) {
                     title += lastAct.photosTitle.get(i)
                 } else {
                     title += "||" + lastAct.photosTitle.get(i)
                 }
             }

             // save photos first
             save("TakedPhotoOffline", str)
             // save title second
             save("TakedPhotoTitleOffline", title)
    }
    /**
     * Nothing is offered unless both keys hold a non-empty string. Splitting a non-empty string
     * always yields at least one entry, so the size check below always passes once reached.
     * Photos shot in this session are what the keys hold, so with any in the list nothing is offered.
     */
    fun checkTakedPhotoOffline() {
              if ((activity as MainActivity).photos.isNotEmpty()) {
                  return
              }
               // read photos frist
              var str = readStrs("TakedPhotoOffline")
              if(str == null || str == "") {
                  return
              }
              // Splitting a.jpg||b.jpg gives [a.jpg, b.jpg]; the matching split of the titles must
              // give the same count for addExistedPhotosToCollectionView.
              var strs = str.split("||")
              // read photos title second
              var title = readStrs("TakedPhotoTitleOffline")
              if(title == null || title == "") {
                  return
              }
              var titles = title.split("||")
                // show dialog to let user choice ..
              if(strs.size > 0) {
                  println("there are existed photos-->")
                  println(strs)
                  showExistedPhotosDialog(strs, titles)
              }

    }
    fun save(key:String, strs:String) {
        val mSharedPreferences = activity!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = mSharedPreferences.edit()
        editor.putString(key, strs)
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit()
    }

    /**
     * Clears photos at once but leaves photosTitle as it is. Both lists are refilled only if the
     * user picks restore.
     */
    fun showExistedPhotosDialog(photos:List<String>, titles:List<String>) {
            // convert array to string
        // ui dialog not allow called in background thread
        var lastAct = (activity as MainActivity)
        //先清空
         lastAct.photos.clear()

           var title = ""
            // Titles are joined with newlines so the dialog lists one title per line, e.g. [a, b]
            // shows a, then b.
            for(i in 0 until titles.size) {
                if (i == 0) {
                    title += titles.get(i)
                } else {
                    title += "\n" + titles.get(i)
                }
            }
            val builder = AlertDialog.Builder(context!!);
            builder.setTitle("您之前的项目有没有处理的照片！");
            builder.setMessage("是否将这些照片恢复到当前项目？\n${title}");

            builder.setNegativeButton("放弃") { _: DialogInterface?, _: Int ->
                  save("TakedPhotoOffline", "")
                  save("TakedPhotoTitleOffline", "")
            }
            builder.setPositiveButton("恢复") { _: DialogInterface?, _: Int ->
              // Add all to the current photos..
                lastAct.photos.addAll(photos)
                // The saved lists are appended to the activity lists before the rows are built, so
                // a later save writes them back.
                lastAct.photosTitle.addAll(titles)
              // to collection view
                var aphotos = " a--> " + lastAct.photos + " "
                println(aphotos)
                addExistedPhotosToCollectionView(photos, titles)
                Toast.makeText(activity, "已经恢复数据", Toast.LENGTH_LONG).show()
            }

            // The builder is created on the calling thread; only show is moved to the UI thread.
            activity!!.runOnUiThread {
                builder.show();
            }

    }
    // photos(photo name) titles(photo title)
    // 路径 /Environment.DIRECTORY_PICTURES + photos
    fun addExistedPhotosToCollectionView(photos:List<String>, titles:List<String>) {
         // Iteration follows photos. titles.get(i) throws if fewer titles were saved. A photo
         // whose file is no longer in Pictures gets no row.
         for ( i in 0 until photos.size) {
            // 传递到新界面,更新显示...

             val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  photos.get(i));
             var str = "----" + "->" + Environment.DIRECTORY_PICTURES +"/" + photos.get(i)
             println(str)
             val bm: Bitmap = BitmapFactory.decodeFile(file.getAbsolutePath()) ?: continue
             // 缩放
             var retImage = ThumbnailUtils.extractThumbnail(bm, 600, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
             var mAdapter = viewAdapter as MyAdapter;
             mAdapter.addImage(retImage);
             var content:String = "";
             content += titles.get(i)
             // The row title is appended with an empty-string concatenation, so the rows match
             // titles by index.
             mAdapter.addData(getDataCount(), content);

          }
        // move to the latest one
        scrollToPosition()
    }
/*
内部拍摄预览类
 */
    inner class myLiveTask : AsyncTask<String, String, MJpegInputStream>() {
        /**
         * params[0] is the camera host. An IOException or JSONException waits 500 ms and returns
         * null, and that null makes onPostExecute log a failure without retrying.
         */
        override fun doInBackground(vararg params: String): MJpegInputStream? {

            var mjis:MJpegInputStream? = null
            try {
                publishProgress("start Live view")
                // A separate connector from the fragment's connector field, built from the host
                // passed to execute.
                val camera = HttpConnector(params[0]) //ip address
                val ins:InputStream = camera.getLivePreview()
                mjis =  MJpegInputStream(ins)

            } catch (e : IOException) {
                try {
                    Thread.sleep(500)
                } catch (e2:InterruptedException) {
                    e2.printStackTrace()
                }
            } catch (je : JSONException) {
                try {
                    Thread.sleep(500)
                } catch (e2:InterruptedException) {
                    e2.printStackTrace()
                }
            }

            return mjis
        }

        /**
         * Receives the message sent by publishProgress in doInBackground and only logs it.
         */
        override fun onProgressUpdate(vararg values: String) {
           values.forEach{
              println(it)
           }
        }

        override fun onPostExecute(result: MJpegInputStream?) {
           if (result != null) {
               // The stream is attached only after the earlier play call; until then the view has
               // no source.
               liveView?.setSource(result)
               // stop rotate..
               activity?.runOnUiThread {
                   // Hides the connection spinner and shows the started-preview state text.
                   progressPreview.visibility = View.GONE
                   previewState.setText("已开始预览")
               }
           } else {
               println("failed to start live view")
           }
        }

        // Cancelled before onPostExecute: the stream opened meanwhile is closed here.
        override fun onCancelled(result: MJpegInputStream?) {
            result?.close()
        }
    }  // end live task


}
