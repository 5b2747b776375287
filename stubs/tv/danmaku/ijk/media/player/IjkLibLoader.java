/*
 * Stand-in for tv.danmaku.ijk.media.player.IjkLibLoader of ijkplayer 0.8.8 (not served by the
 * registries here): the loader type that IjkMediaPlayer.loadLibrariesOnce takes.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
