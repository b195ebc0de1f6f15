// Stand-in for the AutoLinkTextView library's AutoLinkMode: the kinds of link found in a text.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_HASHTAG, MODE_MENTION, MODE_URL, MODE_EMAIL
}
