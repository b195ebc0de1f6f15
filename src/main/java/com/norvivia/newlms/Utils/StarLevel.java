/*
 * A fixed record of three values: the constructor sets them once and they are only read
 * afterwards, since the class has no setters.
 */
package com.norvivia.newlms.Utils;

/**
 * One growth level a user can reach: its id (the level number as text), its name and the drawable
 * of its star.
 */
public class StarLevel {
    private String id;
    private String name;
    private int image;

    public StarLevel(String id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
