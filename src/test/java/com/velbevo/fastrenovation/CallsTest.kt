/*
 * Calls MainActivity methods, UploadFragment methods and the top-level upload functions directly
 * instead of tapping. It then checks what the stub service recorded for the user, along with the
 * prefs, toasts and dialogs. Several tests force a failure with a revoked token or an id such as
 * 999, then restore the real values to see the same call succeed.
 */
package com.velbevo.fastrenovation

import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/* Jobs 19 and 20: the calls MainActivity, UploadFragment and the top-level functions offer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallsTest : AppTest() {
    /**
     * The stub service's record of the demo user that logIn signs in as; the !! fails the test if
     * the record is missing.
     */
    private fun user() = service.users["demo"]!!

    private fun token() = prefs(activity).getString("token", null)!!

    /**
     * Creates a project with the given name through activity.projects. Every other argument stays
     * fixed, so only the name differs between calls.
     */
    private fun newProject(name: String) = activity.projects(name, "张三", "13800000000", 0, 1, "客厅", "住宅装修", "",
            "广东省", "440000", "广州市", "440100", "天河区", "440106", "天河路 1 号", 3, 2, 1, 120, 300000, 1)

    /**
     * Sets the fields the new-project form would fill, so upload calls can publish without going
     * through the form.
     */
    private fun holdProject(title: String) {
        activity.projectionTitle = title
        activity.tags = "客厅"
        activity.trade = "住宅装修"
        activity._province = "广东省"
        activity._city = "广州市"
        activity._district = "天河区"
    }

    /**
     * Writes the bytes StubServer.jpeg returns for 640, 320 and rgb into a file in Pictures.
     */
    private fun picture(name: String, rgb: Int) = picture(name).writeBytes(stubs.StubServer.jpeg(640, 320, rgb))

    @Test
    fun companyIsSaved() {
        logIn()
        activity.company()
        // Waits instead of asserting at once, because company() stores the value asynchronously.
        waitFor("the company") { prefs(activity).getString("company", null) == "速装装饰工程有限公司" }
    }

    @Test
    fun projectsCreatesAProjectOrRefusesADuplicateName() {
        logIn()
        newProject("新楼盘")
        waitForScreen<ReadyFragment>()
        assertEquals("新建项目成功", toast())
        // projectID must be the id the stub service gave the new project, and a second call with
        // the same name must be refused.
        assertEquals(user().projects.single { it.name == "新楼盘" }.id, activity.projectID)

        newProject("新楼盘")
        waitForToast("项目名已经存在")
    }

    @Test
    fun takePitureAddsANewPhotoToTheShootingScreen() {
        shootScreen()
        type(R.id.edit_title, "餐厅")
        activity.takePiture()
        waitFor("the photo") { listedTitles() == listOf("餐厅") }
        assertEquals(listOf("FIG_0001.jpg"), activity.photos)
        assertEquals(listOf("餐厅"), activity.photosTitle)
    }

    @Test
    fun uploadBatchReleaseAndCheckUp() {
        logIn()
        newProject("新楼盘")
        waitForScreen<ReadyFragment>()
        picture("test.jpg", 0x8E24AA)
        activity.uploadImageWithInputStream()
        waitFor("the batch step") { user().temps.size() > 0 }
        // The batch step receives the uploaded picture: its title is testtest.jpg and its pic_url
        // is the url held in activity.uploadeds.
        assertEquals("testtest.jpg", user().temps[0].asJsonObject["title"].asString)
        assertEquals(activity.uploadeds[0].url, user().temps[0].asJsonObject["pic_url"].asString)

        activity.release("新楼盘", 1, 0, "客厅", "住宅装修", "广东省", "广州市", "天河区")
        val project = user().projects.single { it.name == "新楼盘" }
        assertEquals(project.id, activity.panoID)
        assertEquals(listOf("testtest.jpg"), project.scenes.map { it["scene_name"] })
        waitForToast("测试成功")

        // With project 101, checkUp must show the failed result and enable rb_again.
        activity.panoID = 101
        activity.checkUp()
        assertEquals("测试未通过", view<TextView>(R.id.tv_result).text)
        assertTrue(view<Button>(R.id.rb_again).isEnabled)
    }

    @Test
    fun bathAddPhotoToProjectExistedAddsScenes() {
        logIn()
        picture("test.jpg", 0x8E24AA)
        activity.uploadImageWithInputStream()
        waitFor("the upload") { activity.uploadeds.isNotEmpty() }
        show(activity.uploadFragment!!)
        activity.fkpanID = 101
        activity.photosTitle.add("客厅")
        val token = token()
        // The real token is kept and replaced so the first call fails. Restoring it lets the
        // second call add the scene to project 101.
        prefs(activity).edit().putString("token", "revoked").commit()
        activity.bathAddPhotoToProjectExisted()
        clickDialog(waitForDialog("很遗憾，上传失败！"), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("图片上传发生错误", toast())
        prefs(activity).edit().putString("token", token).commit()
        activity.bathAddPhotoToProjectExisted()
        waitForDialog("上传完成！")
        assertEquals(listOf("客厅"), user().projects.single { it.id == 101 }.scenes.map { it["scene_name"] })
    }

    @Test
    fun topLevelBatchUploadAllPublishesAndBathAddPhotoAddsScenes() {
        logIn()
        val upload = show(activity.uploadFragment!!)
        holdProject("新楼盘")
        val body = "[{\"thumb_image_url\": \"/files/cover.jpg\", \"pic_url\": \"/files/cover.jpg\", \"title\": \"全景\"}]"
        // runBlocking waits for the suspend function to return before the test looks for the
        // dialog.
        runBlocking { batchUploadAll(upload, token(), body, activity) }
        clickDialog(waitForDialog("上传完成！"), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("全景"), user().projects.single { it.name == "新楼盘" }.scenes.map { it["scene_name"] })

        val scenes = "[{\"scene_name\": \"书房\", \"pic_url\": \"/files/cover.jpg\", \"iscreated\": 0, \"fk_mat_id\": 0}]"
        show(activity.uploadFragment!!)
        // Project 999, and then a revoked token, each give the failure dialog; only 102 with the
        // real token succeeds.
        upload.fkpanID = 999
        runBlocking { bathAddPhotoToProjectExisted(upload, token(), scenes, activity) }
        clickDialog(waitForDialog("很遗憾，上传失败！"), DialogInterface.BUTTON_NEGATIVE)
        upload.fkpanID = 102
        runBlocking { bathAddPhotoToProjectExisted(upload, "revoked", scenes, activity) }
        clickDialog(waitForDialog("很遗憾，上传失败！"), DialogInterface.BUTTON_NEGATIVE)
        upload.fkpanID = 102
        runBlocking { bathAddPhotoToProjectExisted(upload, token(), scenes, activity) }
        waitForDialog("上传完成！")
        assertEquals(listOf("书房"), user().projects.single { it.id == 102 }.scenes.map { it["scene_name"] })
    }

    @Test
    fun douploadUploadsEveryPhotoThenPublishes() {
        logIn()
        holdProject("新楼盘")
        picture("a.jpg", 0x43A047)
        picture("b.jpg", 0xFB8C00)
        activity.photos.addAll(listOf("a.jpg", "b.jpg"))
        activity.photosTitle.addAll(listOf("主卧", "次卧"))
        val upload = show(activity.uploadFragment!!)
        upload.token = token()
        runBlocking { upload.doupload(activity.photos) }
        waitForDialog("上传完成！")
        // The scene names are compared as sets, so the order in which the scenes arrive is not
        // checked.
        assertEquals(setOf("主卧", "次卧"), user().projects.single { it.name == "新楼盘" }.scenes.map { it["scene_name"] }.toSet())
    }
}
