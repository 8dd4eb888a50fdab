// Stand-in for the city picker library (com.lljjcoder): picks a province, then a city, then a
// district from the small data set below, in three list dialogs, and reports the choice or a cancel.
package com.lljjcoder.style.citypickerview

import android.app.AlertDialog
import android.content.Context
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig

class CityPickerView {
    private var context: Context? = null
    private var listener: OnCityItemClickListener? = null

    fun init(context: Context?) {
        this.context = context
    }

    /**
     * The config is dropped here, whereas the library's picker takes its settings from it.
     */
    fun setConfig(config: CityConfig) {}

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    fun showCityPicker() {
        pick("选择省份", PROVINCES.map { it.name }) { p ->
            val province = PROVINCES[p]
            pick("选择城市", province.cities.map { it.name }) { c ->
                val city = province.cities[c]
                pick("选择区县", city.districts.map { it.name }) { d ->
                    listener?.onSelected(province, city, city.districts[d])
                }
            }
        }
    }

    private fun pick(title: String, names: List<String>, chosen: (Int) -> Unit) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names.toTypedArray()) { _, which -> chosen(which) }
                .setOnCancelListener { listener?.onCancel() }
                .show()
    }

    companion object {
        /**
         * Only these four provinces can be picked here; the library's picker offers its full
         * bundled set of places.
         */
        private val PROVINCES = listOf(
                ProvinceBean("110000", "北京市", listOf(
                        CityBean("110100", "北京市", listOf(DistrictBean("110101", "东城区"), DistrictBean("110105", "朝阳区"), DistrictBean("110108", "海淀区"))))),
                ProvinceBean("310000", "上海市", listOf(
                        CityBean("310100", "上海市", listOf(DistrictBean("310101", "黄浦区"), DistrictBean("310104", "徐汇区"), DistrictBean("310115", "浦东新区"))))),
                ProvinceBean("440000", "广东省", listOf(
                        CityBean("440100", "广州市", listOf(DistrictBean("440104", "越秀区"), DistrictBean("440106", "天河区"))),
                        CityBean("440300", "深圳市", listOf(DistrictBean("440304", "福田区"), DistrictBean("440305", "南山区"))))),
                ProvinceBean("330000", "浙江省", listOf(
                        CityBean("330100", "杭州市", listOf(DistrictBean("330102", "上城区"), DistrictBean("330106", "西湖区"))),
                        CityBean("330200", "宁波市", listOf(DistrictBean("330203", "海曙区"), DistrictBean("330212", "鄞州区"))))))
    }
}
