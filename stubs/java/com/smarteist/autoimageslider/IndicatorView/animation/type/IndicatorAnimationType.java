// Stand-in for the autoimageslider library's IndicatorAnimationType: how the page dots move between pages.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/**
 * The library offers many more indicator animations; this stub keeps only DROP.
 */
public enum IndicatorAnimationType {
    DROP
}
