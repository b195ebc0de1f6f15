/*
 * Holds an integer x/y pair and converts a board square number from 1 to 100 into a pixel offset
 * inside a parent view. getCoordinateFromPoint splits the parent into 10 columns, picks the row
 * from the square's tens band, and picks the column with a serpentine rule so neighbouring rows
 * run in opposite directions. It then applies fixed adjustments to x and y and returns a new
 * Coordinate.
 */
package com.norvivia.newlms.Game;

import android.view.View;

public class Coordinate {

    private int xAxis = 0;
    private int yAxis = 0;

    public Coordinate()
    {

    }

    public Coordinate(int xAxis, int yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public int getxAxis() {
        return xAxis;
    }

    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
    }

    public static Coordinate getCoordinateFromPoint(View parent, int point)
    {
        int x, y;
        int H = 0, W = 0;
        int pw = parent.getWidth();
        int ph = parent.getHeight();
        int grids = 10;

        // Height is divided by 9, not 10, so the bottom row's H of 9*dh is roughly the full parent
        // height before the scaling below; with a 1000x900 parent, dw = 100 and dh = 100.
        int dw = pw/grids;
        int dh = ph/(grids-1);

        int cn = 0;

        // Rows run from the top (91-100) down to the bottom (1-10) and alternate direction
        if(point > 90 && point <= 100)
        {
            // Rows with an even cn (0, 2, 4, 6, 8) run right to left: here square 100 lands in
            // column 0 and square 91 in column 9.
            W = (100-point)*dw;
            H = dh*cn;
        }
        if(point > 80 && point <= 90)
        {
            cn = 1;
            // Rows with an odd cn run left to right: (point - 80)*dw - dw places square 81 in
            // column 0 and square 90 in column 9.
            W = (point - 80)*dw - dw;
            H = dh*cn;
        }
        if(point > 70 && point <= 80)
        {
            cn = 2;
            W = (80-point)*dw;
            H = dh*cn;
        }

        if(point > 60 && point <= 70)
        {
            cn = 3;
            W = (point - 60)*dw - dw;
            H = dh*cn;
        }

        if(point > 50 && point <= 60)
        {
            cn = 4;
            W = (60-point)*dw;
            H = dh*cn;
        }

        if(point > 40 && point <= 50)
        {
            cn = 5;
            W = (point - 40)*dw - dw;
            H = dh*cn;
        }

        if(point > 30 && point <= 40)
        {
            cn = 6;
            W = (40-point)*dw;
            H = dh*cn;
        }

        if(point > 20 && point <= 30)
        {
            cn = 7;
            W = (point - 20)*dw - dw;
            H = dh*cn;
        }

        if(point > 10 && point <= 20)
        {
            cn = 8;
            W = (20-point)*dw;
            H = dh*cn;
        }

        if(point > 0 && point <= 10)
        {
            cn = 9;
            W = (point - 0)*dw - dw;
            H = dh*cn;
        }

        // Squares outside 1 to 100 match no branch, which leaves W = H = 0 and gives (-14, 0).
        // Example with dw = dh = 100: square 23 is in row 7, so W = 200 and H = 700, giving x =
        // 186.
        x = W - 0;
        x = x - 14;
        y = H;
        // The cast truncates the scaled value, so 700 * 87.61 / 100 = 613.27 becomes 613.
        y = (int) ((y*87.61)/100.0);
        return new Coordinate(x, y);
    }

}
