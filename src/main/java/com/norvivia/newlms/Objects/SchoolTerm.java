/*
 * Holds a term's id and label, with getName returning the label so terms can be handled as
 * NameCollector items.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.School.NameCollector;

/**
 * A term of the school year, as sent in the school settings ("terms": id, term).
 */
public class SchoolTerm implements NameCollector {
    String id = "";
    String term = "";

    public SchoolTerm(String id, String term) {
        setId(id);
        setTerm(term);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public String getName() {
        // Delegates to getTerm, so the two always give the same value.
        return getTerm();
    }
}
