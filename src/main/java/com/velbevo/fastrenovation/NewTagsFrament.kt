/*
 * Builds a screen of tappable tag labels and a button that opens a bottom dialog with the tags
 * loaded from the service. onViewCreated fills the flow layout with a fixed word list, then starts
 * Tags(), which fetches the tags with the saved token and parses them with Gson. The parsed object
 * goes into the tags field only when the reply arrives without error. The button reads that field,
 * so it does nothing until the fetch has succeeded.
 */
package com.velbevo.fastrenovation

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson

class NewTagsFrament : Fragment() {

    private lateinit var testbtn: Button
    private lateinit var dialog: BottomDialog
    private lateinit var tags: Tags
    /**
     * These are assigned in onViewCreated; tags is set only from the network callback.
     */
    private lateinit var flowLayout: FloawLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.new_tag_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        flowLayout = view.findViewById<FloawLayout>(R.id.flow)
        testbtn = view.findViewById<Button>(R.id.test_button)

        dialog = BottomDialog()
        // One layout params object, with its margins, is shared by every label.
        val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )

        lp.setMargins(30,5,30,5)

        // This clears any labels left from an earlier view before new ones are added.
        if (flowLayout != null) {
            flowLayout.removeAllViews()
        }
        // There are twenty entries in total, four words repeated five times.
        var arr = mutableListOf<String>()
        arr.add("android")
        arr.add("java")
        arr.add("iso")
        arr.add("python")
        arr.add("android")
        arr.add("java")
        arr.add("iso")
        arr.add("python")
        arr.add("android")
        arr.add("java")
        arr.add("iso")
        arr.add("python")
        arr.add("android")
        arr.add("java")
        arr.add("iso")
        arr.add("python")
        arr.add("android")
        arr.add("java")
        arr.add("iso")
        arr.add("python")


        // Each label keeps its own index i, which its click prints. A click turns the label cyan,
        // and no click turns it back.
        for (i in 0..arr.size - 1) {
            var tv = TextView(activity)
            tv.setPadding(28, 10, 28, 10)
            tv.setText(arr[i])
            tv.setMaxEms(10)
            tv.setSingleLine()
            tv.setBackgroundColor(Color.LTGRAY)
            tv.setLayoutParams(lp)
            tv.setOnClickListener {
                it.setBackgroundColor(Color.CYAN)
                println(i)
            }
            flowLayout.addView(tv, lp)
        }

    // The fetch starts after the labels are drawn. Its reply arrives later, on the request
    // callback.
    Tags()

        testbtn.setOnClickListener {
            // Until the tags have come from the service there is nothing to show
            if (!::tags.isInitialized) return@setOnClickListener
            dialog.tags = tags
            // activity!! throws if the fragment is no longer attached.
            dialog.show(activity!!.supportFragmentManager,"dialog")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun Tags(){
        // The cast assumes the fragment is hosted by MainActivity. With no stored token, no
        // request is made.
        var activity: MainActivity = activity as MainActivity
            var token: String? = activity.readStr("token")
            if(token != null){
                Fuel.get("http://tags-service.example/api/user/tags?token=" + token).responseString { result ->

                    val (data, error) = result
                    // On an error, tags stays uninitialized, so the button keeps doing nothing.
                    if (error != null) {
                        return@responseString
                    }

                    //解析json: Tags 把 "value" 读作 newvalue
                    var gson = Gson()
                    var json = gson.fromJson(data,Tags::class.java)

                    println("系统tag" + json.data.systemtag.firstOrNull()?.id)
                    println(json.data.systemtag.firstOrNull()?.text)
                    println(json.data.systemtag.firstOrNull()?.newvalue)
                    println(json.data.systemtag.firstOrNull()?.parentid)

                    println(json.data.customizetag.firstOrNull()?.tagid)
                    println(json.data.customizetag.firstOrNull()?.user_id)
                    println(json.data.customizetag.firstOrNull()?.tagname)
                    println(json.data.customizetag.firstOrNull()?.sort)
                    // The field is set only after parsing succeeds and the values are printed.
                    this.tags = json
                }
            }
    }
}
