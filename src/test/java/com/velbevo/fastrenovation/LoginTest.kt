/*
 * Covers login through the real form: a successful login storing the token, name and avatar, and
 * refusals shown as toasts. It also covers a stored token being reused only while the service
 * accepts it, and logging out from the avatar.
 */
package com.velbevo.fastrenovation

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/* Jobs 2, 3 and 5: logging in, staying logged in and logging out. */
class LoginTest : AppTest() {
    @Test
    fun loginSavesTokenNameAvatarAndOpensProjectList() {
        logIn()
        val prefs = prefs(activity)
        assertNotNull(prefs.getString("token", null))
        assertEquals("演示员工", prefs.getString("name", null))
        assertTrue(prefs.getString("avatar", null)!!.endsWith("/files/avatar.jpg"))
    }

    @Test
    fun emptyFieldOrWrongPasswordOrNoServerShowsToast() {
        launch()
        type(R.id.username, "demo")
        click(R.id.button2)
        // No waitFor is needed here: the empty-password check answers within the idle that click
        // runs.
        assertEquals("请输入正确的用户名和密码", toast())

        type(R.id.password, "wrong")
        click(R.id.button2)
        waitForToast("账号密码错误")
        assertTrue(screen() is LoginFragment)

        // With the service stopped, the error toast must appear and the progress bar must be
        // hidden again.
        service.stop()
        type(R.id.password, "demo123")
        click(R.id.button2)
        waitForToast("登陆错误，请检查账号密码和网络设置")
        assertEquals(View.GONE, view<ProgressBar>(R.id.login_progressBar).visibility)
        assertTrue(screen() is LoginFragment)
    }

    @Test
    fun savedTokenSkipsLoginOnlyWhileServiceAcceptsIt() {
        logIn()
        launch()
        waitForScreen<SelectFragment>()

        prefs(activity).edit().putString("token", "expired").commit()
        launch()
        // settle lets any late navigation happen; after two seconds the login form must still be
        // showing.
        settle(2000)
        assertTrue(screen() is LoginFragment)
    }

    @Test
    fun tappingAvatarLogsOut() {
        logIn()
        click(R.id.user_head_image)
        clickDialog(waitForDialog("你确定要登出当前账户？"), DialogInterface.BUTTON_POSITIVE)
        assertNull(prefs(activity).getString("token", null))
        waitForScreen<LoginFragment>()
    }
}
