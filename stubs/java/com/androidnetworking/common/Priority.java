/*
 * Stand-in for Fast Android Networking's request priority (com.androidnetworking.common.Priority). Only the value
 * the app uses; the stand-in runs every request as it comes.
 */
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
