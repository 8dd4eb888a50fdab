package com.velbevo.fastrenovation

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.velbevo.fastrenovation.view.MJpegView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import stubs.CameraStandIn

/* Jobs 10 to 14: connecting the camera, the live preview, shooting, photos kept offline, finishing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShootTest : AppTest() {
    @Test
    fun readyScreenConnectsCameraThenOpensShooting() {
        logIn()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, ReadyFragment()).commit()
        // With the camera stopped, the ready screen must stay put for three seconds.
        camera.stop()
        settle(3000)
        assertTrue(screen() is ReadyFragment)
        camera = CameraStandIn().apply { start() }
        System.setProperty("fastrenovation.camera", camera.url)
        waitForScreen<ShootFragment>()
        assertEquals(mapOf("clientVersion" to 2), camera.options)
    }

    @Test
    fun livePreviewFramesReachTheView() {
        shootScreen()
        waitFor("the preview") { view<TextView>(R.id.preview_state).text == "已开始预览" }
        val live = view<MJpegView>(R.id.live_view)
        waitFor("a frame") {
            val bitmap = Bitmap.createBitmap(live.width, live.height, Bitmap.Config.ARGB_8888)
            live.draw(Canvas(bitmap))
            // A fresh ARGB_8888 bitmap is all zero, so a non-zero centre pixel means the view drew
            // a frame there.
            bitmap.getPixel(live.width / 2, live.height / 2) != 0
        }
    }

    @Test
    fun shotNeedsTitleThenLandsInPicturesListAndOfflineStore() {
        shootScreen()
        click(R.id.shoot_btn)
        // Without a title the shot is refused with a toast only.
        assertEquals("必须输入图片标题后才能开始拍照", toast())

        shoot("客厅")
        assertEquals(listOf("R0000001.JPG"), activity.photos)
        assertEquals(listOf("客厅"), activity.photosTitle)
        assertNotNull(photoList().getChildAt(0).findViewById<ImageView>(R.id.imageview).drawable)
        assertTrue(picture("R0000001.JPG").length() > 0)
        // With a single photo, the stored strings hold one name and one title with no separator.
        assertEquals("R0000001.JPG", prefs(activity).getString("TakedPhotoOffline", null))
        assertEquals("客厅", prefs(activity).getString("TakedPhotoTitleOffline", null))
    }

    @Test
    fun failedShotOffersRetryThroughTheCameraState() {
        shootScreen()
        // The camera then takes its shot but keeps no file, so fetching the photo fails.
        camera.saving = false
        type(R.id.edit_title, "厨房")
        click(R.id.shoot_btn)
        val retry = waitForDialog("照片回传失败，是否重试拍摄？")
        camera.saving = true
        clickDialog(retry, DialogInterface.BUTTON_POSITIVE)
        waitFor("the photo through the retry") { listedTitles() == listOf("厨房") }
        assertEquals(listOf("FIG_0002.jpg"), activity.photos)
        assertTrue(picture("FIG_0002.jpg").length() > 0)

        // A stopped camera gives no answer at all, which brings up a different dialog from the
        // failed transfer.
        camera.stop()
        click(R.id.shoot_btn)
        waitForDialog("拍摄没有得到相机的响应，是否重试？")
    }

    private fun savePhotosOffline() {
        // Only a.jpg and b.jpg get files; c.jpg is named in the preferences but has none.
        picture("a.jpg").writeBytes(stubs.StubServer.jpeg(640, 320, 0x43A047))
        picture("b.jpg").writeBytes(stubs.StubServer.jpeg(640, 320, 0xFB8C00))
        prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("TakedPhotoOffline", "a.jpg||b.jpg||c.jpg").putString("TakedPhotoTitleOffline", "主卧||次卧||书房").commit()
    }

    @Test
    fun photosShotEarlierAreRestoredOrDiscarded() {
        savePhotosOffline()
        shootScreen()
        // The restore dialog quotes the saved titles; its negative button discards them and leaves
        // an empty string.
        clickDialog(waitForDialog("主卧"), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf<String>(), listedTitles())
        assertEquals("", prefs(activity).getString("TakedPhotoOffline", null))

        savePhotosOffline()
        activity.supportFragmentManager.popBackStackImmediate()
        waitFor("the camera again") { view<Button>(R.id.add_photo_btn).isEnabled }
        click(R.id.add_photo_btn)
        waitForScreen<ShootFragment>()
        clickDialog(waitForDialog("次卧"), DialogInterface.BUTTON_POSITIVE)
        assertEquals("已经恢复数据", toast())
        // Restoring lists only the titles whose files exist, 主卧 and 次卧, while activity.photos
        // keeps all three names.
        assertEquals(listOf("主卧", "次卧"), listedTitles())
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), activity.photos)
    }

    @Test
    fun photosStayPairedWithTitlesOverPauseAndBack() {
        shootScreen()
        shoot("客厅")
        // A pause and resume must neither offer the restore dialog nor change the pair of lists.
        controller.pause().resume()
        idle()
        assertNull(dialog())
        assertEquals(listOf("R0000001.JPG"), activity.photos)
        assertEquals(listOf("客厅"), activity.photosTitle)

        screen()!!.view!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.onBackPressed()
        waitFor("the camera again") { view<Button>(R.id.add_photo_btn).isEnabled }
        click(R.id.add_photo_btn)
        waitForScreen<ShootFragment>()
        // Restoring the photo kept on leaving must not duplicate it in either list.
        clickDialog(waitForDialog("客厅"), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("R0000001.JPG"), activity.photos)
        assertEquals(listOf("客厅"), activity.photosTitle)
    }

    @Test
    fun postNeedsAPhotoThenOpensUpload() {
        shootScreen()
        click(R.id.post_btn)
        // The expected toast text begins with a space.
        assertEquals(" 您还没有拍摄任何全景照片", toast())
        shoot("卧室")
        click(R.id.post_btn)
        waitForScreen<UploadFragment>()
        assertEquals("拍摄已经完成", toast())
    }
}
