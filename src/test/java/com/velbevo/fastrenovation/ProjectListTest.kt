package com.velbevo.fastrenovation

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/* Jobs 4, 6, 7 and 8: the project list, an unfinished project, a project's detail and deleting it. */
class ProjectListTest : AppTest() {
    private fun list() = view<RecyclerView>(R.id.projects_resycler_view)

    private fun listed(): List<String> {
        waitFor("the projects") { list().adapter != null }
        idle()
        // Reads the name view of each laid-out row; with only the two seeded projects every row is
        // on screen, so childCount equals the project count.
        return (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(R.id.project_name).text.toString() }
    }

    @Test
    fun listShowsNicknameAvatarAndTheUsersProjects() {
        logIn()
        assertEquals(listOf("滨江写字楼 12层", "阳光花园 3号楼 装修"), listed())
        waitFor("the nickname and avatar") { view<TextView>(R.id.user_nike_name).text == "演示员工" }
        assertNotNull(view<ImageView>(R.id.user_head_image).drawable)

        val root = screen()!!.view!!
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first Back only shows a toast and leaves the activity running.
        assertEquals("再按一次退出程序", toast())
        assertFalse(activity.isFinishing)
        // The second Back ends the process: stopped here, so that the test run goes on.
        System.setSecurityManager(object : SecurityManager() {
            // Permits every other check, including the one made when the manager is removed in
            // finally; only exiting is refused.
            override fun checkPermission(perm: java.security.Permission?) {}
            // Turns System.exit into an exception that carries the status, so the test can assert
            // the status and keep running.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            fail("the app did not exit")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            // Removed in finally so that a failed assertion cannot leave exits blocked for the
            // tests that follow.
            System.setSecurityManager(null)
        }
        assertTrue(activity.isFinishing)
    }

    /**
     * The record is split on ||; as the asserts below show, 新房 becomes the title, 阳台 and 客厅 the
     * tags joined as "阳台,客厅", 住宅装修 the trade, and the last three fields the province, city and
     * district.
     */
    private fun saveUnfinished() =
            prefs(activity).edit().putString("OfflineNewProjectionInfos", "||新房||demo||阳台||客厅||住宅装修||广东省||广州市||天河区").commit()

    @Test
    fun unfinishedProjectContinuesOrIsDropped() {
        logIn()
        saveUnfinished()
        launch()
        clickDialog(waitForDialog("您有未完成的项目！"), DialogInterface.BUTTON_NEGATIVE)
        // Dropping the project leaves an empty string under the key rather than removing it.
        assertEquals("", prefs(activity).getString("OfflineNewProjectionInfos", null))

        saveUnfinished()
        launch()
        // After the relaunch the dialog is found by the title it quotes.
        clickDialog(waitForDialog("标题：新房"), DialogInterface.BUTTON_POSITIVE)
        waitForScreen<ReadyFragment>()
        assertEquals("新房", activity.projectionTitle)
        assertEquals("住宅装修", activity.trade)
        assertEquals("阳台,客厅", activity.tags)
        assertEquals(listOf("广东省", "广州市", "天河区"), listOf(activity._province, activity._city, activity._district))
        // 0 marks a new project here, against 1 for an existing project in the detail test.
        assertEquals(0, activity.uploadType)
    }

    private fun openDetail(): ProjectDetailFragment {
        logIn()
        listed()
        // Row 1 is 阳光花园 (id 101), the second entry in the id-descending list.
        list().getChildAt(1).performClick()
        return waitForScreen()
    }

    @Test
    fun detailShowsProjectAndHandsItToTheActivity() {
        openDetail()
        assertEquals("阳光花园 3号楼 装修", view<TextView>(R.id.project_name).text)
        assertEquals("浙江省 杭州市 西湖区", view<TextView>(R.id.project_location).text)
        assertEquals("住宅装修", view<TextView>(R.id.project_style).text)
        // Each stored tag of "现代简约,三居室" is followed by two spaces.
        assertEquals("现代简约  三居室  ", view<TextView>(R.id.project_tags).text)
        waitFor("the cover") { view<ImageView>(R.id.project_cover).drawable != null }
        assertEquals(1, activity.uploadType)
        assertEquals(101, activity.fkpanID)
    }

    @Test
    fun deleteRemovesTheProjectOrShowsTheRefusal() {
        camera.stop()
        openDetail()
        click(R.id.delect_project_btn)
        // Cancelling the confirmation must leave the project in place.
        waitForDialog("确定删除此项目？").cancel()
        idle()
        val token = prefs(activity).getString("token", null)
        prefs(activity).edit().putString("token", "revoked").commit()
        click(R.id.delect_project_btn)
        clickDialog(waitForDialog("确定删除此项目？"), DialogInterface.BUTTON_POSITIVE)
        waitForToast("删除项目失败！请稍后再试。")
        assertTrue(screen() is ProjectDetailFragment)
        // The refusal keeps the detail screen open and both projects on the service.
        assertEquals(2, service.users["demo"]!!.projects.size)

        // With the real token back, the same confirmation now deletes project 101 and returns to
        // the list.
        prefs(activity).edit().putString("token", token).commit()
        click(R.id.delect_project_btn)
        clickDialog(waitForDialog("确定删除此项目？"), DialogInterface.BUTTON_POSITIVE)
        waitForToast("删除项目成功。")
        waitForScreen<SelectFragment>()
        assertEquals(listOf("滨江写字楼 12层"), service.users["demo"]!!.projects.map { it.name })
        waitFor("the list without it") { list().adapter?.itemCount == 1 }
        assertEquals(listOf("滨江写字楼 12层"), listed())
    }
}
