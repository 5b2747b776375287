/*
 * Serves an asset to the media player by loading the whole file into a byte array and copying
 * ranges out of it on request. getSize must run before readAt, because getSize is what fills the
 * array. close releases the descriptor and drops the bytes.
 */
package com.weibo.sinaweather.util;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

import okio.Okio;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public final class AssetMediaDataSource implements IMediaDataSource {
    byte[] data;
    AssetFileDescriptor fd;
    long position;

    public AssetMediaDataSource(AssetFileDescriptor fd) {
        this.fd = fd;
    }

    @Override
    public final void close() throws IOException {
        AssetFileDescriptor assetFileDescriptor = this.fd;
        if (assetFileDescriptor != null) {
            assetFileDescriptor.close();
        }
        this.fd = null;
        this.data = null;
    }

    // Reads the whole asset into memory on first call.
    @Override
    public final long getSize() throws IOException {
        // The reported size is the descriptor's length, taken before the bytes are loaded.
        long length = this.fd.getLength();
        if (this.data == null) {
            this.data = Okio.buffer(Okio.source(this.fd.createInputStream())).readByteArray();
        }
        return length;
    }

    @Override
    public final int readAt(long offset, byte[] buffer, int bufferOffset, int size) throws IOException {
        // Returns -1 to signal end of data when the offset is at or past the last byte.
        if (offset >= this.data.length) {
            return -1;
        }
        // A read that reaches the end is cut to the bytes left, then capped at the buffer's
        // length. With 100 bytes, offset 90 and size 20, 10 bytes are copied.
        if (offset + size >= this.data.length) {
            size = (int) (this.data.length - offset);
            if (size > buffer.length) {
                size = buffer.length;
            }
        }
        System.arraycopy(this.data, (int) offset, buffer, bufferOffset, size);
        this.position = offset;
        return size;
    }
}
