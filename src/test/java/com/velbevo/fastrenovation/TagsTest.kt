/*
 * Checks the tag picker NewTagsFrament: its FloawLayout labels must wrap onto more than one row
 * inside the layout's width. The tag button opens a bottom sheet of the service's tags, which
 * toggle colour on each tap. A revoked token first shows that the button opens nothing when the
 * tags could not be fetched.
 */
package com.velbevo.fastrenovation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/* Job 18: the tag picker, its labels wrapped by FloawLayout and the bottom sheet of service tags. */
class TagsTest : AppTest() {
    private fun labels(flow: FloawLayout) = (0 until flow.childCount).map { flow.getChildAt(it) as TextView }

    /**
     * The cast expects each label's background to be a plain ColorDrawable.
     */
    private fun colour(label: TextView) = (label.background as ColorDrawable).color

    @Test
    fun labelsWrapAndBottomSheetTagsToggle() {
        logIn()
        val token = prefs(activity).getString("token", null)
        prefs(activity).edit().putString("token", "revoked").commit()
        show(NewTagsFrament())
        settle(500)
        view<TextView>(R.id.test_button).performClick()
        idle()
        assertNull(dialog())
        prefs(activity).edit().putString("token", token).commit()
        show(NewTagsFrament())
        val flow = view<FloawLayout>(R.id.flow)
        waitFor("the labels laid out") { flow.width > 0 && flow.getChildAt(0).width > 0 }
        // Labels that share a top sit on one row, so the count of distinct tops is the row count.
        val rows = labels(flow).map { it.top }.distinct()
        assertTrue("labels on ${rows.size} rows", rows.size > 1)
        assertTrue(labels(flow).all { it.right <= flow.width })
        assertEquals(labels(flow).first().top, labels(flow)[1].top)

        // The click is repeated until the sheet shows, because the tags arrive from the service
        // after the screen opens.
        waitFor("the tags from the service") { view<TextView>(R.id.test_button).performClick(); idle(); dialog() != null }
        waitFor("the bottom sheet") { dialog()?.findViewById<FloawLayout>(R.id.flow)?.childCount ?: 0 > 0 }
        val sheet = labels(dialog()!!.findViewById(R.id.flow))
        assertEquals(listOf("客厅", "卧室", "厨房", "卫生间", "阳台", "书房"), sheet.map { it.text.toString() })
        sheet[1].performClick()
        // A tap marks the tag CYAN and leaves the others LTGRAY; a second tap turns it back.
        assertEquals(Color.CYAN, colour(sheet[1]))
        assertEquals(Color.LTGRAY, colour(sheet[0]))
        sheet[1].performClick()
        assertEquals(Color.LTGRAY, colour(sheet[1]))
    }
}
