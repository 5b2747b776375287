/*
 * Fetches two kinds of remote resource, a background overlay and fonts, downloads the files they
 * point to, and publishes the results on the main thread through LiveData. Each load sends an API
 * request on the io scheduler. The response is then mapped to a local file by a blocking download
 * inside the same background stream, and the stream switches to the main thread before the value
 * is set. Each LiveData field is created only when its first result arrives. The instance is a
 * lazily created singleton whose two API clients are built once in the constructor.
 */
package com.weibo.sinaweather.data.location;

import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;
import android.text.TextUtils;

import com.weibo.sinaweather.net.api.BackgroundApi;
import com.weibo.sinaweather.net.api.FontApi;
import com.weibo.sinaweather.data.entity.BackgroundEntity;
import com.weibo.sinaweather.data.entity.FontEntity;
import com.weibo.sinaweather.data.model2.MapOverlay;
import com.weibo.sinaweather.data.model2.Tag;
import com.weibo.sinaweather.service.download.DownloadCall;
import com.weibo.sinaweather.service.download.DownloadUtils;
import com.weibo.sinaweather.service.download.Downloader;
import com.weibo.sinaweather.service.download.TaskPolicy;
import com.weibo.sinaweather.service.net.ApiServiceFactory;
import com.weibo.sinaweather.util.FileStorage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;

/**
 * 需要异步加载好的资源
 * 1. 字体
 * 2. 背景
 *
 */
public class ResourceRepository {
    private BackgroundApi backgroundApi;
    private FontApi fontApi;

    public MutableLiveData<MapOverlay> backgroundData;
    public MutableLiveData<Tag> fontData;

    private static ResourceRepository instance;

    public static ResourceRepository getInstance() {
        if (instance == null) {
            synchronized (ResourceRepository.class) {
                if (instance == null) {
                    instance = new ResourceRepository();
                }

            }
        }

        return instance;
    }

    private ResourceRepository() {
        // Both clients parse JSON responses with Gson and share the same base address.
        backgroundApi = ApiServiceFactory.create("https://weather-api.example/", GsonConverterFactory.create(), BackgroundApi.class);
        fontApi = ApiServiceFactory.create("https://weather-api.example/", GsonConverterFactory.create(), FontApi.class);
    }

    public final void loadBackgrounds() {
        // subscribeOn runs the request and the map step, including the file download, on an io
        // thread; observeOn delivers onNext on the main thread, where setValue must be called.
        backgroundApi.getBackground()
                .subscribeOn(Schedulers.io())
                .map(ResourceRepository::toBackgroundData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MapOverlay>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MapOverlay mapOverlay) {
                        // Created here on the main thread, so the field stays null until the first
                        // background is delivered.
                        if (backgroundData == null) {
                            backgroundData = new MutableLiveData<>();
                        }

                        backgroundData.setValue(mapOverlay);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies display fields from the API entity and downloads its image; returns null when the
     * entity is null or no file exists after the download.
     */
    private static MapOverlay toBackgroundData(BackgroundEntity be) throws Exception {
        if (be != null) {
            MapOverlay mo = new MapOverlay();
            mo.type = be.getType();
            mo.linkUrl = be.getLinkUrl();
            mo.positions = be.getPx();
            mo.py = be.getPy();
            mo.padding = be.getPadding();
            mo.content = be.getContent();
            mo.reference = be.getReference();
            mo.fontType = be.getFontType();
            mo.contentFontSize = be.getContentFontSize();
            mo.referenceFontSize = be.getReferenceFontSize();
            mo.visible = true;

            // The file name comes from the URL, so the same URL always maps to the same file;
            // TaskPolicy.EXISTS_ABORT governs what happens when that file is already present.
            File file = Downloader.getInstance().newCall(be.getUrl())
                    .setFileName(DownloadUtils.sanitizeFileName(be.getUrl()))
                    .setPolicy(TaskPolicy.EXISTS_ABORT).execute();

            if (FileStorage.fileExists(file)) {
                mo.imageUri = Uri.fromFile(file);
                return mo;
            }

        }

        return null;
    }

    public final void loadFont(final String tag) {
        // A null or empty tag returns before any request, because the tag names both the request
        // and the saved font file.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        fontApi.getFont(tag)
                .subscribeOn(Schedulers.io())
                .map(entity -> downloadFont(tag, entity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        if (fontData == null) {
                            fontData = new MutableLiveData<>();
                        }

                        // Each delivered font is published as the requested tag paired with the
                        // local file path.
                        fontData.setValue(new Tag(tag, file.getPath()));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Saves into the fonts directory under the tag as file name; returns null if the entity or its
     * URL is missing, or if the directory cannot be obtained.
     */
    private static File downloadFont(String tag, FontEntity fe) throws Exception {
        if (fe != null && !TextUtils.isEmpty(fe.getUrl())) {
            File dir = FileStorage.getOrCreateDir("fonts");
            if (dir == null) {
                return null;
            }

            // Kept in a variable because the directory is set through the call's builder field
            // rather than a chained setter, and that must happen before execute.
            DownloadCall call = Downloader.getInstance().newCall(fe.getUrl());
            // 保存到字体目录
            call.builder.directory = dir.getPath();
            return call
                    .setFileName(tag)
                    .setPolicy(TaskPolicy.EXISTS_ABORT)
                    .execute();
        }

        return null;
    }
}
