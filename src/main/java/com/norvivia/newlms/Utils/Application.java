package com.norvivia.newlms.Utils;

import com.norvivia.newlms.Global;

/**
 * The app's Application under the name the Utils-side code uses: every member (getInstance, readrec/saverec,
 * getIntegerValue, split, formatDate, ...) is Global's. The manifest names Global itself.
 */
public abstract class Application extends Global {
}
