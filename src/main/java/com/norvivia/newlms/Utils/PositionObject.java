/*
 * One drawing instruction held as four text values with plain getters and setters. Nothing is
 * parsed or checked, so a caller that replays the drawing must turn time and coordinates into
 * numbers itself, and a value never set stays null.
 */
package com.norvivia.newlms.Utils;

/**
 * One recorded drawing instruction of a smart lesson: when it happens (time), where (xAxis,
 * yAxis) and what the pen does (event), as stored in the "instructions" table.
 */
public class PositionObject {
    private String time;
    private String xAxis;
    private String yAxis;
    private String event;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getxAxis() {
        return xAxis;
    }

    public void setxAxis(String xAxis) {
        this.xAxis = xAxis;
    }

    public String getyAxis() {
        return yAxis;
    }

    public void setyAxis(String yAxis) {
        this.yAxis = yAxis;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
