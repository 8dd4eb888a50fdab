package com.velbevo.fastrenovation

import android.content.DialogInterface
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/* Jobs 15 to 17: the network check, publishing a new project and adding photos to an existing one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadTest : AppTest() {
    private fun uploadScreen(vararg titles: String): UploadFragment {
        titles.forEach { shoot(it) }
        click(R.id.post_btn)
        val upload = waitForScreen<UploadFragment>()
        // The button stays disabled until the network check has passed.
        assertFalse(view<Button>(R.id.upload_now).isEnabled)
        waitFor("the network check") { view<Button>(R.id.upload_now).isEnabled }
        assertEquals("您已连接互联网", view<TextView>(R.id.net_state).text)
        assertEquals(Color.BLUE, view<TextView>(R.id.net_state).currentTextColor)
        return upload
    }

    private fun projectNames() = service.users["demo"]!!.projects.map { it.name }

    @Test
    fun newProjectIsPublishedAndListed() {
        newProjectShootScreen()
        uploadScreen("客厅", "主卧")
        click(R.id.upload_now)
        clickDialog(waitForDialog("上传完成！"), DialogInterface.BUTTON_POSITIVE)
        val project = service.users["demo"]!!.projects.single { it.name == "新房" }
        assertEquals(listOf("客厅", "主卧"), project.scenes.map { it["scene_name"] })
        // Each scene's pic_url is a /files/ path; the stored bytes must match the camera's files
        // in size, in shot order.
        assertEquals(project.scenes.map { it["pic_url"] }.map { service.files[(it as String).removePrefix("/files/")]!!.size },
                listOf("R0000001.JPG", "R0000002.JPG").map { camera.files[it]!!.size })
        assertEquals(listOf("住宅装修", "客厅", "广东省", "广州市", "天河区"), listOf(project.trade, project.tags, project.pro, project.city, project.area))
        // Publishing clears the stored unfinished project to an empty string.
        assertEquals("", prefs(activity).getString("OfflineNewProjectionInfos", null))
        waitForScreen<SelectFragment>()
        waitFor("the new project in the list") {
            // The seeded projects hold ids 101 and 102, so the new project gets 103 and heads the
            // id-descending list of three.
            view<RecyclerView>(R.id.projects_resycler_view).let { it.childCount == 3 && it.getChildAt(0).findViewById<TextView>(R.id.project_name).text == "新房" }
        }
    }

    @Test
    fun photosAreAddedToAnExistingProject() {
        shootScreen()
        uploadScreen("阳台")
        click(R.id.upload_now)
        waitForDialog("上传完成！")
        // Project 102 is the second seeded one; its scenes gain exactly the one titled photo.
        assertEquals(listOf("阳台"), service.users["demo"]!!.projects.single { it.id == 102 }.scenes.map { it["scene_name"] })
    }

    @Test
    fun refusedStepShowsFailureAndEnablesUploadAgain() {
        newProjectShootScreen("滨江写字楼 12层")
        uploadScreen("客厅")
        click(R.id.upload_now)
        assertFalse(view<Button>(R.id.upload_now).isEnabled)
        clickDialog(waitForDialog("很遗憾，上传失败！"), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(view<Button>(R.id.upload_now).isEnabled)
        // The refusal creates no project, so only the two seeded ones remain.
        assertEquals(2, projectNames().size)

        click(R.id.upload_now)
        clickDialog(waitForDialog("很遗憾，上传失败！"), DialogInterface.BUTTON_NEGATIVE)
        // The upload fails as well once the local picture is gone.
        picture("R0000001.JPG").delete()
        click(R.id.upload_now)
        waitForDialog("很遗憾，上传失败！")
    }

    @Test
    fun uploadWithoutPhotosShowsToast() {
        logIn()
        show(activity.uploadFragment!!)
        waitFor("the network check") { view<Button>(R.id.upload_now).isEnabled }
        click(R.id.upload_now)
        // With no photos, the upload button only shows a toast.
        assertEquals("没有照片或者照片没有标题", toast())

        // With the service stopped, the check keeps running and counting while the screen is
        // shown.
        service.stop()
        show(activity.selectFragment!!)
        val upload = show(activity.uploadFragment!!)
        val checks = upload.count
        waitFor("the network check") { upload.count > checks }
        show(activity.selectFragment!!)
        val stopped = upload.count
        // After leaving the screen, the count must stay still for three seconds, so the checks
        // stop with the screen.
        settle(3000)
        assertEquals(stopped, upload.count)
    }
}
