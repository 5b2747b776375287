/*
 * Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer 0.8.8 (its native player is
 * not served by the registries here): a plain player without decoding. prepareAsync reads the
 * source's MP4 header (duration from mvhd, picture size from the first video tkhd) and reports
 * prepared, the video size and a full buffer through the listeners; start runs a playback clock and
 * reports rendering start, then completion when the clock reaches the duration. A source it cannot
 * read or parse is reported through the error listener. Callbacks arrive on the looper of the thread
 * that created the player (the main looper when that thread has none).
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Nothing is decoded, drawn or played aloud, unlike the native ijkplayer. The surface, volumes,
 * audio stream type and most options are only stored. The position comes from an uptime clock that
 * start sets running, and completion is a delayed post on the handler.
 */
public final class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    private final Handler handler;
    private final Map<Integer, Map<String, Long>> options = new HashMap<>();

    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    // the source, one of these
    private String path;
    private Map<String, String> headers;
    private Context context;
    private Uri uri;
    private FileDescriptor fileDescriptor;
    private IMediaDataSource mediaDataSource;

    private boolean prepared;
    private boolean released;
    private boolean playing;
    private boolean renderingStarted;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long position;
    private long playStartTime;

    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private boolean screenOnWhilePlaying;
    private int audioStreamType;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        // There is no native library behind this player, so there is nothing to load.
    }

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Only the player option start-on-prepared is ever read back, with 1 when unset. Every other
     * option is kept without effect, whereas the native player hands its options on to its format,
     * codec and player layers.
     */
    public void setOption(int category, String name, long value) {
        Map<String, Long> map = options.get(category);
        if (map == null) {
            map = new HashMap<>();
            options.put(category, map);
        }
        map.put(name, value);
    }

    private long getOption(int category, String name, long defaultValue) {
        Map<String, Long> map = options.get(category);
        Long value = map != null ? map.get(name) : null;
        return value != null ? value : defaultValue;
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    private void clearSource() {
        path = null;
        headers = null;
        context = null;
        uri = null;
        fileDescriptor = null;
        mediaDataSource = null;
    }

    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) {
        clearSource();
        this.path = path;
        this.headers = headers;
    }

    public void setDataSource(Context context, Uri uri) {
        setDataSource(context, uri, null);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        clearSource();
        this.context = context;
        this.uri = uri;
        this.headers = headers;
    }

    public void setDataSource(FileDescriptor fd) {
        clearSource();
        this.fileDescriptor = fd;
    }

    public void setDataSource(IMediaDataSource mediaDataSource) {
        clearSource();
        this.mediaDataSource = mediaDataSource;
    }

    public void prepareAsync() {
        if (released) {
            throw new IllegalStateException("player released");
        }
        final int error;
        int extra = 0;
        Mp4Header header = null;
        try {
            // The whole source is fetched and parsed here, on the caller's thread, before
            // prepareAsync returns. Only the callbacks are posted. The native player prepares on
            // its own thread and returns at once.
            header = Mp4Header.parse(readSource());
        } catch (IOException e) {
            extra = MEDIA_ERROR_IO;
        }
        if (header == null) {
            error = MEDIA_ERROR_UNKNOWN;
            if (extra == 0) {
                extra = MEDIA_ERROR_UNSUPPORTED;
            }
        } else {
            error = 0;
            duration = header.durationMs;
            videoWidth = header.width;
            videoHeight = header.height;
        }
        final int errorExtra = extra;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (error != 0) {
                    if (onErrorListener == null || !onErrorListener.onError(IjkMediaPlayer.this, error, errorExtra)) {
                        if (onCompletionListener != null) {
                            onCompletionListener.onCompletion(IjkMediaPlayer.this);
                        }
                    }
                    return;
                }
                prepared = true;
                position = 0;
                if (onBufferingUpdateListener != null) {
                    // The whole source has been read, so the buffer is full.
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onVideoSizeChangedListener != null && videoWidth > 0 && videoHeight > 0) {
                    // The sample aspect ratio is always reported as 1:1 here, where the native
                    // player passes the stream's own ratio.
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                }
                if (getOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1) != 0 && !playing) {
                    start();
                }
            }
        });
    }

    /**
     * The source's bytes: a data source is read through readAt, the others as a stream.
     */
    private byte[] readSource() throws IOException {
        if (mediaDataSource != null) {
            long size = mediaDataSource.getSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long offset = 0;
            while (size < 0 || offset < size) {
                int read = mediaDataSource.readAt(offset, buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
                offset += read;
            }
            return out.toByteArray();
        }
        InputStream in;
        if (fileDescriptor != null) {
            in = new FileInputStream(fileDescriptor);
        } else if (uri != null) {
            if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(new File(uri.getPath()));
            } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                in = openUrl(uri.toString());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
        } else if (path != null) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                in = openUrl(path);
            } else if (path.startsWith("file://")) {
                in = new FileInputStream(new File(Uri.parse(path).getPath()));
            } else {
                in = new FileInputStream(new File(path));
            }
        } else {
            throw new IOException("no data source");
        }
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            if (fileDescriptor == null) {
                in.close();
            }
        }
    }

    private InputStream openUrl(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection.getInputStream();
    }

    /**
     * Playback here is only a clock, so it never stalls or rebuffers the way a decoded network
     * stream can in the native player.
     */
    public void start() {
        if (!prepared || released || playing) {
            return;
        }
        if (position >= duration) {
            // Starting again after the end plays from the beginning.
            position = 0;
        }
        playing = true;
        playStartTime = SystemClock.uptimeMillis() - position;
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - position);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void seekTo(long msec) {
        if (!prepared || released) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        if (playing) {
            playStartTime = SystemClock.uptimeMillis() - position;
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (playing) {
            return Math.min(SystemClock.uptimeMillis() - playStartTime, duration);
        }
        return position;
    }

    @Override
    public long getDuration() {
        return prepared ? duration : 0;
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onVideoSizeChangedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onSeekCompleteListener = null;
        onBufferingUpdateListener = null;
        surface = null;
        surfaceHolder = null;
    }

    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
        surface = sh != null ? sh.getSurface() : null;
    }

    /**
     * The surface is only kept for later; no frame is ever rendered to it, unlike the native
     * player.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        surfaceHolder = null;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOn);
        }
    }

    /**
     * The volumes are stored but never applied, because this stub opens no audio output, unlike
     * the native player, which sets its output volume.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public int getAudioSessionId() {
        // No audio output is opened, so there is no session.
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoSarNum() {
        // Always 1, like getVideoSarDen, where the native player reports the stream's own sample
        // aspect ratio.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /**
     * What the player needs from an ISO/MP4 file: the movie duration and the picture size.
     */
    private static final class Mp4Header {
        long durationMs;
        int width;
        int height;

        /**
         * Returns null when the bytes hold no moov box with a movie header.
         */
        static Mp4Header parse(byte[] data) {
            Mp4Header header = new Mp4Header();
            boolean[] found = new boolean[1];
            walk(data, 0, data.length, header, found);
            return found[0] ? header : null;
        }

        private static void walk(byte[] data, int start, int end, Mp4Header header, boolean[] found) {
            int offset = start;
            while (offset + 8 <= end) {
                long size = readUInt32(data, offset);
                String type = new String(data, offset + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                int headerSize = 8;
                if (size == 1) {
                    if (offset + 16 > end) {
                        return;
                    }
                    size = (readUInt32(data, offset + 8) << 32) | readUInt32(data, offset + 12);
                    headerSize = 16;
                } else if (size == 0) {
                    size = end - offset;
                }
                if (size < headerSize || offset + size > end) {
                    return;
                }
                int body = offset + headerSize;
                int boxEnd = (int) (offset + size);
                if (type.equals("moov") || type.equals("trak")) {
                    walk(data, body, boxEnd, header, found);
                } else if (type.equals("mvhd") && body + 4 <= boxEnd) {
                    int version = data[body] & 0xff;
                    long timescale;
                    long duration;
                    if (version == 1 && body + 32 <= boxEnd) {
                        timescale = readUInt32(data, body + 20);
                        duration = (readUInt32(data, body + 24) << 32) | readUInt32(data, body + 28);
                    } else if (body + 20 <= boxEnd) {
                        timescale = readUInt32(data, body + 12);
                        duration = readUInt32(data, body + 16);
                    } else {
                        return;
                    }
                    if (timescale > 0 && duration > 0) {
                        header.durationMs = duration * 1000 / timescale;
                        found[0] = true;
                    }
                } else if (type.equals("tkhd") && header.width == 0 && body + 4 <= boxEnd) {
                    int version = data[body] & 0xff;
                    // width and height (16.16 fixed point) close the box after the matrix
                    int sizeOffset = body + (version == 1 ? 88 : 76);
                    if (sizeOffset + 8 <= boxEnd) {
                        int width = (int) (readUInt32(data, sizeOffset) >> 16);
                        int height = (int) (readUInt32(data, sizeOffset + 4) >> 16);
                        if (width > 0 && height > 0) {
                            header.width = width;
                            header.height = height;
                        }
                    }
                }
                offset = boxEnd;
            }
        }

        private static long readUInt32(byte[] data, int offset) {
            return ((data[offset] & 0xffL) << 24) | ((data[offset + 1] & 0xffL) << 16)
                    | ((data[offset + 2] & 0xffL) << 8) | (data[offset + 3] & 0xffL);
        }
    }
}
