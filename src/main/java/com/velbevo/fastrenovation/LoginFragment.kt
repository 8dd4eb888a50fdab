/*
 * Login screen: it inflates the login layout, passes the typed username and password to
 * MainActivity.login, and on each start clears the password and, when a token is stored, probes a
 * server endpoint with it, replacing itself with the activity's selectFragment on HTTP 200. On
 * first use it shows a user agreement dialog; agreeing writes a flag to the "is" preferences,
 * refusing finishes the activity. Back requires a second press within 2000 ms to finish the
 * activity, tracked by isExit and reset through handler.
 */
package com.velbevo.fastrenovation

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.github.kittinunf.fuel.Fuel

class LoginFragment : Fragment() {

    var head: ImageView? = null;
    var name: EditText? = null;
    var pass: EditText? = null;
    var confirm: Button? = null;
    var progressBar: ProgressBar? = null;

    val PREFS_NAME = "MyPrefsFile";

    /**
     * Any message clears isExit, which re-arms the two-press back check; returning false lets the
     * Handler's own handleMessage run as well.
     */
    val handler = Handler(Handler.Callback {
        isExit = false
        false
    })

    private var isExit = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        head = view.findViewById(R.id.headimg)
        name = view.findViewById(R.id.username)
        pass = view.findViewById(R.id.password)
        confirm = view.findViewById(R.id.button2)
        progressBar = view.findViewById(R.id.login_progressBar)

        confirm!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                println("点击登陆按钮")
                // Both fields must be non-empty; the progress bar shown here is hidden again only
                // through stopprogressBar.
                if (name!!.text.length != 0 && pass!!.text.length != 0){
                    progressBar?.visibility = (View.VISIBLE)
                    (activity as MainActivity).login(name!!.text.toString(), pass!!.text.toString())
                }else{
                    println("用户名密码为空")
                    Toast.makeText(activity,"请输入正确的用户名和密码", Toast.LENGTH_LONG).show()
                }
            }
        })


        // Runs on every view creation, but the dialog appears only while the isfer flag is absent
        // or true.
        checkFirst()

    }

    private fun checkLogin() {
        val token = (activity as MainActivity).readStr("token")
        // With no stored token nothing is checked, and any status other than 200 leaves the user
        // on this screen.
        if (token != null) {
            val url = "http://editor.panohost.example/api/user/panos/1/20?cateid=0&token="+token+"&t=1565855398643"
            Fuel.get(url).response { request, response, result ->
                println("login fragment response.statusCode"+response.statusCode)
                if(response.statusCode == 200){
                    //验证通过进入下一页
                    var ft = activity?.supportFragmentManager?.beginTransaction()
                    // The fragment may have left its activity before the reply came.
                    val a = activity as MainActivity? ?: return@response
                    ft?.replace(android.R.id.content, a.selectFragment!!)
                    ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    // The reply may come after the activity saved its state.
                    ft?.commitAllowingStateLoss()
                }

            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Empties the password each time the fragment starts, so a returning user must type it
        // again.
        pass?.setText(CharArray(0),0,0)
        checkLogin();
    }

    fun stopprogressBar(){
        progressBar?.visibility = (View.GONE)
    }

    private fun exit() {
        // First press sets isExit and schedules its reset after 2000 ms. A second press at 1500 ms
        // finishes the activity; at 2500 ms the flag is already cleared, so the toast shows again
        // instead.
        if (!isExit) {
            isExit = true
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show()

            handler.sendEmptyMessageDelayed(0, 2000)
        } else {
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The root view must hold focus to receive key events; the listener is reinstalled on each
        // resume.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the ACTION_DOWN of Back is consumed; its ACTION_UP and all other keys fall
                // through.
                if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    exit()
                    return true
                }
                return false
            }

        })
    }

    fun checkFirst(){
        var sharedPref = activity!!.getSharedPreferences("is", Context.MODE_PRIVATE)
        // Defaults to true, so a fresh install sees the agreement.
        val checkIsfer = sharedPref.getBoolean("isfer",true)
        val editor = sharedPref.edit()

        if(checkIsfer){
            showAlert(editor)
        }

    }

    fun showAlert(editor: SharedPreferences.Editor){
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(R.layout.alert_user,null)
        val textView = dialogLayout.findViewById<TextView>(R.id.textView15)
        // Lets long agreement text scroll inside the TextView.
        textView.movementMethod = ScrollingMovementMethod.getInstance()

        val alertdialogbuilder = AlertDialog.Builder(activity)
        alertdialogbuilder.setTitle("用户协议")
            .setView(dialogLayout)
            .setPositiveButton("同意", object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // commit writes synchronously; closing the dialog any other way leaves the flag
                // true, so it shows again next time.
                editor.putBoolean("isfer",false)
                editor.commit()
            }
        }).setNeutralButton("不同意", object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                activity!!.finish()
            }
        })
        val alertdialog1 = alertdialogbuilder.create()
        alertdialog1.show()
    }
}
