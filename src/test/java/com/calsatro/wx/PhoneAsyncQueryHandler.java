/*
 * Robolectric shadow for AsyncQueryHandler: the query runs at once on the calling thread, and only
 * its completion is deferred. onQueryComplete is posted to the looper of the real handler, so it
 * runs after startQuery has returned and the caller has finished its own bookkeeping, and only
 * when that looper is next run.
 */
package com.calsatro.wx;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * AsyncQueryHandler as on a phone: the answer comes later, on the handler's own thread.
 * Robolectric's answers inside startQuery, before a subclass (MediaQueryHandler) has counted the
 * query it started.
 */
@Implements(AsyncQueryHandler.class)
public class PhoneAsyncQueryHandler {
    @RealObject
    private AsyncQueryHandler realHandler;
    /**
     * The resolver the real handler was built with, kept for startQuery.
     */
    private ContentResolver resolver;

    @Implementation
    protected void __constructor__(ContentResolver contentResolver) {
        resolver = contentResolver;
    }

    @Implementation
    protected void startQuery(final int token, final Object cookie, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String orderBy) {
        Cursor answer;
        // A query that throws is reported as a null cursor instead of escaping from startQuery.
        try {
            answer = resolver.query(uri, projection, selection, selectionArgs, orderBy);
        } catch (Exception e) {
            answer = null;
        }
        final Cursor cursor = answer;
        // onQueryComplete is protected, so it is called by reflection; the cursor is copied into a
        // final local so the lambda can capture it.
        new Handler(realHandler.getLooper()).post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, realHandler,
                "onQueryComplete", ClassParameter.from(int.class, token), ClassParameter.from(Object.class, cookie),
                ClassParameter.from(Cursor.class, cursor)));
    }

    /**
     * Does nothing, so a completion that is already posted still arrives after a cancel.
     */
    @Implementation
    protected void cancelOperation(int token) {
    }
}
