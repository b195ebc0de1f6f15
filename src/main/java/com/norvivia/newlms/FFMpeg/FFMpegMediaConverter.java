/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.norvivia.newlms.FFMpeg;

public class FFMpegMediaConverter {
}
