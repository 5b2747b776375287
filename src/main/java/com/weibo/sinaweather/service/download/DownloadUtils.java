/*
 * Helpers for the download service. They derive a per-request MD5 key and resolve the target
 * directory, which is either the request's own directory or a shared "Downloads" directory from
 * FileStorage. They create, find or delete the key-named temp and final files, turning failures
 * into DownloadException codes: 200 for a SecurityException, 201 for an empty name, 202 for a
 * missing directory or failed creation, and 203 for a failed delete. The request-based file
 * methods need a non-empty request.key, which getKey produces, and throw 201 otherwise. The class
 * also parses the total from a Content-Range header, closes streams without throwing, and supplies
 * threads that run at background priority.
 */
package com.weibo.sinaweather.service.download;

import android.text.TextUtils;

import com.weibo.sinaweather.util.FileStorage;
import com.weibo.sinaweather.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.concurrent.ThreadFactory;

public final class DownloadUtils {

    /**
     * Hashes directory + "/" + fileName when a file name is set, so the same name in different
     * directories gets different keys; for example, an empty directory and "a.apk" hash "/a.apk".
     * Otherwise it hashes the URL text. With neither set the key is empty, and the file methods
     * below then reject it with 201.
     */
    static String getKey(final DownloadRequest request) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(request.fileName)) {
            sb.append(Md5Utils.md5((TextUtils.isEmpty(request.directory) ? "" : request.directory) + "/" + request.fileName));
        } else if (request.url != null) {
            sb.append(Md5Utils.md5(request.url.toString()));
        }
        return sb.toString();
    }

    /**
     * Resolves the directory, then replaces any leftover key+".tmp" file with a fresh empty one,
     * so a new download never appends to stale bytes.
     */
    static File createTempFile(final DownloadRequest request) throws DownloadException {
        if (TextUtils.isEmpty(request.key)) {
            throw new DownloadException("Illegal or empty file name", 201);
        }

        try {
            File destDirectory = null;
            if (!TextUtils.isEmpty(request.directory)) {
                destDirectory = new File(request.directory);
                if (!destDirectory.exists()) {
                    // mkdir creates only the last path element, so a missing parent leaves
                    // destDirectory null and leads to the 202 below.
                    if (!destDirectory.mkdir()) {
                        destDirectory = null;
                    }
                }
            } else {
                // FileStorage may hand back null here, and the null check below then reports 202.
                destDirectory = FileStorage.getOrCreateDir("Downloads");
            }

            if (destDirectory == null) {
                throw new DownloadException("file dir not exits", 202);
            }

            File tmpFile = new File(destDirectory, request.key + TMP_NAME_SUFFIX);

            // A stale temp file that cannot be deleted is reported as 203, separately from a
            // creation failure (202).
            if (tmpFile.exists()) {
                boolean success = tmpFile.delete();
                if (!success) {
                    throw new DownloadException("Create new temp file failed", 203);
                }
            }

            final boolean success = tmpFile.createNewFile();
            if (!success) {
                throw new DownloadException("Create new temp file failed", 202);
            }
            return tmpFile;

        } catch (SecurityException e) {
            throw new DownloadException(e.toString(), 200);
        } catch (IOException e) {
            throw new DownloadException("Create new temp file failed", 202);
        }
    }

    /**
     * Looks up the same key+".tmp" path that createTempFile builds, but creates nothing in a given
     * directory. It returns null when that directory or the temp file is missing, so callers must
     * handle null rather than an exception.
     */
    static File getExistingTempFile(final DownloadRequest request) throws DownloadException {
        if (TextUtils.isEmpty(request.key)) {
            throw new DownloadException("Illegal or empty file name", 201);
        }

        try {
            File destDirectory;
            if (!TextUtils.isEmpty(request.directory)) {
                destDirectory = new File(request.directory);
                if (!destDirectory.exists()) {
                    return null;
                }
            } else {
                destDirectory = FileStorage.getOrCreateDir("Downloads");
            }

            if (destDirectory == null) {
                throw new DownloadException("file dir not exits", 202);
            }

            File tmpFile = new File(destDirectory, request.key + TMP_NAME_SUFFIX);
            return tmpFile.exists() ? tmpFile : null;

        } catch (SecurityException e) {
            throw new DownloadException(e.toString(), 200);
        }
    }

    /**
     * Targets the key without the ".tmp" suffix. It returns true when the file is already absent
     * and false only when delete() fails.
     */
    static boolean deleteFile(final DownloadRequest request) throws DownloadException {
        if (TextUtils.isEmpty(request.key)) {
            throw new DownloadException("Illegal or empty file name", 201);
        }

        try {
            File destDirectory;
            if (!TextUtils.isEmpty(request.directory)) {
                destDirectory = new File(request.directory);
            } else {
                destDirectory = FileStorage.getOrCreateDir("Downloads");
            }

            File file = new File(destDirectory, request.key);
            return file.exists() ? file.delete() : true;
        } catch (SecurityException e) {
            throw new DownloadException(e.toString(), 200);
        }
    }

    /**
     * Takes a plain directory and name instead of a request, and replaces an existing file with an
     * empty one. The directory is not created here, so a missing parent makes createNewFile throw
     * IOException, reported as 202.
     */
    static File createFile(final String directory, final String filename) throws DownloadException {
        if (TextUtils.isEmpty(filename)) {
            throw new DownloadException("Illegal or empty file name", 201);
        }

        try {
            File destDirectory;
            if (!TextUtils.isEmpty(directory)) {
                destDirectory = new File(directory);
            } else {
                destDirectory = FileStorage.getOrCreateDir("Downloads");
            }

            File file = new File(destDirectory, filename);

            if (file.exists()) {
                boolean success = file.delete();
                if (!success) {
                    throw new DownloadException("Create new file failed", 203);
                }
            }

            final boolean success = file.createNewFile();
            if (!success) {
                throw new DownloadException("Create new file failed", 202);
            }
            return file;

        } catch (SecurityException e) {
            throw new DownloadException(e.toString(), 200);
        } catch (IOException e) {
            throw new DownloadException("Create new file failed", 202);
        }
    }

    /**
     * Shared by createTempFile and getExistingTempFile, so both resolve the identical temp path.
     */
    private static final String TMP_NAME_SUFFIX = ".tmp";

    /**
     * Parses Content Range Length
     *
     * @throws java.text.ParseException
     */
    static long parseContentRangeLength(final String contentRange) throws ParseException {
        if (TextUtils.isEmpty(contentRange)) {
            throw new ParseException("null CONTENT-RANGE header", 0);
        }
        final String[] split = contentRange.split("/");
        if (split.length != 2) {
            throw new ParseException("CONTENT-RANGE header:'" + contentRange + "' parse error,", 0);
        }
        try {
            return Long.parseLong(split[1]);
        } catch (NumberFormatException e) {
            throw new ParseException("CONTENT-RANGE header:'" + contentRange + "' parse error,", 0);
        }
    }

    /** Closes the specified stream. */
    static void closeQuietly(final InputStream stream) {
        // Null is ignored and an IOException from close() is dropped, so a caller's own exception
        // is not replaced by a close failure.
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            // do nothing
        }
    }

    /** Closes the specified stream. */
    static void closeQuietly(final OutputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Rejects empty input, and rejects the name FileStorage extracts from it when that name is
     * empty, both with 201.
     */
    public static String sanitizeFileName(String fileNameFromURL) throws DownloadException {
        if (TextUtils.isEmpty(fileNameFromURL)) {
            throw new DownloadException("Illegal or empty file name", 201);
        }
        String fileName = FileStorage.getFileName(fileNameFromURL);
        if (TextUtils.isEmpty(fileName)) {
            throw new DownloadException("Illegal or empty file name", 201);
        }
        return fileName;
    }


    /**
     * {@link Thread} with priority settings. The priority will be set during the execution of the {@link Runnable}
     */
    final static class PriorityThread extends Thread {

        public PriorityThread(final Runnable runnable) {
            super(runnable);
        }

        @Override
        public final void run() {
            // setThreadPriority(int) applies to the calling thread, so it must run inside run() on
            // the new thread; calling it in the constructor would lower the creating thread
            // instead.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }

    }

    /**
     * Lets executors build threads that each drop to background priority as they start running.
     */
    final static class PriorityThreadFactory implements ThreadFactory {

        @Override
        public final Thread newThread(final Runnable runnable) {
            return new PriorityThread(runnable);
        }

    }
}
