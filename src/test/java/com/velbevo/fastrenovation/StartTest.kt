/*
 * Checks the first start: the login screen with its fields, and the user agreement dialog, which
 * comes back on each launch until the user agrees. Agreeing stores isfer as false in the
 * preferences file named is. Disagreeing finishes the activity and leaves the flag at its default.
 */
package com.velbevo.fastrenovation

import android.content.DialogInterface
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/* Job 1: the start, the login screen and the user agreement. */
class StartTest : AppTest() {
    @Test
    fun firstRunShowsLoginAndAgreementUntilAgreed() {
        launch(agreed = false)
        assertTrue(screen() is LoginFragment)
        assertEquals(View.VISIBLE, view<View>(R.id.username).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.password).visibility)
        assertEquals("登录", texts(view(R.id.button2)).trim())
        val agreement = waitForDialog("用户协议")
        clickDialog(agreement, DialogInterface.BUTTON_POSITIVE)
        // Reading with a default of true means only a stored false can pass.
        assertFalse(prefs(activity, "is").getBoolean("isfer", true))

        launch(agreed = false)
        assertTrue(screen() is LoginFragment)
        assertNull(dialog())
    }

    @Test
    fun disagreeingClosesTheApp() {
        launch(agreed = false)
        clickDialog(waitForDialog("用户协议"), DialogInterface.BUTTON_NEUTRAL)
        assertTrue(activity.isFinishing)
        assertTrue(prefs(activity, "is").getBoolean("isfer", true))
    }
}
