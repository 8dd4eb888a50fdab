/*
 * Fills in the new-project form. Its three spinners must list what the stub service returns, and a
 * form without a location is refused. A complete form stores its choices on MainActivity and in
 * the prefs before moving to ReadyFragment. With a revoked token the lists never load and the form
 * stays incomplete.
 */
package com.velbevo.fastrenovation

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/* Job 9: the new-project form, its spinners from the service, the city picker and the checks. */
class NewProjectTest : AppTest() {
    /**
     * Returns the spinner adapter's items in order, for comparing with the stub's lists.
     */
    private fun items(id: Int) = view<Spinner>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    @Test
    fun completeFormHoldsTheNewProjectAndOpensTheCameraScreen() {
        logIn()
        click(R.id.new_project_btn)
        waitForScreen<ProjectFragment>()
        waitFor("the spinners") { listOf(R.id.spinner_style, R.id.spinner_type, R.id.spinner_kind).all { view<Spinner>(it).adapter != null } }
        assertEquals(listOf("全景作品", "样板间"), items(R.id.spinner_style))
        assertEquals(listOf("住宅装修", "办公装修", "商铺装修"), items(R.id.spinner_type))
        assertEquals(listOf("客厅", "卧室", "厨房", "卫生间", "阳台", "书房"), items(R.id.spinner_kind))

        type(R.id.project_title, "新房")
        click(R.id.project_button)
        assertEquals("项目信息不完整", toast())
        assertTrue(screen() is ProjectFragment)

        pickLocation(2, 0, 1)
        assertEquals("广东省/广州市/天河区", view<TextView>(R.id.location).text.toString())
        // Index 1 picks 办公装修 and index 4 picks 阳台, as the trade and tags assertions below show.
        view<Spinner>(R.id.spinner_type).setSelection(1)
        view<Spinner>(R.id.spinner_kind).setSelection(4)
        type(R.id.edit_text_tags, "复式,loft")
        click(R.id.project_button)
        waitForScreen<ReadyFragment>()
        assertEquals("新房", activity.projectionTitle)
        assertEquals("办公装修", activity.trade)
        // The chosen kind is appended after the typed tags, with a comma between them.
        assertEquals("复式,loft,阳台", activity.tags)
        assertEquals(listOf("广东省", "广州市", "天河区"), listOf(activity._province, activity._city, activity._district))
        assertEquals(0, activity.uploadType)
        // The saved offline record joins its fields with || and begins with a separator.
        assertEquals("||新房||演示员工||复式,loft||阳台||办公装修||广东省||广州市||天河区",
                prefs(activity).getString("OfflineNewProjectionInfos", null))
    }

    @Test
    fun formWithoutListsFromTheServiceIsIncomplete() {
        logIn()
        prefs(activity).edit().putString("token", "revoked").commit()
        click(R.id.new_project_btn)
        waitForScreen<ProjectFragment>()
        click(R.id.project_button)
        assertEquals("项目信息不完整", toast())
    }
}
