// Stand-in for the RxMarkdown library's RxMDEditText: the text field markdown is typed into (RxMarkdown.live
// styles it while typing).
package com.yydcdut.rxmarkdown;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class RxMDEditText extends AppCompatEditText {

    public RxMDEditText(Context context) {
        super(context);
    }

    public RxMDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
