/*
 * Shows a full-screen loading spinner that the user cannot dismiss. onCreate sets the style,
 * blocks cancelling and loads the spin animation. onCreateView inflates the layout and finds the
 * spinner image. onActivityCreated hides the navigation bar, swallows the back key and starts the
 * spin. onDismiss stops the spin.
 */
package com.iap.provider.util

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.iap.provider.R

class LoadingDialog: DialogFragment() {
    private var progressView: ImageView? = null
    private var spinAnimation: Animation? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment adds the returned view itself.
        val view = inflater.inflate(R.layout.sdk_iap_progress_circle_bar, container, false)
        progressView = view.findViewById(R.id.progressBar_circle)

        return view
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        progressView?.clearAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val dialog = dialog
        val window = dialog?.window
        if (window != null) {
            val decorView = window.decorView

            // Hides the navigation bar in immersive mode on the dialog's own window, so the bar
            // stays hidden while the dialog is up.
            val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
            decorView.systemUiVisibility = uiOptions
        }

        // Returning true for the back key consumes it, so the dialog stays open; other keys are
        // passed on.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            isBackKey(dialog, keyCode, event)
        }
        super.onActivityCreated(savedInstanceState)

        // spinAnimation is loaded in onCreate, which runs before onActivityCreated, so it has been
        // assigned by the time it is used here.
        progressView?.startAnimation(spinAnimation!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
        // 不能点击外部、取消
        isCancelable = false

        // LinearInterpolator keeps the rotation at a constant speed, so a looping spin does not
        // slow down at the end of each turn.
        spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.iap_sdk_loading_xml)?.apply {
            interpolator = LinearInterpolator()
        }
    }

    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

}
