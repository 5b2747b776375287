/*
 * Stand-in for tv.danmaku.ijk.media.player.misc.IMediaDataSource of ijkplayer 0.8.8 (not served by
 * the registries here): a random-access source of media bytes that the app hands to the player.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {

    /**
     * Reads up to size bytes at position into buffer from offset; returns the count read, or -1
     * at the end.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
