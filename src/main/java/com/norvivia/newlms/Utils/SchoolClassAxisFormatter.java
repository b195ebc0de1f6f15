/*
 * Turns a chart axis value into a school class's short name, falling back to the number text when
 * the lookup fails.
 */
package com.norvivia.newlms.Utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.norvivia.newlms.Objects.School;

public class SchoolClassAxisFormatter implements IAxisValueFormatter {
    School school;
    public SchoolClassAxisFormatter(School school) {
        this.school = school;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String text;
        text = String.valueOf(value);
        // Float text such as "3.0" is split at the dot and its first piece is used as the class
        // key; if findClass or the short-name call throws, that piece is shown instead.
        if(text.contains(".")){
            text = Application.split(text, ".")[0];
        }
        try {
            text = school.findClass(text).getSchoolclassInShort();
        }catch (Exception ex){
        }

        return text;
    }

}
