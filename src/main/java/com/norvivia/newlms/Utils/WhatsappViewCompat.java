/*
 * Styles marked runs in chat text. A regular expression finds each pair of matching marks, and a
 * bold, italic or strikethrough span is laid over the whole match, marks included. The result is a
 * new copy of the text, so the input is left unchanged.
 */
package com.norvivia.newlms.Utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat-style text flags: *bold*, _italic_ and ~strike~ are shown in their style; the marks stay in the text.
 */
public class WhatsappViewCompat {

    /**
     * The same mark must close the run, and the run may not contain any mark or line break. So
     * "*a_b*" and "*a\nb*" stay plain, and "**" matches nothing because the run needs at least one
     * character.
     */
    private static final Pattern FLAGS = Pattern.compile("([*_~])([^*_~\\n]+)\\1");

    public static CharSequence extractFlagsForTextView(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text.toString());
        Matcher matcher = FLAGS.matcher(builder);
        while (matcher.find()) {
            Object span;
            switch (matcher.group(1)) {
                case "*":
                    span = new StyleSpan(Typeface.BOLD);
                    break;
                case "_":
                    span = new StyleSpan(Typeface.ITALIC);
                    break;
                default:
                    span = new StrikethroughSpan();
            }
            // Matches never overlap because find resumes after the previous match, so "_a_ *b*"
            // gets two separate spans.
            builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
