/*
 * Callback receiving the chosen subject, grade, term, week and assessment name and date, or notice
 * that nothing was chosen.
 */
package com.norvivia.newlms.Objects;

public interface SchoolSettingSelectionListener {
    void onSelected(
            String subject,
            String grade,
            String term,
            String week,
            String asstName,
            String asstDate);
    void onNothingSelected();
}
