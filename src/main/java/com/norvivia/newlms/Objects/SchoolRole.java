/*
 * Wraps a school role code, one of the string constants "1" to "6", together with an id and a
 * selection flag.
 */
package com.norvivia.newlms.Objects;

public class SchoolRole {
    public static final String EDITOR="1";
    public static final String TEACHER="2";
    public static final String ACCOUNTANT="3";
    public static final String PRINCIPAL="4";
    public static final String PROPRIETOR="5";
    public static final String ADMIN="6";
    String role="";
    String id="";
    boolean isChecked=false;

    /**
     * Each matching check stores the same value that the final call stores again. So the role
     * always ends up equal to name, even for codes outside the constants, and the id stays empty.
     */
    public SchoolRole(String name){
        if(name.equals(EDITOR))setRole(EDITOR);
        if(name.equals(TEACHER))setRole(TEACHER);
        if(name.equals(ACCOUNTANT))setRole(ACCOUNTANT);
        if(name.equals(PRINCIPAL))setRole(PRINCIPAL);
        if(name.equals(PROPRIETOR))setRole(PROPRIETOR);
        if(name.equals(ADMIN))setRole(ADMIN);

        setRole(name);
    }
    public SchoolRole(String id, String role) {
        setRole(role);
        setId(id);
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
