// Stand-in for the city picker library (com.lljjcoder), which no registry serves here: only the
// members that ProjectFragment calls.
package com.lljjcoder.Interface

import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

abstract class OnCityItemClickListener {
    open fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {}
    open fun onCancel() {}
}
