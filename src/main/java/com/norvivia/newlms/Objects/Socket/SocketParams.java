/*
 * Immutable holder for one key and one value; both fields are final, set only by the constructor,
 * and are not checked for null.
 */
package com.norvivia.newlms.Objects.Socket;

/**
 * One key/value pair of a socket message or of a post's extra request parameters.
 */
public class SocketParams {
    final String key;
    final String value;

    public SocketParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
