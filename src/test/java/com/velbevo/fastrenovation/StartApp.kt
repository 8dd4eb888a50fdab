package com.velbevo.fastrenovation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not part of the test run): starts the stand-ins, points the settings at
 * them, starts MainActivity, writes target/screen.png (and target/dialog.png for a dialog on top) and
 * prints the texts on them. -Dlogin=user/password types that login into the login screen first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        println("web service stand-in: ${service.url}, camera stand-in: ${camera.url}")
        launch(agreed = System.getProperty("login") != null)
        System.getProperty("login")?.let {
            type(R.id.username, it.substringBefore("/"))
            type(R.id.password, it.substringAfter("/"))
            click(R.id.button2)
            waitFor("the project list") { screen() is SelectFragment && texts(activity.window.decorView).contains("演示员工") }
            settle(3000)
        }
        idle()
        write(activity.window.decorView, screen()?.view, "screen")
        dialog()?.let { write(it.window!!.decorView, it.window!!.decorView, "dialog") }
    }

    private fun write(view: View, shown: View?, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- ${file.path} (${view.width}x${view.height}) shows:\n" + texts(shown ?: view).lines().filter { it.isNotBlank() }.joinToString("\n"))
    }
}
