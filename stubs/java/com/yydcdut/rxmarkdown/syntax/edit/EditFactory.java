// Stand-in for the RxMarkdown library's EditFactory: styles markdown while it is being typed, keeping the
// marks in the text: headers, block quotes, bullets, **bold**, *italic*, ~~struck~~ and `code`.
package com.yydcdut.rxmarkdown.syntax.edit;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.syntax.SyntaxFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditFactory implements SyntaxFactory {

    /** Marks the spans this factory adds, so that restyling removes only its own. */
    private interface MarkdownSpan {
    }

    private static class Style extends StyleSpan implements MarkdownSpan {
        Style(int style) {
            super(style);
        }
    }

    private static class Size extends RelativeSizeSpan implements MarkdownSpan {
        Size(float size) {
            super(size);
        }
    }

    private static class Colour extends ForegroundColorSpan implements MarkdownSpan {
        Colour(int color) {
            super(color);
        }
    }

    private static class Background extends BackgroundColorSpan implements MarkdownSpan {
        Background(int color) {
            super(color);
        }
    }

    private static class Strike extends StrikethroughSpan implements MarkdownSpan {
    }

    private static final Pattern HEADER = Pattern.compile("(?m)^(#{1,6})\\s+.*$");
    private static final Pattern QUOTE = Pattern.compile("(?m)^>.*$");
    private static final Pattern BULLET = Pattern.compile("(?m)^\\s*[-*+](?=\\s)");
    private static final Pattern BOLD = Pattern.compile("\\*\\*.+?\\*\\*|__.+?__");
    private static final Pattern ITALIC = Pattern.compile("(?<![\\w*])\\*(?!\\s)[^*\\n]+?(?<!\\s)\\*(?![\\w*])");
    private static final Pattern STRIKE = Pattern.compile("~~.+?~~");
    private static final Pattern CODE = Pattern.compile("`[^`\\n]+`");

    private EditFactory() {
    }

    public static EditFactory create() {
        return new EditFactory();
    }

    /** Styles the text in place when it can hold styles (an editor's text), otherwise a styled copy. */
    @Override
    public CharSequence parse(CharSequence text, RxMDConfiguration config) {
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        for (Object old : spannable.getSpans(0, spannable.length(), MarkdownSpan.class)) {
            spannable.removeSpan(old);
        }
        Matcher m = HEADER.matcher(spannable);
        while (m.find()) {
            set(spannable, new Size(config.getHeaderRelativeSize(m.group(1).length())), m.start(), m.end());
            set(spannable, new Style(Typeface.BOLD), m.start(), m.end());
        }
        m = QUOTE.matcher(spannable);
        while (m.find()) {
            set(spannable, new Colour(config.getBlockQuotesColor()), m.start(), m.end());
        }
        m = BULLET.matcher(spannable);
        while (m.find()) {
            set(spannable, new Colour(config.getUnOrderListColor()), m.start(), m.end());
        }
        m = BOLD.matcher(spannable);
        while (m.find()) {
            set(spannable, new Style(Typeface.BOLD), m.start(), m.end());
        }
        m = ITALIC.matcher(spannable);
        while (m.find()) {
            set(spannable, new Style(Typeface.ITALIC), m.start(), m.end());
        }
        m = STRIKE.matcher(spannable);
        while (m.find()) {
            set(spannable, new Strike(), m.start(), m.end());
        }
        m = CODE.matcher(spannable);
        while (m.find()) {
            set(spannable, new Background(config.getInlineCodeBgColor()), m.start(), m.end());
        }
        return spannable;
    }

    private static void set(Spannable text, Object span, int start, int end) {
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
