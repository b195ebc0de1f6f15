/*
 * Holds a hostel's id and name. getName serves both as the plain getter and as the NameCollector
 * implementation.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.School.NameCollector;

/**
 * A hostel of the school, as sent in the school settings ("hostels": id, hostel).
 */
public class SchoolHostel implements NameCollector {
    String id = "";
    String name = "";

    /**
     * Values are stored as given, so a null argument replaces the empty default.
     */
    public SchoolHostel(String id, String name) {
        setId(id);
        setName(name);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
