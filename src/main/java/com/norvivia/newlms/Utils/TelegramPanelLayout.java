/*
 * A LinearLayout that inflates rsc_telegram_panel into itself from every constructor, so the
 * panel's child views exist whether the layout is declared in XML or built in code. setBackground
 * colors the inner view with id panel, the id TelegramPanel looks up.
 */
package com.norvivia.newlms.Utils;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvivia.newlms.R;

public class TelegramPanelLayout extends LinearLayout {

    private static final String TAG = "EmojiKeyboardLayout";

    public TelegramPanelLayout(Context context) {
        super(context);
        init(context);
    }

    public TelegramPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelegramPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TelegramPanelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context c) {
        LayoutInflater li = (LayoutInflater) c.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout.
        li.inflate(R.layout.rsc_telegram_panel, this, true);


    }

    /**
     * This overloads View.setBackground(Drawable) by parameter type and colors the inner panel,
     * not this layout.
     */
    public void setBackground(int color) {
        findViewById(R.id.panel).setBackgroundColor(color);
    }
}
