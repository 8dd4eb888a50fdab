/*
 * Builds the new-project screen. It shows the user's avatar and fills three spinners from server
 * lists. The location is picked through a province/city/district wheel picker. On confirm it
 * copies the inputs into the hosting MainActivity, stores them in shared preferences and switches
 * to ReadyFragment. Views are looked up in onViewCreated, while onResume starts the three list
 * requests on every resume. Network callbacks build their results off the UI thread and hand them
 * back through runOnUiThread. The confirm handler depends on the picker having set the location
 * codes and on the spinner lists having arrived.
 */
package com.velbevo.fastrenovation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import com.github.kittinunf.fuel.Fuel
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView

class ProjectFragment : Fragment(){
    var  tags: EditText? = null
    var  headimg: ImageView? = null
    var title : EditText? = null
    var styleSpinner : Spinner? = null
    var tagsSpinner : Spinner? = null
    var typeSpinner : Spinner? = null
    var location : EditText? = null
    var  confirm:Button? =null

    var makeprojectenable =true
    /**
     * Starts empty; onViewCreated appends the stored name rather than assigning it.
     */
    var user:String =""
    //省id
    var _provinceCode: String? = null
    //市id
    var _cityCode: String? = null
    //区id
    var _districtCode: String? = null

    //省
    var _province: String = ""
    //市
    var _city: String = ""
    //区
    var _district: String = ""

    /**
     * Checked before the picker is shown; both picker callbacks set it to true.
     */
    var isLocationEnable : Boolean = true


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle? ): View {
        val view =  inflater.inflate(R.layout.project_fragment, container, false)
        return view
    }


    @SuppressLint("ClickableViewAccessibility")
    override  fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        headimg = view.findViewById(R.id.user_head_image)
        // The host must be MainActivity; any other activity makes this cast throw.
        val a  = activity as MainActivity
        var Url = a.readStr("avatar")
        user += a.readStr("name")
        println("::===>$Url")
        // The !! throws if no avatar value is stored. The bytes are decoded inside the callback,
        // and only the finished bitmap is posted to the UI thread.
        Fuel.get(Url!!).response{ result ->
            val (data, err) = result
            if(err != null){return@response}
            if(data == null|| data.isEmpty()){return@response}
            println("::==>start img ")
            // A body that is no image (an error page) decodes to null and is skipped.
            val bmp = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return@response
            println("::==>${bmp.width}::${bmp.height}")
            activity?.runOnUiThread {headimg?.setImageBitmap(bmp)  }
        }
        styleSpinner = view.findViewById(R.id.spinner_style)
        typeSpinner = view.findViewById(R.id.spinner_type)
        tagsSpinner = view.findViewById(R.id.spinner_kind)
        location = view.findViewById(R.id.location)
        // A new picker is created and bound to the activity each time the view is created.
        val mPicker = CityPickerView()
        mPicker.init(activity)
        val cityConfig = CityConfig.Builder().build()
        mPicker.setConfig(cityConfig)
        mPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected( province: ProvinceBean?, city: CityBean?,  district: DistrictBean?) {
                // A missing level is written as the text "null" by these concatenations. With all
                // three levels present the result looks like "A/B/C".
                var str = ""
                str += province?.name+"/"
                str += city?.name+"/";
                // 区域地址值
                str += district?.name
                location?.setText(str.toCharArray(),0,str.length)
                // Each !! throws if the picker reports that level as null, so the codes are only
                // set when all three levels exist.
                _province = province!!.name
                _provinceCode = province.id
                _city = city!!.name
                _cityCode = city.id
                _district = district!!.name
                _districtCode = district.id
                isLocationEnable = true

            }
            override fun onCancel() {

                isLocationEnable = true
            }
        })
        // TYPE_NULL keeps the soft keyboard from opening, so the location can only be
        // filled in through the city picker.
        location?.inputType = InputType.TYPE_NULL
        location?.setOnTouchListener{_ , event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                println(" location On Touch ")

                if(isLocationEnable){
                    mPicker.showCityPicker()
                }

            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it as
            // usual.
            return@setOnTouchListener false
        }
        tags = view.findViewById(R.id.edit_text_tags)
        title = view.findViewById(R.id.project_title)
        confirm = view.findViewById(R.id.project_button)
        confirm?.setOnClickListener {
            // The result of toString() is never null; a missing view gives "null", which passes
            // the emptiness check.
            val title_str = title?.text.toString()
            val user_str = user
            val tags_str = tags?.text.toString()
            // A spinner whose list did not arrive has no selected item.
            val type_str = typeSpinner?.selectedItem as String?
            val systag_str = tagsSpinner?.selectedItem as String?
            if (title_str == null || title_str.isEmpty() ||user_str == null ||type_str.isNullOrEmpty()||systag_str == null||_province==null||_provinceCode==null||_city==null||_cityCode ==null||_district==null||_districtCode==null){
                // The name strings are non-null and start as "", so their checks never fail. Only
                // the three codes can be null, and only a completed picker selection sets them.
                // That makes a picked location, a title and both spinner selections mandatory.
                Toast.makeText(activity,"项目信息不完整",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            a.projectionTitle = title_str
            a.trade = type_str
            // Free-text tags go first and the spinner tag is appended, e.g. "a,b" plus "X" gives
            // "a,b,X".
            if(tags_str.isNotEmpty()){
                a.tags = tags_str+","+systag_str
            }else{
                a.tags = systag_str
            }

            a._province = _province
            a._city = _city
            a._district = _district
            a.uploadType = 0

            // The click listener already runs on the UI thread, so this block runs immediately.
            a.runOnUiThread {
                Toast.makeText(a,"新建项目成功",Toast.LENGTH_LONG).show()
                // This runs after validation, which guarantees that the spinner selections it
                // force-casts are present.
                saveProjectionInfosOffline()
                val ft = a.supportFragmentManager.beginTransaction()
                val fm = ReadyFragment()
                // Replaces the whole activity content rather than a container inside this layout.
                // The back-stack entry lets Back return to this screen.
                ft.replace(android.R.id.content, fm)
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                ft.addToBackStack(null)
                ft.commit()
            }
        }
    }



    override fun onResume() {
        super.onResume()
        val a  = activity as MainActivity
        val token = a.readStr("token")
        // Without a token no request is made, and the spinners keep any adapters they already
        // have.
        if(token== null || token.isEmpty()){
            return
        }

        // The style names fill styleSpinner. An error, a null body or an empty list leaves the
        // spinner unchanged.
        Fuel.get("https://editor.renovation-api.example/api/user/panocates?token="+token+"&t=1565856817791").responseObject(Style.Deserializer()) { _, _, result ->
            val (st, err) = result
            if(err !=null){ return@responseObject }
            if(st == null || st.data.isNullOrEmpty() ){ return@responseObject }

            var datas = arrayListOf<String>()
            st.data.forEach {
                datas.add(it.name)
            }
            // If the fragment is detached by the time the response arrives, the elvis return drops
            // the result.
            val adapter = ArrayAdapter(context ?: return@responseObject, android.R.layout.simple_spinner_item, datas)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // The adapter is built here, but it is attached only on the UI thread. A fragment that
            // left its activity has no context and gets none.
            activity?.runOnUiThread { styleSpinner?.adapter = adapter }
        }
        // The tag names from this list fill typeSpinner, whose selection is later stored as the
        // project's trade.
        Fuel.get("https://editor.renovation-api.example/api/user/hottags/0?token="+token+"&t=1565856817778").responseObject(IndustryType.Deserializer()) { _, _, result ->
            val (ty, err) = result
            if(err !=null){ return@responseObject }
            if(ty == null || ty.data.isNullOrEmpty() ){ return@responseObject }
            var datas = arrayListOf<String>()
            ty.data.forEach {
                datas.add(it.tagname)
            }
            val adapter = ArrayAdapter(context ?: return@responseObject, android.R.layout.simple_spinner_item, datas)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            activity?.runOnUiThread { typeSpinner?.adapter = adapter }
        }

        // Only the systemtag entries are used, and their text values fill tagsSpinner.
        Fuel.get("https://editor.renovation-api.example/api/user/tags?token="+token).responseObject(Tags.Deserializer()) { _, _, result ->
            val (tags, err) = result
            if(err !=null){ return@responseObject }
            if (tags == null || tags.data == null || tags.data.systemtag.isEmpty()){return@responseObject}
            var datas = arrayListOf<String>()
            tags.data.systemtag.forEach {
                datas.add(it.text)
            }
            val adapter = ArrayAdapter(context ?: return@responseObject, android.R.layout.simple_spinner_item, datas)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            activity?.runOnUiThread { tagsSpinner?.adapter = adapter }
        }
    }

    private val  PREFS_NAME ="MyPrefsFile"

    /**
     * Joins eight fields in a fixed order: title, user, free tags, spinner tag, type, province,
     * city, district. Each field is prefixed with "||", so "T" and "U" alone would give "||T||U",
     * and splitting on "||" yields an empty first element.
     */
    fun saveProjectionInfosOffline(){
        val titleStr = title?.text.toString()
        val userStr = user
        // These !! and casts throw if the views are gone or a spinner has no selection, so the
        // method is only safe to call after validation.
        val tagStr = tags!!.text.toString()
        val systagStr = tagsSpinner!!.selectedItem as String
        val projectType_str = typeSpinner!!.selectedItem as String

        val arr = mutableListOf(titleStr,userStr,tagStr,systagStr,projectType_str,_province,_city,_district)
        var saveinfos =""
        arr.forEach {
            saveinfos += "||"+it
        }
        // Overwrites any earlier saved project under the same key.
        save("OfflineNewProjectionInfos",saveinfos)
    }

    /**
     * Exposes the preferences file name.
     */
    fun getPREFS_NAME(): String {
        return PREFS_NAME
    }
    // 保存数据
    fun save(key: String, vuale:String) {
        // Requires an attached activity. commit() writes synchronously on the calling thread, and
        // its success flag is ignored.
        val settings: SharedPreferences = activity!!.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
        val edit:SharedPreferences.Editor =  settings.edit()
        edit.putString(key,vuale)
        edit.commit()
    }



}
