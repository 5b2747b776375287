/*
 * Implements Connector over HttpURLConnection. It sends a GET with 15 s connect and 20 s read
 * timeouts, asks for bytes from resumePosition onward when the policy resumes, and returns a
 * StreamResponse with the body stream, content length, total length and a sanitized file name.
 * Redirects are followed by recursion, carrying the hop count and the previous URL as parameters.
 * Failures surface as HttpException: 100 for an empty URL or transport errors, 101 for redirect
 * problems, and 102 for unexpected status codes or a bad Content-Range.
 */
package com.weibo.sinaweather.service.download;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;

final class HttpFetcher implements Connector {

    HttpFetcher() {
    }

    /**
     * Opens a GET connection to the resource, following redirects manually and
     * requesting a byte range for resumed tasks.
     *
     * @param resourceUrl
     * @param redirectionCount
     * @param previousUrl
     * @param taskPolicy
     * @param resumePosition
     * @return
     * @throws DownloadException
     */
    @Override
    public final StreamResponse open(URL resourceUrl, int redirectionCount, URL previousUrl, int taskPolicy,
                                     long resumePosition)
            throws DownloadException {
        if (resourceUrl == null || TextUtils.isEmpty(resourceUrl.toString())) {
            throw new HttpException("Url empty!", 100);
        }

        // The first call passes 0, so hops 0, 1 and 2 may connect. A third redirect recurses with
        // 3 and is rejected, so at most two redirects are followed.
        if (redirectionCount >= 3) {
            throw new HttpException("Too many (> 3) redirects!", 101);
        }

        try {
            // Only the immediately previous URL is compared. A longer cycle such as A→B→A ends at
            // the hop limit instead.
            if (previousUrl != null && resourceUrl.toURI().equals(previousUrl.toURI())) {
                throw new HttpException("In re-direct loop", 101);
            }
        } catch (URISyntaxException ignored) {
            // Ignored - proceed with an unparsable URI
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) resourceUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setInstanceFollowRedirects(false); // We'll follow redirects
            // instead
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            conn.setRequestProperty("Accept", "*, */*");
            conn.setRequestProperty("accept-charset", "utf-8");

            // For example, a resumePosition of 1024 sends "bytes=1024-".
            if (taskPolicy == TaskPolicy.RESUME_TASK.value || taskPolicy == TaskPolicy.EXISTS_ABORT.value) {
                conn.setRequestProperty("RANGE", "bytes=" + resumePosition + "-");
            }

            int responseCode = conn.getResponseCode();
            // A 200 reply carries the whole body, so the content length and the total length are
            // both Content-Length, or -1 when the header is absent.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String fileName = resourceUrl.toString();
                fileName = DownloadUtils.sanitizeFileName(fileName);
                final long contentLength = conn.getHeaderFieldInt("Content-Length", -1);
                return new StreamResponse(conn.getInputStream(), contentLength, contentLength, fileName);
            } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String fileName = resourceUrl.toString();
                fileName = DownloadUtils.sanitizeFileName(fileName);
                final long contentLength = conn.getHeaderFieldInt("Content-Length", -1);
                long totalLength;
                try {
                    totalLength = DownloadUtils.parseContentRangeLength(conn.getHeaderField("Content-Range"));
                } catch (ParseException e) {
                    conn.disconnect();
                    throw new HttpException(e.getMessage(), 102);
                }
                return new StreamResponse(conn.getInputStream(), contentLength, totalLength, fileName);
            } else if ((responseCode / 100) == 3) { // Redirect to the address
                // stated in the
                // Location header
                final String location = conn.getHeaderField("Location");
                if (TextUtils.isEmpty(location)) {
                    conn.disconnect();
                    throw new HttpException("Received empty or null redirect url", 101);
                }
                // use normal recursive redirect
                final URL newResourceUrl = new URL(resourceUrl, location);
                conn.disconnect();
                return open(newResourceUrl, redirectionCount + 1, resourceUrl, taskPolicy, resumePosition);
            } else {
                conn.disconnect();
                throw new HttpException(responseCode + " " + conn.getResponseMessage(),
                        102);
            }
        } catch (HttpException e) {
            // Rethrowing keeps the codes set above. Anything else, including a DownloadException
            // from sanitizeFileName, is rewrapped as code 100 and keeps only its message.
            throw e;
        } catch (Throwable e) {
            throw new HttpException(e.getMessage(), 100);
        }
    }
}
