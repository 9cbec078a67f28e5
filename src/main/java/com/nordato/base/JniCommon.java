/*
 * Static native calls that add or release references by long handle and allocate or free
 * ByteBuffers.
 */
package com.nordato.base;

import java.nio.ByteBuffer;

public class JniCommon {
    public static native void nativeAddRef(long ref);

    public static native void nativeReleaseRef(long ref);

    public static native ByteBuffer nativeAllocateByteBuffer(int size);

    public static native void nativeFreeByteBuffer(ByteBuffer buffer);
}
