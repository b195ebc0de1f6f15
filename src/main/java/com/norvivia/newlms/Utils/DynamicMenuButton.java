/*
 * An immutable menu entry: a title, an icon resource (0 for none) and a Runnable. Other action
 * types are accepted by wrapping them into that Runnable, so callers of getAction always run one
 * form.
 */
package com.norvivia.newlms.Utils;

/**
 * A menu entry (bottom sheet, option list): a title, an optional icon and the action run when the
 * entry is picked.
 */
public class DynamicMenuButton {
    private final String title;
    private final int icon;
    private final Runnable action;

    public DynamicMenuButton(String title, Runnable action) {
        // 0 marks an entry with no icon.
        this(title, 0, action);
    }

    public DynamicMenuButton(String title, int icon, Runnable action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    /**
     * For an action held as a Callback. Declared with varargs so that a lambda still resolves to
     * the Runnable form without ambiguity; only the first callback is used.
     */
    public DynamicMenuButton(String title, Callback... callback) {
        // The array is captured and read only when the action runs. Passing no callbacks therefore
        // fails with ArrayIndexOutOfBoundsException at that moment.
        this(title, 0, () -> callback[0].execute());
    }

    /**
     * For an action held as an OnDynamicMenuClickListener; varargs for the same reason as above.
     */
    public DynamicMenuButton(String title, OnDynamicMenuClickListener... listener) {
        // As above, only listener[0] is called, and an empty argument list fails when the action
        // runs.
        this(title, 0, () -> listener[0].onItemClicked());
    }

    public String getTitle() {
        return title;
    }

    /**
     * The drawable shown beside the title, or 0 for none.
     */
    public int getIcon() {
        return icon;
    }

    public Runnable getAction() {
        return action;
    }
}
