// Stand-in for the AutoLabelUI library's Label: one label of an AutoLabelUI, its text and a remove mark.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Label extends LinearLayout {

    private final TextView textView;
    private final TextView removeView;
    private final int position;

    Label(Context context, String text, int position) {
        super(context);
        this.position = position;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xff607d8b);
        background.setCornerRadius(pad * 3);
        setBackground(background);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        removeView = new TextView(context);
        removeView.setText("  \u2715");
        removeView.setTextColor(Color.WHITE);
        addView(removeView);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /** The position it was added with. */
    int getPosition() {
        return position;
    }

    TextView getRemoveView() {
        return removeView;
    }
}
