/*
 * Highlights @mentions in an EditText. Update attaches a TextWatcher whose afterTextChanged runs
 * highlight again, and it also runs highlight once for text already present. highlight removes
 * only spans of its own MentionSpan type and marks every match of "@" followed by word characters.
 * Colour spans of any other type are left alone.
 */
package com.norvivia.newlms.Utils;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours @mentions in an input as the user types, the way they show once posted, where a tap on
 * one opens that user's profile.
 */
public class MentionsEffectUpdater {

    static final Pattern MENTION = Pattern.compile("@\\w+");

    /** The span this class adds, told apart from any colour the text had before. */
    static class MentionSpan extends ForegroundColorSpan {
        MentionSpan(int color) {
            super(color);
        }
    }

    public static void Update(ManagedActivity activity, EditText editText) {
        final int color = ContextCompat.getColor(activity, R.color.blue);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                highlight(editable, color);
            }
        });
        highlight(editText.getText(), color);
    }

    static void highlight(Editable editable, int color) {
        if (editable == null) {
            return;
        }
        // Clearing every earlier mention span first keeps text that is no longer a mention, after
        // an edit, from staying coloured.
        for (MentionSpan span : editable.getSpans(0, editable.length(), MentionSpan.class)) {
            editable.removeSpan(span);
        }
        Matcher matcher = MENTION.matcher(editable);
        while (matcher.find()) {
            // EXCLUSIVE_EXCLUSIVE stops text typed at either edge from taking the colour; the next
            // pass marks it if it lengthens the mention.
            editable.setSpan(new MentionSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
