// Stand-in for the city picker library (com.lljjcoder): the places it offers, a name and an id each.
package com.lljjcoder.bean

class ProvinceBean(val id: String, val name: String, val cities: List<CityBean>)

class CityBean(val id: String, val name: String, val districts: List<DistrictBean>)

class DistrictBean(val id: String, val name: String)
