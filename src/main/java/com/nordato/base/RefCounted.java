/*
 * Declares paired retain and release calls; implementers decide what each does.
 */
package com.nordato.base;

public interface RefCounted {
    void retain();

    void release();
}
