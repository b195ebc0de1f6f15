package com.norvivia.newlms.Utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class OptionFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        String option = String.valueOf(value);
        if(option.contains(".")){
            // Only the first piece is kept; String.valueOf of a float always contains a dot or
            // exponent form.
            option = Application.split(option, ".")[0];
        }
        try {
            if(option.equals("1"))
                option = "Option A";

            if(option.equals("2"))
                option = "Option B";

            if(option.equals("3"))
                option = "Option C";

            if(option.equals("4"))
                option = "Option D";

            if(option.equals("5"))
                option = "Option E";
        }catch (Exception e){
        }
        return option;
    }
}
