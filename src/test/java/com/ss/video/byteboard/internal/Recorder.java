/*
 * Test helper: an OnResult that keeps what it was given.
 */
package com.ss.video.byteboard.internal;

import com.ss.video.byteboard.OnResult;

class Recorder<T> implements OnResult<T> {
    T value;
    String error;
    int calls;

    @Override
    public void onSuccess(T result) {
        value = result;
        calls++;
    }

    @Override
    public void onError(String message) {
        error = message;
        calls++;
    }
}
