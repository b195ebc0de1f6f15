package com.norvivia.newlms.Utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of the app's Glide API (see GlideRequests, which wraps other
 * RequestOptions in one of these before setting them).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
