/*
 * Plain value holder for one project, with pano_id its only numeric field and the rest strings.
 */
package com.velbevo.fastrenovation

data class ProjectItem(
        val pano_id: Int,
        val pano_name: String,
        val full_icon_src: String,
        val addtime: String,
        val tag_id: String,
        val trade: String,
        val pro: String,
        val city: String,
        val area: String
)
