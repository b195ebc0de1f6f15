/*
 * Builds the button row itself in the constructor. Each button runs its action only after
 * setEditTextAndConfig has given it an editor. Inline marks go through wrap and line marks through
 * startLine, and both edit the editor's Editable in place and then move the selection. The two
 * attach buttons have no action of their own: they show only while a listener is set and simply
 * call it.
 */
package com.norvivia.newlms.NoteManager.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.yydcdut.rxmarkdown.RxMDConfiguration;

/**
 * The markdown tool bar above the note editor: a row of buttons that put markdown marks into the
 * editor at the cursor (or around the selected text): bold, italic, header, quote, lists, code,
 * link, horizontal rule, and, when the screen sets listeners, attach an image or a file.
 */
public class HorizontalEditScrollView extends HorizontalScrollView {
    private final LinearLayout bar;
    private EditText editText;
    private RxMDConfiguration configuration;
    private OnAttachImageClickListener onAttachImageClickListener;
    private OnAttachmentClickListener onAttachmentClickListener;
    private Button attachImage, attachFile;

    public HorizontalEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar);
        addButton("B", () -> wrap("**", "**"));
        addButton("I", () -> wrap("*", "*"));
        addButton("H", () -> startLine("# "));
        addButton("Quote", () -> startLine("> "));
        addButton("\u2022 List", () -> startLine("* "));
        addButton("1. List", () -> startLine("1. "));
        addButton("Code", () -> wrap("`", "`"));
        // Any selected text becomes the link text, and the address part is added after it.
        addButton("Link", () -> wrap("[", "](http://)"));
        addButton("Line", () -> startLine("\n---\n"));
        attachImage = addButton("Image", () -> {
            if (onAttachImageClickListener != null) onAttachImageClickListener.onClick();
        });
        attachFile = addButton("Attach", () -> {
            if (onAttachmentClickListener != null) onAttachmentClickListener.onClick();
        });
        // Hidden until a screen sets the matching listener, and hidden again when the listener is
        // cleared with null.
        attachImage.setVisibility(GONE);
        attachFile.setVisibility(GONE);
    }

    private Button addButton(String label, Runnable action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(v -> {
            // Before an editor is set, a tap does nothing.
            if (editText != null) action.run();
        });
        bar.addView(button);
        return button;
    }

    /**
     * The editor the buttons write into, with the markdown configuration it is shown with.
     */
    public void setEditTextAndConfig(EditText editText, RxMDConfiguration configuration, Context context) {
        this.editText = editText;
        this.configuration = configuration;
    }

    public void setOnAttachImageClickListener(OnAttachImageClickListener onAttachImageClickListener) {
        this.onAttachImageClickListener = onAttachImageClickListener;
        attachImage.setVisibility(onAttachImageClickListener == null ? GONE : VISIBLE);
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener onAttachmentClickListener) {
        this.onAttachmentClickListener = onAttachmentClickListener;
        attachFile.setVisibility(onAttachmentClickListener == null ? GONE : VISIBLE);
    }

    /**
     * Puts before/after around the selection (or at the cursor, leaving the cursor between them).
     */
    void wrap(String before, String after) {
        Editable text = editText.getText();
        // The selection can run in either direction or be -1 with no cursor, so it is put in order
        // and clamped to 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        // The closing mark goes in first so that start still points at the same place. For
        // example, "hello" fully selected with ** becomes "**hello**", and the selection 2..7
        // still covers "hello".
        text.insert(end, after);
        text.insert(start, before);
        editText.setSelection(start + before.length(), end + before.length());
    }

    /**
     * Puts the mark at the start of the line the cursor is on.
     */
    void startLine(String mark) {
        Editable text = editText.getText();
        int cursor = Math.max(0, editText.getSelectionStart());
        // The search starts at the character before the cursor. For example, with "ab\ncd" and the
        // cursor at 4, the newline at 2 gives a line start of 3. With no newline, -1 + 1 gives 0.
        int lineStart = text.toString().lastIndexOf('\n', Math.max(0, cursor - 1));
        lineStart = cursor == 0 ? 0 : lineStart + 1;
        text.insert(lineStart, mark);
        // Shifting by the mark's length keeps the cursor on the same character it was on before
        // the mark was inserted.
        editText.setSelection(cursor + mark.length());
    }

    public interface OnAttachImageClickListener {
        void onClick();
    }

    public interface OnAttachmentClickListener {
        void onClick();
    }
}
