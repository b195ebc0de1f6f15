/*
 * Carries one file path string, which the constructor sets and the getter returns; there is no
 * setter.
 */
package com.norvivia.newlms.Objects.Events;

public class EncodingComplete {

    String filepath = "";

    public EncodingComplete(String filepath) {
        this.filepath = filepath;
    }

    public String getFilepath() {
        return filepath;
    }
}
