package com.telredex.utils.graphics

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * A full-screen activity's window is not resized for the soft keyboard (Android issue 5497), so
 * the keyboard covers the bottom of the content. On each layout change this gives the content
 * child the height above the keyboard while the keyboard shows, and its full height again after.
 * Create it after setContentView; [clean] stops it.
 */
class AndroidBug5497Workaround(activity: Activity) {

    private val child: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    private var appliedHeight = ViewGroup.LayoutParams.MATCH_PARENT
    private val listener = ViewTreeObserver.OnGlobalLayoutListener { resize() }

    init {
        child.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private fun resize() {
        val visible = Rect()
        child.getWindowVisibleDisplayFrame(visible)
        val rootHeight = child.rootView.height
        if (visible.height() <= 0 || rootHeight <= 0) {
            return
        }
        // Less than a quarter of the screen hidden is taken as bars, not a keyboard.
        val height = if (rootHeight - visible.bottom > rootHeight / 4) {
            val location = IntArray(2)
            child.getLocationOnScreen(location)
            visible.bottom - location[1]
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (height != appliedHeight) {
            appliedHeight = height
            child.layoutParams.height = height
            child.requestLayout()
        }
    }

    fun clean() {
        child.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
