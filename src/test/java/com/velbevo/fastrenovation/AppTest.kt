/*
 * Base for Robolectric tests that drive MainActivity like a user. @Before starts the stub web
 * service and camera and points HostSettings at them, and the helpers type, click and wait on real
 * views. The main looper runs only when a helper runs it, so UI actions end with idle. waitFor
 * mixes short real sleeps with advancing the looper clock, so that network threads and delayed
 * posts both make progress. Later helpers build on earlier ones: logIn uses launch, and the
 * shooting-screen helpers use logIn.
 */
package com.velbevo.fastrenovation

import android.app.Dialog
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.Button
import android.widget.Spinner
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.CameraStandIn
import stubs.PanoramaService
import java.io.File
import java.time.Duration

/**
 * Runs MainActivity as its users do, against the web-service and camera stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var service: PanoramaService
    lateinit var camera: CameraStandIn
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    @Before
    fun startStandIns() {
        service = PanoramaService().apply { start() }
        camera = CameraStandIn().apply { start() }
        System.setProperty("fastrenovation.service", service.url)
        System.setProperty("fastrenovation.camera", camera.url)
        // Reports external storage as mounted, so that picture() can write to the Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun stopStandIns() {
        service.stop()
        camera.stop()
    }

    fun prefs(context: Context, name: String = "MyPrefsFile") = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun launch(agreed: Boolean = true): MainActivity {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // When agreed is true, this stores false under isfer in the is preferences before the
        // activity is built, so the activity reads that value at start.
        if (agreed) prefs(app, "is").edit().putBoolean("isfer", false).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each round sleeps 20 ms of real time and then runs the main-looper tasks due within the next
     * 100 ms of virtual time. For example, a task posted with a 500 ms delay runs within five
     * rounds. The wait fails after timeoutMs of real time.
     */
    fun waitFor(what: String, timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return fail("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /* Lets the app run for a while, to see that something does not happen. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /* A file in the public Pictures folder, where the app keeps its photos. */
    fun picture(name: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, name)

    fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    inline fun <reified T : Fragment> waitForScreen(): T {
        // Requiring isResumed means the transaction has finished and the fragment's views exist
        // before the caller looks them up.
        waitFor("screen ${T::class.simpleName}") { screen() is T && screen()!!.isResumed }
        return screen() as T
    }

    /* Puts fragment on the screen as the app's own transactions do, and waits until it is resumed. */
    inline fun <reified T : Fragment> show(fragment: T): T {
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        return waitForScreen()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /* The showing dialog whose texts contain text. */
    fun waitForDialog(text: String): Dialog {
        // Matches a substring of all visible texts and hints. Button labels count too, because
        // Button is a TextView.
        waitFor("dialog $text") { dialog()?.let { text in texts(it.window!!.decorView) } == true }
        return dialog()!!
    }

    fun clickDialog(dialog: Dialog, which: Int) {
        // Handles both AlertDialog kinds and leaves any other dialog unclicked. which is one of
        // the DialogInterface.BUTTON_ constants.
        when (dialog) {
            is android.support.v7.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
        }
        idle()
    }

    fun texts(view: View): String = when {
        // An invisible group adds nothing, children included, because this check comes before the
        // ViewGroup branch.
        view.visibility != View.VISIBLE -> ""
        view is TextView -> "${view.text} ${view.hint ?: ""}\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    fun click(id: Int) {
        // A disabled view fails the test, with its resource name in the message, instead of the
        // click silently doing nothing.
        assertTrue("view ${activity.resources.getResourceEntryName(id)} is enabled", view<View>(id).isEnabled)
        view<View>(id).performClick()
        idle()
    }

    /* Logs in through the login screen and waits for the project list. */
    fun logIn(): SelectFragment {
        launch()
        type(R.id.username, "demo")
        type(R.id.password, "demo123")
        click(R.id.button2)
        // The return type fixes T as SelectFragment.
        return waitForScreen()
    }

    fun photoList() = view<RecyclerView>(R.id.recyclerView)

    fun listedTitles(): List<String> {
        idle()
        // Reads only the rows the RecyclerView has laid out, taking each title from its itemDate
        // view. Calling idle first lets pending adapter changes reach the layout.
        return (0 until photoList().childCount).map { photoList().getChildAt(it).findViewById<TextView>(R.id.itemDate).text.toString() }
    }

    /* The project list's first project, its detail screen, then the camera through "add photo". */
    fun shootScreen(): ShootFragment {
        logIn()
        waitFor("the projects") { view<RecyclerView>(R.id.projects_resycler_view).childCount > 0 }
        view<RecyclerView>(R.id.projects_resycler_view).getChildAt(0).performClick()
        waitForScreen<ProjectDetailFragment>()
        // Waits for the add-photo button to become enabled and checks the connection text before
        // opening the camera screen.
        waitFor("the camera") { view<Button>(R.id.add_photo_btn).isEnabled }
        assertEquals("您已经连接到相机wifi", view<TextView>(R.id.camera_contect_state_text).text)
        click(R.id.add_photo_btn)
        return waitForScreen()
    }

    fun shoot(title: String) {
        type(R.id.edit_title, title)
        click(R.id.shoot_btn)
        waitFor("the photo $title") { listedTitles().lastOrNull() == title }
    }

    fun pickLocation(vararg choices: Int) {
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN at (5, 5) opens the picker. Each choice then taps an item index in
        // the newest alert dialog, idling between taps so the next dialog can show. In
        // NewProjectTest, pickLocation(2, 0, 1) yields 广东省/广州市/天河区.
        view<TextView>(R.id.location).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        for (choice in choices) {
            idle()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice)
        }
        idle()
    }

    /* A new project through the form, then the camera screen. */
    fun newProjectShootScreen(title: String = "新房"): ShootFragment {
        logIn()
        click(R.id.new_project_btn)
        waitForScreen<ProjectFragment>()
        waitFor("the spinners") { listOf(R.id.spinner_type, R.id.spinner_kind).all { view<Spinner>(it).adapter != null } }
        type(R.id.project_title, title)
        pickLocation(2, 0, 1)
        click(R.id.project_button)
        return waitForScreen()
    }

}
