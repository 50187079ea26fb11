/*
 * Turns one asynchronous SDK callback into a blocking result for tests: set stores the value and
 * the error, and get or error pump the main looper through TestBackend.waitFor until set has run.
 */
package com.telnonix.mobile.android;

import com.parse.ParseException;

/** Holds the result of one SDK callback (pass {@code await::set}); get() waits for it on the main looper. */
public final class Await<T> {

    private volatile boolean done;
    private T value;
    private ParseException error;

    public void set(T value, ParseException error) {
        this.value = value;
        this.error = error;
        // done is written last, and because it is volatile it publishes value and error to
        // whichever thread sees it as true.
        done = true;
    }

    /** The result; throws the error the callback got. */
    public T get() throws ParseException {
        TestBackend.waitFor(() -> done);
        if (error != null) {
            throw error;
        }
        return value;
    }

    /** The error the callback got (null when none). */
    public ParseException error() {
        TestBackend.waitFor(() -> done);
        return error;
    }
}
