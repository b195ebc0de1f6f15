/*
 * Holds four shared string constants: save, update, false and true.
 */
package com.norvivia.newlms.Timeline.InputManager;

public class DraftPost {

    public static final String SAVE = "save";
    public static final String UPDATE = "update";
    public static final String FALSE = "false";
    public static final String TRUE = "true";

}
