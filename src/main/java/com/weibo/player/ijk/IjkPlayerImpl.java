/*
 * Wraps an IjkMediaPlayer behind the BasePlayer interface, tracking its lifecycle in the integer
 * state field and reporting transitions and native callbacks through notifyEvent with numeric
 * codes and pooled bundles. A caller goes through openVideo (state 0 to 1) and then prepareAsync
 * (to 2). The prepared listener moves the player to 3, applies any pending seek and calls start
 * when playIntent is PLAY, while the completion and error listeners move it to 7 and -2. Control
 * methods check state and isAvailable before touching the native player, so calls made too early
 * are ignored or only recorded as intent. After release or an error, reset must run before
 * openVideo will accept a new source.
 */
package com.weibo.player.ijk;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.util.HashMap;

import com.weibo.player.bundle.BundlePool;
import com.weibo.player.core.BasePlayer;
import com.weibo.player.source.MediaSource;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Ijk player implement
 */

public final class IjkPlayerImpl extends BasePlayer {

    static {
        // Runs once when the class loads, so the native libraries are in place before
        // createMediaPlayer constructs any IjkMediaPlayer.
        IjkMediaPlayer.loadLibrariesOnce(null);
    }

    /**
     * Native player, null until openVideo or reset first creates it; release leaves the released
     * instance here rather than clearing it.
     */
    IjkMediaPlayer mediaPlayer;
    /**
     * Last rotation reported through the info listener's extra value; nothing resets it between
     * sources.
     */
    int videoRotation;
    /**
     * Sample aspect ratio numerator and denominator, read back from the player on each size
     * change.
     */
    int videoSarNum;
    int videoSarDen;
    /**
     * Position applied by the prepared listener once the player reaches state 3; 0 means nothing
     * is pending, and the listener clears it to 0 after seeking.
     */
    long pendingSeekPosition;
    /**
     * 播放器状态：-2 错误，-1 已释放，0 空闲，1 已设置数据源，2 准备中，
     * 3 准备完成，4 播放中，5 暂停，6 停止，7 播放完成
     */
    volatile int state;
    /**
     * 记录 start、pause 的意图，prepare 完成后若意图为播放则自动开始播放
     */
    private int playIntent = PlayIntent.STOP;

    /**
     * Builds a fresh native player with a fixed option set; both reset and openVideo call it, and
     * openVideo attaches the data source only afterwards, so these options are in place before
     * preparing starts.
     */
    private static IjkMediaPlayer createMediaPlayer() {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        //使用软解码
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);

        //开启精确seek,seek没有视频专场出现，较平滑。
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

        //自动旋转
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);

        //不使用 OpenSL ES
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

        //开启丢弃重复的帧，出现丢帧画面不卡顿
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

        //prepare 完成后不自动播放
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        //画面输出格式 RV32
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);

        //超时设置
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);

        //1 for reconnect,重试
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

        //关闭 http range 支持检测
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        //跳过环路滤波
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        return ijkMediaPlayer;
    }

    /**
     * Creates no native player; openVideo or reset does that lazily.
     */
    public IjkPlayerImpl() {

    }

    @Override
    public final void start() throws IllegalStateException {
        // Ignored once released or errored, and before openVideo or reset has created a player.
        if(!isAvailable()){
            return;
        }
        // Intent is recorded even when the state can't start yet: called in state 1 or 2, nothing
        // plays now, but the prepared listener sees PLAY and calls start again once state is 3.
        playIntent = PlayIntent.PLAY;
        switch (state) {
            // Completed (7) is accepted too, so start after completion calls the native start
            // again and moves back to 4.
            case 3:
            case 4:
            case 5:
            case 7:
                mediaPlayer.start();
                state = 4;
                notifyEvent(8210, null); // 开始播放
                break;
            default:
                break;
        }
    }

    @Override
    public final void pause() throws IllegalStateException {
        if(!isAvailable()){
            return;
        }
        // PAUSE overrides an earlier PLAY, so pausing while preparing keeps the prepared listener
        // from auto-starting.
        playIntent = PlayIntent.PAUSE;
        switch (state) {
            // Prepared but not started (3) is left out: pause then only records the intent and
            // state stays 3; a completed player (7) is paused into 5.
            case 4:
            case 5:
            case 7:
                mediaPlayer.pause();
                state = 5;
                notifyEvent(8211, null); // 暂停
                break;
            default:
                break;
        }
    }

    @Override
    public final void prepareAsync() {
        if(!isAvailable()){
            return;
        }
        // Preparing always asks for playback afterwards; a pause before preparation ends cancels
        // that.
        playIntent = PlayIntent.PLAY;
        switch (state) {
            // Only a player with a source (1) or a stopped one (6) can prepare; repeating the call
            // while in 2 does nothing.
            case 1:
            case 6:
                // State goes to 2 before the native call, so a prepared callback that sets 3 is
                // not overwritten by a later assignment of 2.
                state = 2;
                mediaPlayer.prepareAsync();
                notifyEvent(8218, null); // 开始准备
                break;
            default:
                break;
        }
    }

    @Override
    public final long getCurrentPosition() {
        long position = 0;

        // Before preparation completes (states up to 2) the native position isn't queried and 0 is
        // returned; the same 0 comes back when no player exists.
        if (isAvailable()) {
            switch (state) {
                case -2:
                case -1:
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    position = mediaPlayer.getCurrentPosition();
                    break;
            }
        }

        return position;
    }

    @Override
    public final long getDuration() {
        long duration = 0;

        // Same gate as getCurrentPosition: 0 until the player is prepared (state 3 or later).
        if (isAvailable()) {
            switch (state) {
                case -2:
                case -1:
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    duration = mediaPlayer.getDuration();
                    break;
            }
        }
        return duration;
    }

    @Override
    public final void release() {
        // Setting state -1 first makes isAvailable false, so the state-checked controls stop
        // reaching the native player; the reference stays, so openVideo stays blocked until reset
        // supplies a new one.
        if (mediaPlayer != null) {
            playIntent = PlayIntent.STOP;
            state = -1;
            mediaPlayer.release();
            notifyEvent(8214, null); // 已释放
        }
    }

    @Override
    public final void setDisplay(SurfaceHolder sh) {
        // State isn't checked, so a display can be attached before or after openVideo; any
        // exception is printed and swallowed, and then no 8215 event is sent.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(sh);
                mediaPlayer.setScreenOnWhilePlaying(true);
                notifyEvent(8215, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setSurface(Surface surface) {
        // Same handling as setDisplay but with a raw Surface; a failure skips the 8216 event.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
                mediaPlayer.setScreenOnWhilePlaying(true);
                notifyEvent(8216, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void reset() {
        // Releases the native instance held so far and gives a fresh one in state 0, the only
        // state openVideo accepts; listeners are attached by openVideo, not here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = createMediaPlayer();
        state = 0;
    }

    @Override
    public final void setVolume(float l, float r) {
        // Volume is dropped, not stored, when called before a player exists or after release or
        // error.
        if (isAvailable()) {
            mediaPlayer.setVolume(l,r);
        }
    }

    @Override
    public final int getAudioSessionId() {
        // 0 when no native player exists yet.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public final int getBufferPercent() {
        // Last percentage from the buffering listener; reset and openVideo don't clear it, so a
        // new source reports the old value until its first update.
        return bufferPercent;
    }

    @Override
    public final boolean isPlaying() {
        // True only while started (4); prepared (3), paused (5) and completed (7) are not playing.
        return state == 4;
    }

    /**
     * States 0 through 7 count as available once a player exists; only released (-1) and error
     * (-2) are excluded.
     */
    final boolean isAvailable() {
        return mediaPlayer != null && state != -1 && state != -2;
    }

    @Override
    public final void openVideo(MediaSource mediaSource) {
        // A null source is ignored without any event.
        if (mediaSource != null) {
            try {
                // Lazy creation lets openVideo work without a prior reset: the int state defaults
                // to 0, so a first call proceeds.
                if (mediaPlayer == null) {
                    mediaPlayer = createMediaPlayer();
                }
                // Any state other than 0 returns silently, e.g. calling openVideo twice leaves the
                // first source in state 1, and after release (-1) or error (-2) reset is needed
                // first.
                if (state != 0) {
                    return;
                }

                // Listeners are attached on every accepted open, so a player fresh from reset gets
                // them before its source is set.
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

                String path = mediaSource.path;
                Uri uri = mediaSource.uri;
                HashMap<String, String> headers = mediaSource.headers;
                FileDescriptor descriptor = mediaSource.fileDescriptor;
                IMediaDataSource dataSource = mediaSource.mediaDataSource;
                // choose valid setDataSource when all set
                if (!TextUtils.isEmpty(path)) {
                    if (headers == null) {
                        mediaPlayer.setDataSource(path);
                    } else {
                        mediaPlayer.setDataSource(path, headers);
                    }
                } else if (uri != null) {
                    // A uri needs the context supplied to the base player; without it the open
                    // ends in the error state instead of throwing.
                    Context context = this.context;
                    if (context == null) {
                        state = -2;
                        Bundle bundle = BundlePool.obtain();
                        bundle.putString("video_error_msg", "You should attach a context before use set a uri data source!");
                        notifyEvent(8219, bundle);
                        return;
                    }
                    if (headers == null) {
                        mediaPlayer.setDataSource(context, uri);
                    } else {
                        mediaPlayer.setDataSource(context, uri, headers);
                    }
                } else if (descriptor != null) {
                    mediaPlayer.setDataSource(descriptor);
                } else if (dataSource != null) {
                    mediaPlayer.setDataSource(dataSource);
                } else {
                    // Reached when every source field is empty or null; same error path as a
                    // missing context, state -2 and 8219 with a message.
                    String message = "invalid data source";
                    state = -2;
                    Bundle bundle = BundlePool.obtain();
                    bundle.putString("video_error_msg", message);
                    notifyEvent(8219, bundle);
                    return;
                }
                // Set only after setDataSource returned, so a throwing call leaves the state set
                // by the catch below.
                state = 1;

                notifyEvent(8193, null); // 数据源已设置

            } catch (Exception e) {
                // Any exception from creating the player or setting the source ends in the error
                // state, with the exception text as the message.
                state = -2;
                Bundle bundle = BundlePool.obtain();
                bundle.putString("video_error_msg", e.toString());
                notifyEvent(8219, bundle);
            }
        }
    }

    /**
     * Values for playIntent: start and prepareAsync write PLAY, pause writes PAUSE, release writes
     * STOP, which is also the initial value.
     */
    public static final class PlayIntent {
        public static final int STOP = 1, PLAY = 2, PAUSE = 3;
        private static final int ALL_INTENTS[] = {STOP, PLAY, PAUSE};
        protected PlayIntent(){}
    }

    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public final void onPrepared(IMediaPlayer mp) {
            // State becomes 3 before the event, so listeners querying position or duration during
            // 8194 already see a prepared player.
            state = 3;
            // Dimensions are read from the prepared player, replacing values left from a previous
            // source, and sent with the event.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);
            notifyEvent(8194, bundle); // 准备完成

            // The switch keeps the position for states 1, 2 and 6 and seeks and clears it for 3 to
            // 7; since state was just set to 3, the seek branch is the one taken unless state
            // changed meanwhile.
            long seekTo = pendingSeekPosition;
            if (seekTo != 0 && isAvailable()) {
                switch (state) {
                    case 1:
                    case 2:
                    case 6:
                        pendingSeekPosition = seekTo;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        mediaPlayer.seekTo(seekTo);
                        pendingSeekPosition = 0;
                        break;
                    default:
                        break;
                }
            }
            // start runs only if no pause or release came after the last start or prepareAsync;
            // start then moves 3 to 4 and sends 8210.
            if(playIntent == PlayIntent.PLAY) { // process intent
                start();
            }
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public final void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Values are read back from the player rather than taken from the callback arguments,
            // and they refresh the fields the prepared listener set.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);
            bundle.putInt("video_sar_num", videoSarNum);
            bundle.putInt("video_sar_den", videoSarDen);
            notifyEvent(8195, bundle); // 视频尺寸变化
        }
    };

    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(IMediaPlayer mp) {
            // 7 still counts as available, so start and pause keep working after completion;
            // position and duration come from the native player at that moment.
            state = 7;
            Bundle bundle = BundlePool.obtain();
            bundle.putLong("video_cur_position", mp.getCurrentPosition());
            bundle.putLong("video_total_time", mp.getDuration());
            notifyEvent(8196, bundle); // 播放完成
        }
    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // -2 makes isAvailable false, so every state-checked control does nothing until reset;
            // returning true reports the error as handled.
            state = -2;
            Bundle bundle = BundlePool.obtain();
            bundle.putString("video_error_msg", "ijk player error[framework_err:" + framework_err + " impl_err:" + impl_err + "]");
            notifyEvent(8219, bundle); // 错误
            return true;
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Maps native info codes to player events; lagging and bandwidth reports, and any code
            // not listed, produce no event.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    notifyEvent(8197, null);
                    break;
                case 10009:
                    notifyEvent(8208, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    notifyEvent(8198, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    notifyEvent(8199, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    notifyEvent(8200, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    notifyEvent(8201, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    notifyEvent(8202, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    notifyEvent(8203, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    notifyEvent(8204, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    // Rotation arrives in extra, is kept in videoRotation and is sent as
                    // video_rotation.
                    videoRotation = extra;
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("video_rotation", videoRotation);
                    notifyEvent(8205, bundle);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    notifyEvent(8206, null);
                    break;
                case 10003:
                    notifyEvent(8207, null);
                    break;
                default:
                    break;
            }
            // Always true, for forwarded and ignored codes alike.
            return true;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener =  new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public final void onSeekComplete(IMediaPlayer iMediaPlayer) {
            // Forwards the completion only; pendingSeekPosition is not touched here.
            notifyEvent(8209, null); // seek 完成
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public final void onBufferingUpdate(IMediaPlayer mp, int cache_percent) {
            // Only stored and no event is sent, so callers poll getBufferPercent.
            bufferPercent = cache_percent;
        }
    };

    /**
     * Set by the prepared and size-change listeners and sent with their events.
     */
    private int videoWidth;
    private int videoHeight;
    private final String tag = "IjkPlayer";

    private int bufferPercent;
}
