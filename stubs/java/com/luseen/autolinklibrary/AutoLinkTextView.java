// Stand-in for the AutoLinkTextView library's AutoLinkTextView: a text view that finds hashtags (#tag, may hold
// "/" and "."), mentions (@name), web addresses and e-mail addresses in its text, colours them, and reports a
// tapped link with its kind and text. Text-click listeners hear every tap on the text: with the tapped link's
// span, or null for a tap on plain text. With clicks disabled, taps pass through to the view's own handling.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends AppCompatTextView {

    public interface OnTextClickListener {
        /** span is the tapped link, or null when the tap was on plain text. */
        void onTextClick(ClickableSpan span);
    }

    private static final Pattern HASHTAG = Pattern.compile("(?<![\\w#])#[\\w/.\\-]*\\w");
    private static final Pattern MENTION = Pattern.compile("(?<![\\w@])@[\\w.\\-]*\\w");

    private AutoLinkOnClickListener autoLinkOnClickListener;
    private List<OnTextClickListener> textClickListeners;
    private boolean disableClicks;
    private boolean disableEffect;
    private Integer allColors;
    private ClickableSpan pressedSpan;
    private BackgroundColorSpan pressedHighlight;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.autoLinkOnClickListener = listener;
    }

    public void addOnTextClickListener(OnTextClickListener listener) {
        if (textClickListeners == null) {
            textClickListeners = new ArrayList<>();
        }
        textClickListeners.add(listener);
    }

    public void setDisableClicks(boolean disableClicks) {
        this.disableClicks = disableClicks;
    }

    /** Turns off the highlight shown on a link while it is pressed. */
    public void setDisableEffect(boolean disableEffect) {
        this.disableEffect = disableEffect;
    }

    /** One colour for every kind of link. */
    public void setAllColors(int color) {
        this.allColors = color;
        setText(getText(), BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        for (LinkSpan old : spannable.getSpans(0, spannable.length(), LinkSpan.class)) {
            spannable.removeSpan(old);
        }
        addLinks(spannable, Patterns.WEB_URL, AutoLinkMode.MODE_URL);
        addLinks(spannable, Patterns.EMAIL_ADDRESS, AutoLinkMode.MODE_EMAIL);
        addLinks(spannable, HASHTAG, AutoLinkMode.MODE_HASHTAG);
        addLinks(spannable, MENTION, AutoLinkMode.MODE_MENTION);
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private void addLinks(SpannableString text, Pattern pattern, AutoLinkMode mode) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (text.getSpans(start, end, ClickableSpan.class).length > 0) {
                continue;
            }
            if (mode == AutoLinkMode.MODE_URL && Patterns.EMAIL_ADDRESS.matcher(matcher.group()).matches()) {
                continue;
            }
            text.setSpan(new LinkSpan(mode, matcher.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private ClickableSpan spanAt(MotionEvent event) {
        if (getLayout() == null || !(getText() instanceof Spanned)) {
            return null;
        }
        int offset = getOffsetForPosition(event.getX(), event.getY());
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableClicks) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = spanAt(event);
                showPressed(true);
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                ClickableSpan span = spanAt(event);
                showPressed(false);
                if (span != null && span == pressedSpan) {
                    if (span instanceof URLSpan) {
                        reportLink(AutoLinkMode.MODE_URL, ((URLSpan) span).getURL());
                    } else {
                        span.onClick(this);
                    }
                    notifyTextClick(span);
                    cancelLongPress();
                    setPressed(false);
                    pressedSpan = null;
                    return true;
                }
                pressedSpan = null;
                notifyTextClick(null);
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                showPressed(false);
                pressedSpan = null;
                return super.onTouchEvent(event);
            default:
                super.onTouchEvent(event);
                return true;
        }
    }

    private void notifyTextClick(ClickableSpan span) {
        if (textClickListeners != null) {
            for (OnTextClickListener listener : new ArrayList<>(textClickListeners)) {
                listener.onTextClick(span);
            }
        }
    }

    private void showPressed(boolean pressed) {
        if (!(getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) getText();
        if (pressedHighlight != null) {
            text.removeSpan(pressedHighlight);
            pressedHighlight = null;
        }
        if (pressed && pressedSpan != null && !disableEffect) {
            pressedHighlight = new BackgroundColorSpan(0x33000000);
            text.setSpan(pressedHighlight, text.getSpanStart(pressedSpan), text.getSpanEnd(pressedSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Reports a tapped link to the listener; links that came with the text (URLSpan) count as web addresses. */
    void reportLink(AutoLinkMode mode, String text) {
        if (autoLinkOnClickListener != null) {
            autoLinkOnClickListener.onAutoLinkTextClick(mode, text);
        }
    }

    private class LinkSpan extends ClickableSpan {
        final AutoLinkMode mode;
        final String matched;

        LinkSpan(AutoLinkMode mode, String matched) {
            this.mode = mode;
            this.matched = matched;
        }

        @Override
        public void onClick(@NonNull View widget) {
            reportLink(mode, matched);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(allColors != null ? allColors : ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
