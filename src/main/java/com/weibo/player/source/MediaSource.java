package com.weibo.player.source;

import android.net.Uri;

import java.io.FileDescriptor;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * What a player opens: a path (with optional request headers), a uri, a file descriptor or a media
 * data source. When several are set the player takes the first in that order.
 */
public class MediaSource {

    public String path;

    public Uri uri;

    public HashMap<String, String> headers;

    public FileDescriptor fileDescriptor;

    public IMediaDataSource mediaDataSource;
}
