/*
 * An action that takes no argument and returns nothing.
 */
package com.norvivia.newlms.Utils;

/**
 * An action with no argument.
 */
@FunctionalInterface
public interface Callback {
    void execute();
}
