// Stand-in for the RxMarkdown library's TextFactory: renders markdown for reading. Headers (#..######), block
// quotes (>), bullet and to-do lists (- / - [ ] / - [x]), rules (---), fenced code, **bold**, *italic*,
// ~~struck~~, `code` and [links](url) are shown styled with their marks removed; an image ![alt](url) shows
// its alt text.
package com.yydcdut.rxmarkdown.syntax.text;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.syntax.SyntaxFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFactory implements SyntaxFactory {

    private static final Pattern HEADER = Pattern.compile("^(#{1,6})\\s+(.*)$");
    private static final Pattern TODO = Pattern.compile("^\\s*[-*+]\\s+\\[([ xX])]\\s+(.*)$");
    private static final Pattern BULLET = Pattern.compile("^\\s*[-*+]\\s+(.*)$");
    private static final Pattern RULE = Pattern.compile("^\\s*([-*_])(\\s*\\1){2,}\\s*$");
    private static final Pattern IMAGE = Pattern.compile("!\\[([^\\]]*)]\\(([^)]*)\\)");
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]+)]\\(([^)\\s]+)\\)");
    private static final Pattern CODE = Pattern.compile("`([^`]+)`");
    private static final Pattern BOLD = Pattern.compile("\\*\\*(.+?)\\*\\*|__(.+?)__");
    private static final Pattern STRIKE = Pattern.compile("~~(.+?)~~");
    private static final Pattern ITALIC = Pattern.compile("(?<![\\w*])\\*(?!\\s)(.+?)(?<!\\s)\\*(?![\\w*])");

    private TextFactory() {
    }

    public static TextFactory create() {
        return new TextFactory();
    }

    @Override
    public CharSequence parse(CharSequence text, RxMDConfiguration config) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        String[] lines = text.toString().replace("\r", "").split("\n", -1);
        boolean inCode = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.trim().startsWith("```")) {
                inCode = !inCode;
                continue;
            }
            int start = out.length();
            if (inCode) {
                out.append(line);
                span(out, new BackgroundColorSpan(config.getCodeBgColor()), start);
                span(out, new TypefaceSpan("monospace"), start);
            } else {
                appendLine(out, line, config);
            }
            if (i < lines.length - 1) {
                out.append('\n');
            }
        }
        return out;
    }

    private void appendLine(SpannableStringBuilder out, String line, RxMDConfiguration config) {
        int start = out.length();
        Matcher m;
        if ((m = HEADER.matcher(line)).matches()) {
            inline(out, m.group(2), config);
            span(out, new RelativeSizeSpan(config.getHeaderRelativeSize(m.group(1).length())), start);
            span(out, new StyleSpan(Typeface.BOLD), start);
        } else if ((m = TODO.matcher(line)).matches()) {
            boolean done = !m.group(1).trim().isEmpty();
            out.append(done ? "\u2611 " : "\u2610 ");
            span(out, new ForegroundColorSpan(done ? config.getTodoDoneColor() : config.getTodoColor()), start);
            int textStart = out.length();
            inline(out, m.group(2), config);
            if (done) {
                span(out, new StrikethroughSpan(), textStart);
            }
        } else if (RULE.matcher(line).matches()) {
            out.append("\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015\u2015");
            span(out, new ForegroundColorSpan(config.getHorizontalRulesColor()), start);
        } else if ((m = BULLET.matcher(line)).matches()) {
            out.append("\u2022 ");
            span(out, new ForegroundColorSpan(config.getUnOrderListColor()), start);
            inline(out, m.group(1), config);
        } else if (line.startsWith(">")) {
            inline(out, line.replaceFirst("^>+\\s?", ""), config);
            span(out, new QuoteSpan(config.getBlockQuotesColor()), start);
        } else {
            inline(out, line, config);
        }
    }

    /** Appends one line's text with its inline marks turned into styles. */
    private void inline(SpannableStringBuilder out, String text, RxMDConfiguration config) {
        int base = out.length();
        out.append(text);
        replace(out, base, IMAGE, config, Kind.IMAGE);
        replace(out, base, LINK, config, Kind.LINK);
        replace(out, base, CODE, config, Kind.CODE);
        replace(out, base, BOLD, config, Kind.BOLD);
        replace(out, base, STRIKE, config, Kind.STRIKE);
        replace(out, base, ITALIC, config, Kind.ITALIC);
    }

    private enum Kind { IMAGE, LINK, CODE, BOLD, STRIKE, ITALIC }

    private void replace(SpannableStringBuilder out, int base, Pattern pattern, RxMDConfiguration config, Kind kind) {
        int from = base;
        while (true) {
            Matcher m = pattern.matcher(out);
            m.region(from, out.length());
            if (!m.find()) {
                return;
            }
            String inner = m.group(1) != null ? m.group(1) : m.group(2);
            String url = m.groupCount() > 1 ? m.group(2) : null;
            int start = m.start();
            out.replace(start, m.end(), inner);
            int end = start + inner.length();
            switch (kind) {
                case LINK:
                    out.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case CODE:
                    out.setSpan(new BackgroundColorSpan(config.getInlineCodeBgColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    out.setSpan(new TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case BOLD:
                    out.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case STRIKE:
                    out.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case ITALIC:
                    out.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                // An image is left as its bare alt text with no span, whereas RxMarkdown itself
                // loads and draws the image.
                default:
                    break;
            }
            from = end;
        }
    }

    private static void span(SpannableStringBuilder out, Object span, int start) {
        if (out.length() > start) {
            out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
