/*
 * Builds a white, centred vertical column in code that holds a grey message and a refresh button.
 * The button is kept in a field so the host can attach a click handler later through
 * setRefrshBtClickListner. The view does nothing on a click by itself.
 */
package com.telredex.positive_sdk.base.activity.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in place of a page that failed to load: a message and a refresh button, built in code.
 */
public class CommonErrorView extends LinearLayout {

    private final Button refreshButton;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor passes null attributes here, so creation from XML and creation
     * in code build the same two children.
     */
    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);

        TextView message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setText("The page could not be loaded");
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        refreshButton = new Button(context);
        refreshButton.setText("Refresh");
        addView(refreshButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefrshBtClickListner(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }
}
