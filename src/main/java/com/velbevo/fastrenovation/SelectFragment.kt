/*
 * Shows the signed-in user's avatar, nickname and project list, and routes to the logout,
 * new-project, project-detail and resume-offline-project screens. In onStart it fetches the avatar
 * and, if a token is stored, the project list over HTTP; each callback hands its UI update to the
 * main thread. onResume makes the root view take the back key for a press-twice-to-exit flow and
 * checks preferences for an unfinished offline project. Shared preferences under PREFS_NAME hold
 * the token and the offline project string. Screen changes replace android.R.id.content with
 * fragment instances held by MainActivity.
 */
package com.velbevo.fastrenovation

import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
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


class SelectFragment : Fragment() {


    /**
     * Built only after the project list arrives, so it is uninitialized until the first successful
     * response.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    var userHeadImage: ImageView? = null
    var userNikeName: TextView? = null
    var progressBar: ProgressBar? = null
    var projectsRecycleView: RecyclerView? = null
    var newProjectBtn: Button? = null
    /**
     * Declared but never assigned in this class.
     */
    lateinit var textList: ArrayList<String>
    /**
     * Fields of the offline project string after splitting on "||"; set by
     * checkProjectionInfosOffline and read by showCheckProjectInfosDialog.
     */
    private var ProjectionInfosOffline: List<String>? = null
    /**
     * True during the two seconds after the first back press; a second press in that window exits.
     */
    private var isExit: Boolean = false
    /**
     * Cleared when the logout dialog opens and set back when either of its buttons is pressed.
     */
    var isDialogShowEnable = true
    /**
     * Handles the delayed message sent by exit() and ends the exit window. Returning false also
     * lets Handler.handleMessage run, which does nothing here.
     */
    val handler = Handler(Handler.Callback {
        isExit = false
        false
    })


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.select_project_fragment, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        userHeadImage = view.findViewById(R.id.user_head_image)
        userNikeName = view.findViewById(R.id.user_nike_name)
        projectsRecycleView = view.findViewById(R.id.projects_resycler_view)
        newProjectBtn = view.findViewById(R.id.new_project_btn)
        progressBar = view.findViewById(R.id.progressBar)
        // The bar stays visible until the project list is bound, and it remains visible if no
        // token is stored.
        progressBar?.visibility = View.VISIBLE

        userHeadImage?.setOnClickListener { showLogoutDialog() }

        newProjectBtn?.setOnClickListener {
            val fm: FragmentManager? = fragmentManager
            val ft: FragmentTransaction? = fm?.beginTransaction()
            val a = activity as MainActivity
            // Reuses the activity's single projectFragment instance, and the entry goes on the
            // back stack so back returns to this list.
            ft?.replace(android.R.id.content, a.projectFragment!!)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft?.addToBackStack(null)

            ft?.commit()
        }
    }


    private fun showLogoutDialog() {

        // The flag is restored in both button handlers below.
        isDialogShowEnable = false
        var builder = AlertDialog.Builder(context!!);
        builder.setTitle("提示！");
        builder.setMessage("你确定要登出当前账户？这将清空当前app的个人信息，再次登陆将需要输入账号密码。");
        builder.setPositiveButton("登出", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                println("：：==>确定")
                isDialogShowEnable = true
                doLogOut()
            }
        });
        builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                println("：：==>取消")
                isDialogShowEnable = true
            }
        });
        builder.show()
    }

    /**
     * Removes the token and re-reads it before switching to the login screen. This transaction is
     * not added to the back stack, unlike the other transitions here.
     */
    private fun doLogOut() {

        val settings = activity?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings?.edit()
        editor?.remove("token")
        // commit() writes synchronously, so the read below already sees the removal.
        editor?.commit()
        val token = settings?.getString("token", null)
        println(token)
        // Goes to login only once the token is confirmed gone.
        if (settings?.getString("token", null) == null) {
            val fm: FragmentManager? = fragmentManager
            val ft: FragmentTransaction? = fm?.beginTransaction()
            val a = activity as MainActivity
            ft?.replace(android.R.id.content, a.loginFragment!!)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft?.commit()

        }
    }


    /**
     * Clears the activity's photo lists, starts the avatar download, and loads the project list
     * when a token exists. Both requests run asynchronously.
     */
    override fun onStart() {

        super.onStart()

        val a = activity as MainActivity
        val avatar = a.readStr("avatar")
        val nikename = a.readStr("name")
        a.photosTitle.clear()
        a.photos.clear()

        // Throws if no avatar is stored, because of the !! on a null value.
        Fuel.get(avatar!!)
                .response { result ->
                    val (bytearray, erro) = result
                    // Errors, null bodies and empty bodies leave the current image unchanged.
                    if (erro != null) {
                        return@response
                    }
                    if (bytearray == null || bytearray.size == 0)
                        return@response


                    // Decodes on the callback thread, then posts only the view updates to the UI
                    // thread.
                    val bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.size);
                    activity?.runOnUiThread {

                        userHeadImage?.setImageBitmap(bitmap)

                        // An empty or missing nickname leaves the text view untouched, though the
                        // avatar is still set.
                        if (nikename == null || nikename.length == 0 || nikename == "")
                            return@runOnUiThread

                        userNikeName?.setText(nikename)
                    }
                }
        val token = a.readStr("token")
        // Without a token the list request is skipped and the progress bar keeps showing.
        if (token == null) return

        viewManager = LinearLayoutManager(context);

        // The first handler only logs the raw body. The responseObject handler below builds the
        // list.
        Fuel.get("http://editor.service.example/api/user/panos/1/20?cateid=0&token=$token")
                .response { request, response, result ->
                    val (bytes, error) = result
                    if (bytes != null) {
                        println("[response bytes] ${String(bytes)}")
                    }

                }
                .responseObject(HasProjects.Deserializer()) { request, response, result ->

                    val (HasProj, erro) = result
                    if (HasProj == null) return@responseObject

                    // The adapter is set only when deserialization succeeded with no error.
                    if (HasProj != null && erro == null) {

                        val code = HasProj.code
                        println(code);

                        // Logs the first item's fields only when the list has at least one entry.
                        if (HasProj.data.list.size > 0) {
                            println("??==>" + HasProj.data.list.get(0).pano_name)
                            println("??==>" + HasProj.data.list.get(0).full_icon_src)
                            println("??==>" + HasProj.data.list.get(0).addtime)
                            println("??==>" + HasProj.data.list.get(0).pano_id )
                        }
                        activity?.runOnUiThread {

                            progressBar?.visibility = View.GONE
                            // Each response creates a new adapter, so returning to onStart rebinds
                            // the list from fresh data.
                            viewAdapter = ProjectAdapter(HasProj.data.list)

                            projectsRecycleView?.apply {
                                // use a linear layout manager
                                setHasFixedSize(true)
                                layoutManager = viewManager

                                adapter = viewAdapter
                            }

                        }

                    }

                }


    }


    /**
     * Press-twice-to-exit. For example, a first press at t=0 shows a toast and schedules a reset
     * at t=2000 ms; a second press at t=1500 finishes the activity and ends the process, while a
     * press at t=2500 only shows the toast again.
     */
    private fun exit() {
        if (!isExit) {
            isExit = true
            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show()
            // 利用handler延迟发送更改状态信息
            handler.sendEmptyMessageDelayed(0, 2000)
        } else {
            activity?.finish()
            System.exit(0)
        }
    }

    override fun onResume() {
        super.onResume()


        // 用于在activity中找到fragment的根布局
        view?.isFocusableInTouchMode = true
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        view?.requestFocus()

        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Acting only on ACTION_DOWN keeps the matching ACTION_UP from counting as a
                // second press.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        exit();
                        return true
                    }
                }
                return false
            }
        })
        val a = activity as MainActivity
        // Clears the photo lists again, since onResume also runs when returning from other
        // screens.
        a.photos.clear()
        a.photosTitle.clear()

        checkProjectionInfosOffline()

    }


    /**
     * One preferences file shared by the token, user fields and offline project data.
     */
    val PREFS_NAME = "MyPrefsFile";

    fun getProjectionInfosOffline(): List<String>? {
        return ProjectionInfosOffline
    }

    fun setProjectionInfosOffline(value: List<String>?) {
        this.ProjectionInfosOffline = value
    }

    /**
     * Reads the stored offline project. A null or empty value means none pending, and
     * clearProjectionInfosOffline writes exactly that empty value.
     */
    fun checkProjectionInfosOffline() {

        val projectionInfosOffline = readStrs("OfflineNewProjectionInfos")

        println(projectionInfosOffline)

        if (projectionInfosOffline == null || projectionInfosOffline == "")
            return

        // Offline project info is stored as fields joined by "||"
        val list = projectionInfosOffline.split("||")
        // split returns at least one element for any non-empty string, so the dialog follows
        // whenever something is stored.
        if (list.size > 0) {

            println("你还有项目没有上传成功，是否继续上传，还是放弃数据")
            ProjectionInfosOffline = list
            println(ProjectionInfosOffline)
            showCheckProjectInfosDialog()
        }

    }

    /**
     * Returns null when the key is absent. It needs an attached activity because of the !!.
     */
    fun readStrs(key: String): String? {
        val settings = activity!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null)
    }

    fun clearProjectionInfosOffline() {
        save("OfflineNewProjectionInfos", "")
    }


    /**
     * commit() writes synchronously, so a read right after sees the new value.
     */
    fun save(key: String, strs: String) {
        val settings = activity!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        val editor = settings.edit();
        editor.putString(key, strs);

        editor.commit();
    }

    /**
     * Needs at least nine "||"-separated fields, indexed 1 to 8 as title, description, tags,
     * system tags, trade, province, city and district. Field 0 is not read here.
     */
    private fun showCheckProjectInfosDialog() {
        val list = ProjectionInfosOffline!!

        val title = list.get(1)
        val info2 = list.get(2)
        val tags = list.get(3)
        val sysTags = list.get(4)
        val trade = list.get(5)
        val province = list.get(6)
        val city = list.get(7)
        val district = list.get(8)
        val info = "标题：" + title + "\n" +
                "系统标签： " + sysTags + " \n" +
                "行业： " + trade + " \n" +  "地点： " + province + " " + city + " " + district
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("您有未完成的项目！");
        builder.setMessage("继续拍摄，或是放弃之前的数据？\n" +  info);
        // Discarding writes an empty string, so the next check finds nothing pending.
        builder.setNegativeButton("放弃", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                clearProjectionInfosOffline()
            }
        });
        builder.setPositiveButton("继续", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {

                val a = activity as MainActivity

                a.projectionTitle = title
                a.trade = trade
                // Merges user tags ahead of system tags. For example, tags "a" and sysTags "b"
                // give "a,b", and empty tags give just "b".
                a.tags = if(tags == null || tags.length == 0 ) sysTags else tags + "," +sysTags
                a._province = province
                a._city = city
                a._district = district
                a.uploadType = 0

                // Copies the saved fields into the activity, then opens a new ReadyFragment on the
                // back stack.
                a.runOnUiThread {
                    Toast.makeText(a, "继续之前的项目", Toast.LENGTH_LONG).show()
                    val ft = a.supportFragmentManager.beginTransaction()
                    val fragment = ReadyFragment()
                    ft.replace(android.R.id.content, fragment)
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        ft.addToBackStack(null)

                        ft.commit()
                }

            }
        });
        // Shows the dialog on the UI thread, since onResume may have called this.
        activity!!.runOnUiThread {
            builder.show();
        }

    }


    /**
     * Binds ProjectItem rows to cards. Both list fields refer to the same list passed in.
     */
    inner class ProjectAdapter(datas: ArrayList<ProjectItem>) : RecyclerView.Adapter<ProjectAdapter.mViewHolder>() {

        var datas: ArrayList<ProjectItem> = datas

        var mDatas: ArrayList<ProjectItem> = this.datas
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectAdapter.mViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.project_item_layout, parent, false);

            return mViewHolder(view)
        }

        override fun onBindViewHolder(holder: mViewHolder, position: Int) {
            val title = mDatas.get(position).pano_name
            holder.textview.setText(title)

            val address = mDatas.get(position).trade
            println(address)
            val tag = mDatas.get(position).tag_id

            // Replaces every "T" in addtime with two spaces, so an ISO-style date-time shows a gap
            // between its date and time parts.
            holder.location.setText(mDatas.get(position).addtime.replace("T", "  "))

            holder.address.setText(address)
            holder.tags.setText(tag)

            val url = mDatas.get(position).full_icon_src
            println(url)
            // Glide loads the cover asynchronously and ties the request to the activity's
            // lifecycle.
            Glide.with(activity).load(url).into(holder.imageview)

        }

        override fun getItemCount(): Int {
            return mDatas.size
        }

        inner class mViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var imageview = view.findViewById<ImageView>(R.id.project_cover);
            var textview = view.findViewById<TextView>(R.id.project_name)
            var location = view.findViewById<TextView>(R.id.loaction_text)
            var address = view.findViewById<TextView>(R.id.address_text)
            var tags = view.findViewById<TextView>(R.id.tag_text)

            /**
             * Each row click passes the item at its current layoutPosition to the activity's
             * shared detailFragment before showing it.
             */
            init {
                view.setOnClickListener {
                    val fm: FragmentManager? = fragmentManager
                    val ft: FragmentTransaction? = fm?.beginTransaction()
                    val a = activity as MainActivity
                    a.detailFragment!!.projectItem = mDatas.get(layoutPosition)
                    ft?.replace(android.R.id.content, a.detailFragment!!)
                    ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    ft?.addToBackStack(null)

                    ft?.commit()

                }
            }
        }
    }

}
