/*
 * Horizontal white bar built in code. A back icon with side padding sits on the left, and a black
 * single-line title fills the rest. Callers set the title text and the back click listener.
 * getTitle returns the TextView itself, for further styling.
 */
package com.telredex.positive_sdk.base.activity.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.positive_sdk.R;

/**
 * A bar with a back button and a title, built in code.
 */
public class CommonActionBar extends LinearLayout {

    private final ImageView backButton;
    private final TextView title;

    public CommonActionBar(Context context) {
        this(context, null);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.scenesdk_webview_back_bt);
        backButton.setContentDescription("Back");
        backButton.setClickable(true);
        int padding = dp(8);
        backButton.setPadding(padding, 0, padding, 0);
        // MATCH_PARENT height makes the back button as tall as the bar.
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the title take all the width left after the back button.
        addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public TextView getTitle() {
        return title;
    }

    public void setBackButtonOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen's density: 8 dp at density 2.0 gives 16 px. The
        // cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
