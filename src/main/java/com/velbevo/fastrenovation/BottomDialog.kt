/*
 * Shows a bottom dialog that slides up and lists one tappable label per entry of
 * tags.data.systemtag inside a FloawLayout. Tapping a label toggles its text in or out of
 * enableTags and switches its background between light gray and cyan. onCreateView drops the
 * title, inflates dialog_bottom and starts the slide, onViewCreated builds the labels, and onStart
 * stretches the window. The caller must assign tags before the dialog is shown, because both
 * onViewCreated and onStart read it.
 */
package com.velbevo.fastrenovation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Objects

class BottomDialog: DialogFragment() {
    private lateinit var flowLayout: FloawLayout
    /**
     * Texts of the currently selected tags in tap order, holding each text at most once; it is
     * reset to empty each time the view is created.
     */
    private lateinit var enableTags:ArrayList<String>
    lateinit var tags:Tags
    /**
     * The window exists by now, so it is made full-screen, anchored to the bottom, with a
     * transparent background so only the inflated layout shows.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        Objects.requireNonNull<Window>(dialog.window)
        val params = dialog
                .window!!.attributes
        params.gravity = Gravity.BOTTOM
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = params
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var count = tags.data.systemtag.size
        println(count)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flowLayout = view.findViewById(R.id.flow)
        enableTags = arrayListOf<String>()
        // All labels share this one params object; setMargins takes pixels, so the gap is 5px on
        // each side.
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(5, 5, 5, 5)
        if(flowLayout != null){
            // Clears any earlier children so that recreating the view does not add the labels
            // twice.
            flowLayout.removeAllViews()
        }
        val list = mutableListOf("android", "java", "iso", "python",
                "android", "java", "iso", "python",
                "android", "java", "iso", "python",
                "android", "java", "iso", "python","android", "java", "iso", "python")

        // Each listener captures its own index i, so a tap always reads the text of the tag it was
        // built for.
        for(i in tags.data.systemtag.indices){
            val tv = TextView(activity)
            tv.setPadding(15,5,15,5)
            tv.text = tags.data.systemtag[i].text
            // A width cap of 10 ems and a single line keep a long tag from wrapping or widening
            // the row.
            tv.maxEms = 10
            tv.setSingleLine()
            tv.setBackgroundColor(Color.LTGRAY)
            tv.layoutParams = layoutParams
            tv.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View) {
                    // Selection is keyed by text, so two tags with the same text share one entry:
                    // tap the first and it turns cyan, then tap the second and the entry is
                    // removed.
                    if(enableTags.contains(tags.data.systemtag[i].text)){
                        it.setBackgroundColor(Color.LTGRAY)
                        // Texts are only added when absent, so indexOf finds the single copy.
                        var pos = enableTags.indexOf(tags.data.systemtag[i].text)
                        enableTags.removeAt(pos)
                    }else{
                        it.setBackgroundColor(Color.CYAN)
                        enableTags.add(tags.data.systemtag[i].text)
                    }
                    println(i)
                }
            })
            flowLayout.addView(tv,layoutParams)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Asked for before the layout is inflated and returned, because the title feature must be
        // set before the dialog gets its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_bottom, container, false)
        slideToUp(view)
        return view
    }

    fun slideToUp(view: View) {
        // Moves the view from one of its own heights below its place (Y from 1 to 0) up to its
        // final position.
        val slide = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        )
        slide.duration = 350
        // Keeps the end position once the 350 ms animation stops.
        slide.fillAfter = true
        slide.isFillEnabled = true
        view.startAnimation(slide)
        slide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {

            }
            override fun onAnimationEnd(animation: Animation) {}
        })
    }
}
