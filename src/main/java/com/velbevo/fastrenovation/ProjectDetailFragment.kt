/*
 * Shows one project's details, lets the user delete the project on the server, and waits for the
 * panoramic camera's Wi‑Fi before it enables the add-photo button. onStart fills the views from
 * projectItem, copies its fields into MainActivity and starts a poll every 2 seconds. Each poll
 * sends a startSession command to the camera. A reply with a name and a state stops the poll and
 * leads to tryGetSession and then tryChangeClientVersion, which enable add-photo and disable
 * delete. The pending handler posts and the request in checkContectReq are shared state, and
 * onPause, onStop and onDestroy all clear them.
 */
package com.velbevo.fastrenovation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class ProjectDetailFragment : Fragment() {
    private lateinit var delectProjectBtn: Button
    private lateinit var addPhotoBtn: Button
    private lateinit var cameraStatetext: TextView
    private lateinit var projectName: TextView
    private lateinit var projectLocation: TextView
    private lateinit var projectStyle: TextView
    private lateinit var projectTags: TextView
    private lateinit var projectCover: ImageView
    /**
     * Must be set before onStart runs; while it is null the views stay empty and pannoID stays
     * null, so deletion returns without doing anything.
     */
    var projectItem: ProjectItem? = null
    var pannoID: Int? = null
    /**
     * Counts poll attempts and is only used in the log line; it is never reset.
     */
    var count = 0
    /**
     * Stays false while the delete dialog is open, so repeated clicks cannot stack dialogs; every
     * way out of the dialog sets it back to true.
     */
    var isDialogShowEnable = true
    /**
     * Created with the fragment, so the posted runnable runs on that thread's looper, normally the
     * main one.
     */
    val handler = Handler()
    /**
     * Holds the latest camera check, so the next poll or a lifecycle callback can cancel it before
     * another one starts.
     */
    internal var checkContectReq: CancellableRequest? = null

    // Polls the camera every 2 seconds until it answers
    var runnable: Runnable = object : Runnable {
        // Cancels the previous check first, so at most one camera request is in flight at a time.
        override fun run() {
            checkContectReq?.cancel()
            checkContectReq = null
            // Reschedules itself before checking, so polling goes on when the camera never
            // answers; the success callback removes this pending post.
            handler.postDelayed(this, 2000)
            count++
            System.out.println (" try connect to camera wifi "+count+" time")

            checkCameraConnect {
                handler.removeCallbacks(this)
            }
        }
    }
    private lateinit var progressDelect: ProgressBar
    val PREFS_NAME = "MyPrefsFile"

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.project_detail_fragment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        projectCover = view.findViewById(R.id.project_cover)
        projectLocation = view.findViewById(R.id.project_location)
        projectName = view.findViewById(R.id.project_name)
        projectStyle = view.findViewById(R.id.project_style)
        projectTags= view.findViewById(R.id.project_tags)
        addPhotoBtn = view.findViewById(R.id.add_photo_btn)
        delectProjectBtn = view.findViewById(R.id.delect_project_btn)
        progressDelect = view.findViewById(R.id.progress_delect)
        cameraStatetext = view.findViewById(R.id.camera_contect_state_text)

        delectProjectBtn.setOnClickListener {
            if (isDialogShowEnable)
                showDelectProjectDialog()
        }
        // Stays disabled until the camera chain in tryGetSession or tryChangeClientVersion enables
        // it.
        addPhotoBtn.isEnabled = false
        addPhotoBtn.setOnClickListener {
            System.out.println("新增图片按钮 click ")

            val ft2 =fragmentManager?.beginTransaction()
            // The cast throws if the host activity is not MainActivity, and the `!!` throws if
            // shootFragment is still null.
            val a = this.activity as MainActivity
            ft2?.replace(android.R.id.content, a.shootFragment!!)
            ft2?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Adding to the back stack lets Back return to this detail screen.
            ft2?.addToBackStack(null)
            ft2?.commit()

        }
    }

    private fun doDelectProject() {
        // Returns silently when no token is stored or the project id is unknown.
        val token = (activity as MainActivity).readStr("token") ?: return
        val pid = pannoID ?: return
        progressDelect.visibility = View.VISIBLE
        Fuel.delete("https://editor.example/api/user/panos/$pid?token=$token")
                .responseObject(deleteProject.Deserializer()) { req, res, result ->
                    val (project, err) = result
                    if (project != null && err == null) {
                        // Only code 100 counts as success; in that case the screen pops itself off
                        // the back stack.
                        if (project.code == 100) {
                            activity?.runOnUiThread {
                                progressDelect.visibility = View.GONE
                                Toast.makeText(activity, "删除项目成功。", Toast.LENGTH_LONG).show()
                                activity?.supportFragmentManager?.popBackStack()
                            }
                            println ("删除项目 "+projectItem?.pano_name+"成功,项目id为"+projectItem?.pano_id)
                        }else{
                            activity?.runOnUiThread {
                                progressDelect.visibility = View.GONE
                                Toast.makeText(activity, "删除项目失败！服务器错误。", Toast.LENGTH_LONG).show()
                            }

                            println ("删除项目 "+projectItem?.pano_name+"失败,项目id为"+projectItem?.pano_id)

                        }

                    }
                    else {
                        activity?.runOnUiThread {
                            progressDelect.visibility = View.GONE
                            Toast.makeText(activity, "删除项目失败！请稍后再试。", Toast.LENGTH_LONG).show()
                        }

                        println ("删除项目 "+projectItem?.pano_name+"失败,项目id为"+projectItem?.pano_id)
                    }
                }


    }
    private fun showDelectProjectDialog() {
        // Cleared before the dialog is built so that a second tap during show() is ignored.
        isDialogShowEnable = false
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("警告")
        builder.setMessage("确定删除此项目？项目信息和包含全景图片将会被删除。")
        builder.setPositiveButton("删除") { dialog, which ->
            println("：：==>确定")
            isDialogShowEnable = true
            doDelectProject()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            println("：：==>取消")
            isDialogShowEnable = true
        }
        // Back or a touch outside closes the dialog as well
        builder.setOnCancelListener { isDialogShowEnable = true }
        builder.show()
    }



    /**
     * Parsed from the camera's reply; only the presence of both fields matters here.
     */
    data class CheckCameraConnect(
            val name: String,
            val state: String
    ) {
        class Deserializer : ResponseDeserializable<CheckCameraConnect> {
            override fun deserialize(content: String): CheckCameraConnect {
                return Gson().fromJson(content, CheckCameraConnect::class.java)
            }
        }
    }


    override fun onStart() {
        super.onStart()

        if (projectItem != null){
            Glide.with(activity).load(projectItem?.full_icon_src ).into(projectCover)
            pannoID = projectItem?.pano_id
            projectName.text = projectItem?.pano_name
            // Null parts print as "null", for example "null Paris null".
            projectLocation.text = projectItem?.pro+" "+projectItem?.city+" "+projectItem?.area
            projectStyle.text= projectItem?.trade
            var tags_Array = projectItem?.tag_id ?: ""
            var tags = ""
            // A comma list such as "a,b" becomes "a  b  "; an empty tag_id gives one empty piece,
            // so the text is two spaces.
            for (t in tags_Array.split(",")){
                tags += t+"  "
            }
            projectTags.text = tags
            // Hands the project's details to the activity. uploadType 1 and fkpanID let the
            // shooting and upload screens attach photos to this project.
            val a = this.activity as MainActivity
            a.projectID = projectItem?.pano_id
            a.projectionTitle = projectItem?.pano_name
            a._province = projectItem?.pro
            a._city = projectItem?.city
            a._district = projectItem?.area
            a.trade = projectItem?.trade
            a.uploadType = 1
            a.fkpanID = projectItem?.pano_id
            println ("detalfragment -> uploadtype "+a.uploadType)
            a.tags = projectItem?.tag_id
            println ("get panno id :"+projectItem?.pano_id)

            System.out.println("project_detail fragment ::==>"+projectItem?.trade ?: null)
        }
        // Polling starts on every onStart, and the stop methods end it.
        loopCheckContect()


    }
    private fun loopCheckContect(){
        handler.postDelayed(runnable, 2000)
    }

    @SuppressLint("ResourceAsColor")
    internal fun checkCameraConnect(callback:()->Unit) {

        val getStateUrl = "http://192.168.1.1/osc/commands/execute"

        val params = "{ \n" +
                "    \"name\": \"camera.startSession\", \n" +
                "    \"parameters\": {} \n" +
                "}"
        val req =Fuel.post(getStateUrl)
                .header(Headers.CONTENT_TYPE, "application/json;charset=utf-8")
                .header(Headers.ACCEPT, "application/json")
                .body(params)
                .response { request, response, result ->
                    val str = String(response.body().toByteArray())
                    // An empty or non-JSON body (no camera yet) parses to null.
                    val json: CheckCameraConnect? = try { Gson().fromJson(str, CheckCameraConnect::class.java) } catch (e: JsonSyntaxException) { null }
                    if (!json?.name.isNullOrEmpty() && !json?.state.isNullOrEmpty()){
                        println("check camera connect get "+str)
                        callback.invoke()
                        println ( " 连接相机成功！")
                        tryGetSession()

                    }

                }
        // Stored so that the next poll or a lifecycle callback can cancel it.
        checkContectReq =req

    }

    override fun onPause() {
        super.onPause()
        // All three stop methods repeat this, so the poll and the request end whichever of them
        // runs first.
        handler.removeCallbacks(runnable)
        checkContectReq?.cancel()
        checkContectReq = null

    }
    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(runnable)
        checkContectReq?.cancel()
        checkContectReq = null

    }
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
        checkContectReq?.cancel()
        checkContectReq = null

    }

    /**
     * Sends startSession again to read the session id out of the typed reply.
     */
    private fun tryGetSession(){

        val getStateUrl = "http://192.168.1.1/osc/commands/execute"

        val params = "{ \n" +
                "    \"name\": \"camera.startSession\", \n" +
                "    \"parameters\": {} \n" +
                "}"
        Fuel.post(getStateUrl)
                .header(Headers.CONTENT_TYPE, "application/json;charset=utf-8")
                .header(Headers.ACCEPT, "application/json")
                .body(params)
                .responseObject(StartSession.Deserializer()) { req, res, result ->
                    val (session, err) = result
                    if (session != null && err == null) {
                        // An empty session id ends the chain, so the button stays disabled and
                        // polling has already stopped.
                        if (session.results.sessionId==""){
                            println(" session id is null ")
                            return@responseObject
                        }
                        var sessionId = session.results.sessionId
                        println(sessionId)
                        tryChangeClientVersion(session.results.sessionId)

                    }
                    else{
                        println ("execute error-->1")
                        println ("this is the V use api 2.1")
                        activity?.runOnUiThread {
                            addPhotoBtn.isEnabled = true
                            cameraStatetext.text = "您已经连接到相机wifi"
                            cameraStatetext.setTextColor(Color.BLUE)
                            Toast.makeText(activity, "您已经连接到全景相机wifi", Toast.LENGTH_SHORT).show()
                            delectProjectBtn.isEnabled = false
                        }

                       }
                }
    }
    /**
     * The session id is spliced into the JSON text as-is; clientVersion 2 is requested for that
     * session.
     */
    internal fun tryChangeClientVersion(sessionID:String){
        val changeUrl = "http://192.168.1.1/osc/commands/execute"
        val params =
                "{ \n" +
                        "    \"name\": \"camera.setOptions\", \n" +
                        "    \"parameters\": { \n" +
                        "        \"sessionId\": \""+sessionID+"\", \n" +
                        "        \"options\": { \n" +
                        "            \"clientVersion\": 2 \n" +
                        "        } \n" +
                        "    } \n" +
                        "}"
        Fuel.post(changeUrl)
                .header(Headers.CONTENT_TYPE, "application/json;charset=utf-8")
                .header(Headers.ACCEPT, "application/json")
                .body(params)
                .responseObject(ClientVersion.Deserializer()) { req, res, result ->
                    val (clientVersion, err) = result
                    if (clientVersion != null && err == null) {
                        // Only the exact name "camera.setOptions" with state "done" enables
                        // add-photo and disables delete; any other reply is only logged.
                        if(clientVersion.name == "camera.setOptions" && clientVersion.state == "done"){
                            println ("ChangeClientVersion-->done :succeed")
                            activity?.runOnUiThread {
                                addPhotoBtn.isEnabled = true
                                cameraStatetext.text = "您已经连接到相机wifi"
                                cameraStatetext.setTextColor(Color.BLUE)
                                Toast.makeText(activity, "您已经连接到全景相机wifi", Toast.LENGTH_SHORT).show()
                                delectProjectBtn.isEnabled = false
                            }

                        }
                        else{
                            println ("ChangeClientVersion-->done : fail ")
                        }

                    }
                    else{
                        println ("execute error-->2")
                      }

                }

    }
    /**
     * Needs an attached activity because of the `!!`. commit() writes synchronously, and its
     * result is ignored.
     */
    fun save(key: String, strs: String) {
        val settings = activity!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString(key, strs)
        editor.commit()
    }

}
