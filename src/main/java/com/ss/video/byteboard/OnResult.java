/*
 * Carries the outcome of an asynchronous SDK call: a value on success, an error text otherwise.
 */
package com.ss.video.byteboard;

public interface OnResult<T> {
    void onSuccess(T result);

    void onError(String message);
}
