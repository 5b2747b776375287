/*
 * Starts the app with a stored city, lets the main page's refresh run, then fetches the background
 * descriptor from the server directly. It checks that the repository's published background
 * carries the descriptor's content and font type and that its image file matches the image at the
 * descriptor's url byte for byte. It also checks that the named font was saved in the fonts
 * directory with the server's bytes.
 */
package com.weibo.sinaweather.data.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.data.model2.MapOverlay;
import com.weibo.sinaweather.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** After the main page's refresh the background descriptor is fetched and its image and font downloaded. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResourceRepositoryTest {

    /**
     * Reads the whole body at a URL into memory for byte comparison.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return ByteStreams.toByteArray(in);
        }
    }

    @Test
    public void backgroundImageAndFontAreDownloaded() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        // The extra settle lets the downloads that follow the refresh finish before the
        // repository's values are read.
        run.settle(run.current());
        JsonObject descriptor = new JsonParser().parse(new InputStreamReader(
                new URL(System.getProperty("sw.server") + "/background").openStream(), StandardCharsets.UTF_8)).getAsJsonObject();

        MapOverlay overlay = ResourceRepository.getInstance().backgroundData.getValue();
        assertEquals(descriptor.get("content").getAsString(), overlay.content);
        assertEquals(descriptor.get("font_type").getAsString(), overlay.fontType);
        // imageUri points at a local file, whose bytes must equal the image at the descriptor's
        // url.
        assertArrayEquals(fetch(descriptor.get("url").getAsString()), Files.readAllBytes(new File(overlay.imageUri.getPath()).toPath()));

        String font = descriptor.get("font_type").getAsString();
        assertEquals(font, ResourceRepository.getInstance().fontData.getValue().title);
        File fontFile = new File(FileStorage.getOrCreateDir("fonts"), font);
        // The font file is named after font_type in the fonts directory and must match
        // /files/font/<name> on the server.
        assertArrayEquals(fetch(System.getProperty("sw.server") + "/files/font/" + font), Files.readAllBytes(fontFile.toPath()));
    }
}
