// Stand-in for the RxMarkdown library's RxMDTextView: a text view for rendered markdown that, like
// AutoLinkTextView, colours hashtags, mentions and links in what it shows and reports a tapped one; loadText
// renders markdown into it.
package com.yydcdut.rxmarkdown;

import android.content.Context;
import android.util.AttributeSet;

import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.yydcdut.rxmarkdown.syntax.text.TextFactory;

public class RxMDTextView extends AutoLinkTextView {

    public interface OnTextLoadedListener {
        void onLoaded(CharSequence text);
    }

    public RxMDTextView(Context context) {
        super(context);
    }

    public RxMDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLinkClickedListener(AutoLinkOnClickListener listener) {
        setAutoLinkOnClickListener(listener);
    }

    public void loadText(Context context, String markdown) {
        loadText(context, markdown, null);
    }

    /** Shows the markdown rendered, then hands the rendered text to the listener. */
    public void loadText(Context context, String markdown, OnTextLoadedListener listener) {
        CharSequence rendered = TextFactory.create().parse(markdown == null ? "" : markdown,
                new RxMDConfiguration.Builder(context).build());
        setText(rendered, BufferType.SPANNABLE);
        if (listener != null) {
            listener.onLoaded(getText());
        }
    }
}
