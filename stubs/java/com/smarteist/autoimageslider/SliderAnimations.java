// Stand-in for the autoimageslider library's SliderAnimations: how one page gives way to the next.
package com.smarteist.autoimageslider;

/**
 * The library offers many more page transforms; this stub keeps only SIMPLETRANSFORMATION.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
