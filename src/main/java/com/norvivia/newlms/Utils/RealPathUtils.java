/*
 * Asks the content resolver for a single column, the size, and returns 0 whenever that answer is
 * missing or the query fails.
 */
package com.norvivia.newlms.Utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Facts about content that is reached through a content resolver rather than a file path.
 */
public class RealPathUtils {

    /** The size in bytes that the content's provider reports, or 0 when it reports none. */
    public static long querySize(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // Only the size column is requested, so it is column 0; a null cursor, no row or a
            // null cell all fall through to 0.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } catch (Exception e) {
            // no provider answers for this uri
        }
        return 0;
    }
}
