package com.norvivia.newlms.Utils;

/**
 * The tag of a comment row view (CommentAdapter); it marks a row as already inflated. The row's
 * views are bound afresh by CommentViewGenerator on every bind, so it holds none of them.
 */
public class JCViewHolder {
}
