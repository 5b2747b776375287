/*
 * Sends requests to a weather service API, with all parameters in the endpoint URL's query, and
 * turns the responses into TqtResponse values. Public calls go through executeRequest and execute,
 * which check arguments, get a token, derive a hashed device id, sign the base parameters with the
 * API secret and append unsigned extra parameters. Each call supplies a BodyParser, which decodes
 * the raw body, and a ResultMapper, which builds the result. A fetched token is cached in
 * cachedToken for the life of the instance, and every public entry point is synchronized, so the
 * fetch and the caching run under the instance lock.
 */
package com.weibo.tqt.sdk.api;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.weibo.tqt.sdk.crypto.AesDecryptor;
import com.weibo.tqt.sdk.crypto.DataEncoder;
import com.weibo.tqt.sdk.crypto.DataUtils;
import com.weibo.tqt.sdk.model.ad.Item;
import com.weibo.tqt.sdk.net.HttpClient;
import com.weibo.tqt.sdk.net.HttpResponse;

public final class ApiClient {
    private final String apiKey;
    private final String apiSecret;
    private final String packageName;
    private final String packageSign;
    private final String sdkVersion;
    private final String from;
    private final String systemVersion;
    private final String device;
    private final String deviceSeed;
    private final HttpClient httpClient;
    /**
     * Only checked for presence: executeRequest refuses with "miss arg(s)" when this is null or
     * its referent has been cleared.
     */
    private final WeakReference<Application> contextRef;
    /**
     * Used by the body parsers to decrypt response bodies before JSON parsing.
     */
    final AesDecryptor cipher;
    final DataEncoder signer;
    final ResponseParser parser;
    /**
     * Token from the epeius endpoint, reused by later requests whenever the caller passes no
     * token; set only in getToken and never cleared here.
     */
    private String cachedToken = null;

    /**
     * Stores the values without validation; empty apiKey or apiSecret is only caught per request,
     * in execute.
     */
    public ApiClient(WeakReference<Application> contextRef,
                     String apiKey,
                     String apiSecret,
                     String packageName,
                     String packageSign,
                     String sdkVersion,
                     String from, String device,
                     String deviceSeed,
                     String systemVersion,
                     AesDecryptor cipher,
                     DataEncoder signer,
                     ResponseParser parser,
                     HttpClient httpClient) {
        this.contextRef = contextRef;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.packageName = packageName;
        this.packageSign = packageSign;
        this.sdkVersion = sdkVersion;
        this.from = from;
        this.device = device;
        this.deviceSeed = deviceSeed;
        this.systemVersion = systemVersion;
        this.cipher = cipher;
        this.signer = signer;
        this.parser = parser;
        this.httpClient = httpClient;
    }

    /**
     * Requests the configuration endpoint and parses the returned JSON array into items.
     */
    public final synchronized TqtResponse<List<Item>> getConfigItems(String token, String timeZone, String timestamp) throws Exception {
        // A signed request, so a token must be available first; the parser tries a decrypted
        // object, a plain object, a decrypted array and then a plain array.
        return executeSigned(token, timeZone, timestamp, Endpoint.app_conf, new BodyParser() {
            @Override
            public Object parse(HttpResponse response) throws Exception {
                byte[] body = response.body;
                AesDecryptor cipher = ApiClient.this.cipher;
                JSONObject object = null;

                // Decryption is attempted only for 2xx statuses, so error bodies are read only as
                // plain JSON.
                if (response.statusCode < 200 || response.statusCode >= 300) {
                    object = null;
                } else {
                    object = ResponseParser.parseEncryptedObject(body, cipher);
                }

                if (object == null) {
                    object = ResponseParser.parseObject(body);
                }

                // An object wins before any array attempt. At status 200 the mapper then rejects
                // it with "500", and at other statuses execute turns it into a TqtError.
                if (object != null) {
                    return object;
                }

                JSONArray array = null;
                if (response.statusCode >= 200 && response.statusCode < 300) {
                    array = ResponseParser.parseEncryptedArray(body, cipher);
                }

                if (array == null) {
                    array = ResponseParser.parseArray(body);
                }

                if (array != null) {
                    return array;
                }

                return null;
            }
        }, new ResultMapper() {
            @Override
            public <T> TqtResponse convert(Object result) throws Exception {
                // Only an array can become items; a null result never gets here, because execute
                // already maps it to "500".
                if (!(result instanceof JSONArray)) {
                    return errorResponse("500");
                }

                return new TqtResponse<List<Item>>(null, Item.parseItems((JSONArray) result));
            }
        });
    }

    private synchronized TqtResponse<String> fetchKey(String token, String timeZone, String timestamp) throws Exception {
        // Unsigned, so executeRequest does not call getToken and this cannot recurse. The token
        // stays null, and String.format turns it into the text "null" inside the device id.
        return executeRequest(token, timeZone, timestamp, Endpoint.epeius, new BodyParser() {
            @Override
            public Object parse(HttpResponse response) throws Exception {
                byte[] body = response.body;
                AesDecryptor cipher = ApiClient.this.cipher;
                JSONObject object = null;
                // Order: decrypt then inflate, then decrypt only, then plain JSON.
                if (response.statusCode < 200 || response.statusCode >= 300) {
                    object = null;
                } else {
                    object = ResponseParser.parseCompressedObject(body, cipher);
                }

                if (object == null) {
                    object = ResponseParser.parseEncryptedObject(body, cipher);
                }

                if (object != null) {
                    return object;
                }

                object = ResponseParser.parseObject(body);

                if (object != null) {
                    return object;
                }

                return null;
            }
        }, new ResultMapper() {
            @Override
            public <T> TqtResponse convert(Object result) throws Exception {
                if (!(result instanceof JSONObject)) {
                    return errorResponse("500");
                }

                // getString throws when the field is absent; getToken swallows that and returns
                // null.
                return new TqtResponse<String>(null, ((JSONObject) result).getString("0UE67M7Oa1"));
            }
        }, false);
    }

    public final synchronized void collectData(String token, String timeZone, String timestamp) throws Exception {
        // With no parser and no mapper, execute returns null once the request is sent, so the
        // response and any early error response are discarded.
        executeSigned(token, timeZone, timestamp, Endpoint.data_collect, null, null);
    }

    /**
     * Sends to any caller-given URL. Base params go without a version, and the extra pairs go
     * after signing, so they are unsigned. A missing token is not checked here: the request still
     * goes out, without uid. Always returns null.
     */
    public final synchronized Void postData(String url, String token, String timeZone, String timestamp, final String... extra) throws Exception {
        final String tk = getToken(token, timeZone, timestamp);
        final String seed = buildDeviceId(tk, deviceSeed);
        execute(url
                , null
                , null
                , buildBaseParams(null, timestamp, seed)
                , buildExtraParams(tk, timeZone, extra));
        return null;
    }

    private <T> TqtResponse<T> executeSigned(String token, String timeZone, String timestamp, Endpoint endpoint, BodyParser parser, ResultMapper converter, String... keyValueParams) throws Exception {
        // Signed requests always need a token.
        return executeRequest(token, timeZone, timestamp, endpoint, parser, converter, true, keyValueParams);
    }

    private <T> TqtResponse<T> executeRequest(String token, String timeZone, String timestamp, Endpoint endpoint, BodyParser bodyParser, ResultMapper resultMapper, boolean isSignReq, String... keyValueParams) throws Exception {
        String ep = endpoint.url;
        boolean isArgsContainEmpty = false;

        if (keyValueParams != null) {
            // keyValueParams must alternate key and value; each value at i + 1 is checked for
            // emptiness.
            for (int i = 0; i < keyValueParams.length; i += 2) {
                if (TextUtils.isEmpty(keyValueParams[i + 1])) {
                    isArgsContainEmpty = true;
                    break;
                }
            }
        }
        if (!isArgsContainEmpty) {
            // The context reference is checked only when all values are present, and either
            // failure gives the same error.
            isArgsContainEmpty = contextRef == null || contextRef.get() == null;
        }

        if (isArgsContainEmpty) {
            return errorResponse("miss arg(s)");
        }

        final String tk = isSignReq ? getToken(token, timeZone, timestamp) : null;
        if (isSignReq && TextUtils.isEmpty(tk)) {
            return errorResponse("no net or need permission");
        }

        // With a null token, as for fetchKey, the device id is built from "null_<deviceSeed>_...".
        final String seed = buildDeviceId(tk, deviceSeed);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // A varargs call with no pairs passes an empty array, not null, so every shown call adds
        // base params. putAll runs last, so base keys overwrite same-named caller keys.
        if (keyValueParams != null) {
            for (int i = 0; i < keyValueParams.length; i += 2) {
                params.put(keyValueParams[i].trim(), keyValueParams[i + 1].trim());
            }
            LinkedHashMap<String, String> baseParams = buildBaseParams(endpoint.version, timestamp, seed);
            params.putAll(baseParams);
        }

        LinkedHashMap<String, String> extra = buildExtraParams(tk, timeZone);

        return execute(ep, bodyParser, resultMapper, params, extra);
    }

    private <T> TqtResponse<T> execute(String endpoint, BodyParser bodyParser, ResultMapper resultMapper, LinkedHashMap<String, String> baseParams, LinkedHashMap<String, String> extraParams) throws Exception {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
            return errorResponse("need apiKey and/or apiSecret");
        }

        // Copies into a fresh map so that the added "sign" entry does not change the caller's map.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (baseParams != null) {
            for (Map.Entry<String, String> entry : baseParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            // Only base params are signed. Extras are put afterwards, so they are left out of the
            // signature, and an extra key equal to a base key replaces the value after the sign
            // has been computed.
            signParams(params);
        }

        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        String url = DataUtils.appendQueryParams(endpoint, params);
        HttpResponse response = httpClient.request(url);

        // A null parser means the caller doesn't read the result; the request has still been sent.
        if (bodyParser == null) {
            return null;
        }
        Object object = bodyParser.parse(response);
        // An undecodable body yields "500" whatever the status.
        if (object == null) {
            return errorResponse("500");
        }

        // Only an exact 200 reaches the mapper, so other 2xx codes fall to the error path below.
        if (response.statusCode == 200) {
            return resultMapper == null ? null : resultMapper.convert(object);
        }

        // A non-object body with a non-200 status, for example an array, yields null rather than
        // an error.
        if (!(object instanceof JSONObject)) {
            return null;
        }

        // Missing fields fall back to Integer.MIN_VALUE and "", the same code errorResponse uses.
        int code = ((JSONObject) object).optInt("error_code", Integer.MIN_VALUE);
        String description = ((JSONObject) object).optString("error_description", "");
        return new TqtResponse<T>(new TqtError(code, description), null);
    }

    /**
     * Insertion order is kept; version is left out when null or empty, as in postData. A null
     * timestamp becomes the text "null".
     */
    private LinkedHashMap<String, String> buildBaseParams(String version, String timestamp, String deviceSeed) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("api_key", apiKey);
        params.put("ts", String.valueOf(timestamp));
        if (!TextUtils.isEmpty(version)) {
            params.put("version", version);
        }
        params.put("pkg", packageName);
        params.put("pkg_sign", packageSign);
        params.put("device_id", deviceSeed);
        return params;
    }

    private LinkedHashMap<String, String> buildExtraParams(String token, String timeZone, String... keyValue) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sdk_version", sdkVersion);
        params.put("from", from);
        // uid is the MD5 text of the token and is left out when there is no token or MD5 is
        // unavailable.
        if (!TextUtils.isEmpty(token)) {
            try {
                params.put("uid", DataUtils.md5Text(token));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        params.put("sv", systemVersion);
        params.put("device", device);
        params.put("timezone", timeZone);

        // The pairs are added only when their count is even and non-zero; an odd count drops every
        // pair.
        if (keyValue != null && keyValue.length != 0 && keyValue.length % 2 == 0) {
            for (int i = 0; i < keyValue.length; i+=2) {
                params.put(keyValue[i], keyValue[i + 1]);
            }
        }

        return params;

    }

    /**
     * Keys are sorted in String natural order and concatenated without separators, then the secret
     * is appended and the whole is hashed. Example: {ts=5, api_key=k} gives "api_key=kts=5" +
     * apiSecret.
     */
    private void signParams(Map<String, String> params) { //生成签名
        List<String> keys = new ArrayList<String>();
        keys.addAll(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append("=").append(params.get(key));
        }
        sb.append(apiSecret);
        try {
            String sign = DataUtils.md5Text(sb.toString());
            // On failure, or when the hash is empty, no sign is added, and the request is still
            // sent unsigned.
            if (!TextUtils.isEmpty(sign)) {
                params.put("sign", sign);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Order: the caller's non-empty token, then the cached token, then a network fetch.
     */
    private String getToken(String original, String timeZone, String timestamp) {
        if (!TextUtils.isEmpty(original)) {
            return original;
        }

        if (!TextUtils.isEmpty(cachedToken)) {
            return cachedToken;
        }

        TqtResponse<String> response = null;
        try {
            response = fetchKey(original, timeZone, timestamp);
        } catch (Exception e) {
        }
        // Error responses carry null data, so they are not cached and the next call tries the
        // fetch again.
        if (response != null && response.data != null) {
            return cachedToken = response.data;
        }
        return null;
    }

    /**
     * Each endpoint has a URL and a version; the version is sent as the "version" base param on
     * requests built by executeRequest.
     */
    enum Endpoint {
        app_citycode("http://weather-api.example/sdk/v3/citycode", "1.0"),
        app_info("http://weather-api.example/sdk/v3/info", "1.1"),
        app_conf("http://weather-api.example/sdk/v3/conf", "2.1"),
        data_collect("http://weather-api.example/data/collect.php", "1.0"),
        epeius("http://weather-api.example/sdk/v3/epeius", "1.0");

        public final String url;
        public final String version;

        Endpoint(String url, String version) {
            this.url = url;
            this.version = version;
        }
    }

    interface BodyParser {
        Object parse(HttpResponse response) throws Exception;
    }

    interface ResultMapper {
        <T> TqtResponse<T> convert(Object data) throws Exception;
    }

    /**
     * Uses Integer.MIN_VALUE as the code, so local failures can't be told apart by code from
     * server errors that lack error_code.
     */
    public static TqtResponse errorResponse(String description) {
        TqtError error = new TqtError(Integer.MIN_VALUE, description);
        return new TqtResponse(error, null);
    }

    /**
     * Hashes "token_deviceSeed_manufacturer_model" and, when the result has at least 32
     * characters, keeps the 16 characters at offsets 8 to 23. If MD5 is unavailable, the raw
     * joined text is used instead, trimmed the same way when it is long enough.
     */
    private static String buildDeviceId(String token, String deviceSeed) {
        String seed = String.format("%s_%s_%s_%s", token, deviceSeed, Build.MANUFACTURER, Build.MODEL);

        try {
            seed = DataUtils.md5Text(seed);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (seed.length() >= 32) {
            seed = seed.substring(8, 24);
        }

        return seed;
    }
}
