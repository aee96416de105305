/*
 * Runs HTTP GET, form POST, multipart upload and file download requests for an APIResponse
 * callback. Each public method wraps its work in a Call and passes it to execute. execute posts
 * onStart to the main thread, runs send and then parse on a pool thread, and posts onSuccess or
 * onFailure followed by onFinish back to the main thread. Uploads share a single thread, so they
 * run one at a time. IOExceptions become string resources chosen by exception type, and answers
 * are read as a success/data JSON envelope whose data Gson converts to the callback's type
 * argument. Upload and download progress goes through ProgressCounter and is also posted to the
 * main thread.
 */
package com.lorsalin.framelibs.Global.Other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络接口：请求在后台线程中进行，回调在主线程。
 * 服务器的回答都是JSON：{"success":true,"data":...} 时 onSuccess 得到 data 解析成的回调类型
 * （String 类型得到 data 的文本），否则 onFailure 得到整个回答；网络错误时 onFailure 得到相应的提示。
 */
public class BaseWebAPI {
    /**
     * 检查版本的接口
     */
    public String appVersion = "/api/app/version.html";

    /**
     * Milliseconds; open sets it as both the connect and the read timeout of every connection.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Static, so all instances share it; the cached pool adds a thread whenever every existing one
     * is busy and reuses idle threads. All requests except uploads run here.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * A single worker, so multipart uploads wait in a queue and run in the order they were
     * submitted.
     */
    private static final ExecutorService uploadService = Executors.newSingleThreadExecutor();

    /**
     * GET：参数编码后以 ? 接在地址后，地址中已有 ? 时用 &amp;；params 可为 null
     */
    public <T> void getGetEntity(String url, Map<String, String> params, APIResponse<T> response) {
        // encodeParams returns an empty string for null params or when every entry is skipped, and
        // the url is then used unchanged.
        String query = encodeParams(params);
        // Example: "/a?x=1" with {k: "v w"} becomes "/a?x=1&k=v+w", and "/a" becomes "/a?k=v+w";
        // URLEncoder writes a space as +.
        final String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        execute(response, new Call() {
            @Override
            String send(APIResponse<?> response) throws IOException {
                // readBody disconnects the connection whether reading succeeds or throws.
                return readBody(open(fullUrl));
            }
        });
    }

    /**
     * POST表单
     */
    public <T> void getPostEntity(final String url, Map<String, String> params, APIResponse<T> response) {
        // The form is encoded on the caller's thread, so changes made to params after this call do
        // not reach the request.
        final String form = encodeParams(params);
        execute(response, new Call() {
            @Override
            String send(APIResponse<?> response) throws IOException {
                // The byte count, not the character count, must go to openPost, because
                // fixed-length mode requires exactly that many bytes to be written.
                byte[] bytes = form.getBytes("UTF-8");
                HttpURLConnection connection = openPost(url, "application/x-www-form-urlencoded; charset=UTF-8", bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                // Closing the stream completes the body before readBody asks for the status code.
                out.close();
                return readBody(connection);
            }
        });
    }

    /**
     * 上传文件（multipart）：params 为文字字段，files 每项一个文件（字段名为Key，Value为文件路径）；
     * 比size大一倍以上的图片先缩小再上传。上传时回调 onProgress
     */
    public <T> void getPostFile(final String url, Map<String, String> params, final Map<String, String> files,
                                APIResponse<T> response, final Point size) {
        // The fields are taken as they are now: callers reuse one map for several uploads. Uploads run one
        // after another, so they finish in the order they were asked (ChooseDetailActivity ends a share
        // when the last one finishes).
        final Map<String, String> fields = params == null ? null : new HashMap<String, String>(params);
        execute(response, new Call() {
            @Override
            String send(APIResponse<?> response) throws IOException {
                // fields is a copy, but the files map is read only when the upload thread reaches
                // this call.
                return postMultipart(url, fields, files, size, response);
            }
        }, uploadService);
    }

    /**
     * 下载文件到file，回调 onProgress；文件名以 BaseGlobal.MT 结尾时，下载完成后去掉这个后缀。
     * 成功时 onSuccess 得到 "0"
     */
    public void getLoadingFile(final File file, final String url, APIResponse<String> response) {
        execute(response, new Call() {
            @Override
            String send(APIResponse<?> response) throws IOException {
                // Only progress and the written file are produced; there is no body, so null is
                // returned.
                download(file, url, response);
                return null;
            }

            @Override
            Outcome parse(String body, APIResponse<?> response) {
                // Runs only when download returned without throwing; the override keeps the null
                // body from becoming the NoData failure that parseEnvelope would give.
                return Outcome.success("0");
            }
        });
    }

    /**
     * One request: send runs on a worker thread and gives the body; parse turns it into the outcome.
     */
    private static abstract class Call {
        /**
         * Runs on the executor thread; any IOException it throws is turned into a failure that
         * carries a resource message.
         */
        abstract String send(APIResponse<?> response) throws IOException;

        Outcome parse(String body, APIResponse<?> response) {
            // The default reads the body as the envelope and converts data to the type argument
            // found on the callback's class.
            return parseEnvelope(body, fetchType(response));
        }
    }

    /**
     * Has one of three shapes, which execute checks in this order: success with data, failure with
     * the answer text, or failure with a string resource id.
     */
    private static class Outcome {
        boolean success;
        Object data;
        /**
         * The whole answer of a failed request, or null when messageId names the failure.
         */
        String message;
        /**
         * Stays 0 in the success and text-failure shapes, so it is read only when message is null.
         */
        int messageId;

        static Outcome success(Object data) {
            Outcome outcome = new Outcome();
            outcome.success = true;
            outcome.data = data;
            return outcome;
        }

        static Outcome failure(String message) {
            Outcome outcome = new Outcome();
            outcome.message = message;
            return outcome;
        }

        static Outcome failure(int messageId) {
            Outcome outcome = new Outcome();
            outcome.messageId = messageId;
            return outcome;
        }
    }

    /**
     * Thrown for an HTTP status other than 200.
     */
    private static class StatusException extends IOException {
        StatusException(int code) {
            // The message text is only logged; the user sees networkDataFailure.
            super("HTTP " + code);
        }
    }

    private static <T> void execute(final APIResponse<T> response, final Call call) {
        execute(response, call, executorService);
    }

    private static <T> void execute(final APIResponse<T> response, final Call call, ExecutorService executor) {
        // onStart is queued on the main looper before the work is submitted, so it runs ahead of
        // the result callbacks, which are queued later on the same looper.
        post(new Runnable() {
            @Override
            public void run() {
                response.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Outcome outcome;
                try {
                    // parse also runs on the worker thread, so Gson conversion stays off the main
                    // thread.
                    outcome = call.parse(call.send(response), response);
                } catch (IOException e) {
                    BaseGlobal.playELog(e.toString());
                    outcome = Outcome.failure(fetchErrorId(e));
                }
                // An effectively final copy that the main-thread Runnable can capture.
                final Outcome result = outcome;
                post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (result.success) {
                            // The unchecked cast holds because data's type came from fetchType on
                            // this same response, or it is the "0" string of a download, whose
                            // callback is APIResponse<String>.
                            response.onSuccess((T) result.data);
                        } else if (result.message != null) {
                            response.onFailure(result.message);
                        } else {
                            // The callback's context is needed only here, to turn a resource id
                            // into text.
                            Context context = response.fetchContext();
                            response.onFailure(context.getString(result.messageId));
                        }
                        // Runs after every success or failure callback.
                        response.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Maps the exception class to a message: a timeout gives ConnectionTimeOut, an unknown or
     * unreachable host gives networkDisabled, a non-200 status gives networkDataFailure, and
     * anything else gives IOerr.
     */
    private static int fetchErrorId(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return R.string.ConnectionTimeOut;
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return R.string.networkDisabled;
        }
        if (e instanceof StatusException) {
            return R.string.networkDataFailure;
        }
        return R.string.IOerr;
    }

    /**
     * The type argument T of the callback, read from its anonymous subclass; String when there is none.
     */
    private static Type fetchType(APIResponse<?> response) {
        // Walks up from the callback's runtime class until a superclass written as APIResponse<X>
        // is found. For new APIResponse<List<String>>(){} this returns the ParameterizedType
        // List<String>.
        Class<?> type = response.getClass();
        while (type != null && type != APIResponse.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == APIResponse.class) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable or wildcard argument, such as one from a generic subclass,
                // cannot be given to Gson, so String is used in its place.
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
                return String.class;
            }
            type = type.getSuperclass();
        }
        // A raw APIResponse, or a class chain without a parameterized APIResponse superclass, also
        // gets String.
        return String.class;
    }

    private static Outcome parseEnvelope(String body, Type type) {
        // A null, empty or whitespace-only body gives NoData.
        if (body == null || body.trim().length() == 0) {
            return Outcome.failure(R.string.NoData);
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            return Outcome.failure(R.string.dataDataFailure);
        }
        // JSON that is not an object, or an object without a success member, gives
        // dataDataFailure.
        if (!root.isJsonObject() || !root.getAsJsonObject().has("success")) {
            return Outcome.failure(R.string.dataDataFailure);
        }
        JsonObject object = root.getAsJsonObject();
        JsonElement success = object.get("success");
        // Accepts boolean true or the string "true" in any letter case. false, a number, an object
        // or an array sends the whole raw body to onFailure.
        if (!success.isJsonPrimitive() || !"true".equalsIgnoreCase(success.getAsString())) {
            return Outcome.failure(body);
        }
        JsonElement data = object.get("data");
        // String callbacks receive a JSON string without its quotes, a number or boolean as text,
        // and an object or array as its JSON text; a missing or null data gives "".
        if (type == String.class) {
            if (data == null || data.isJsonNull()) {
                return Outcome.success("");
            }
            return Outcome.success(data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        try {
            // When data is absent, Gson returns null and onSuccess receives null; JSON that does
            // not fit the type gives dataDataFailure.
            return Outcome.success(new Gson().fromJson(data, type));
        } catch (JsonParseException e) {
            return Outcome.failure(R.string.dataDataFailure);
        }
    }

    /**
     * key=value&amp;... URL-encoded in UTF-8; entries with a null value are left out.
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries whose key is null are skipped as well.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The & goes before every kept entry except the first.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this exception is wrapped unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * Only configures the connection; the request goes out when the status, the input or the
     * output stream is first used.
     */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * A POST of length bytes of contentType; the caller writes them to its output stream.
     */
    private static HttpURLConnection openPost(String url, String contentType, long length) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        // The body is streamed rather than buffered. The connection fails if the bytes written
        // differ from length.
        connection.setFixedLengthStreamingMode(length);
        return connection;
    }

    /**
     * The body of the answer; StatusException for a status other than 200.
     */
    static InputStream openBody(HttpURLConnection connection) throws IOException {
        // Every status other than 200 throws, including other 2xx codes such as 204.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new StatusException(connection.getResponseCode());
        }
        return connection.getInputStream();
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(openBody(connection), out, null);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies in to out and closes in; counter, when not null, counts what was copied.
     */
    static void copy(InputStream in, OutputStream out, ProgressCounter counter) throws IOException {
        try {
            // Copies in 8 KB chunks; counter receives each chunk's actual length.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                if (counter != null) {
                    counter.add(length);
                }
            }
        } finally {
            // in is closed even when a read or write fails; out is left open for the caller.
            in.close();
        }
    }

    /**
     * One multipart part: its header text, then its content (bytes or a file), then CRLF.
     */
    private static class Part {
        byte[] header;
        byte[] data;
        File file;

        long length() {
            // The +2 is the CRLF after the content. For a file part, the file must keep this size
            // until it is copied, because the total feeds fixed-length mode.
            return header.length + (data != null ? data.length : file.length()) + 2;
        }
    }

    private static String postMultipart(String url, Map<String, String> params, Map<String, String> files, Point size,
                                        APIResponse<?> response) throws IOException {
        // The boundary is "----" followed by the 32 hex digits of a random UUID.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        List<Part> parts = new ArrayList<Part>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Text fields with a null value are omitted; keys go into the quoted name
                // unescaped.
                if (entry.getValue() == null) {
                    continue;
                }
                Part part = new Part();
                part.header = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n").getBytes("UTF-8");
                part.data = entry.getValue().getBytes("UTF-8");
                parts.add(part);
            }
        }
        if (files != null) {
            for (Map.Entry<String, String> entry : files.entrySet()) {
                Part part = new Part();
                part.file = new File(entry.getValue());
                // Either the scaled JPEG bytes, which are sent instead of the file, or null, in
                // which case the file is streamed from disk.
                part.data = scaleImage(part.file, size);
                // For unscaled files the type is guessed from the file name's extension, with
                // application/octet-stream when nothing matches.
                String contentType = part.data != null ? "image/jpeg" : URLConnection.guessContentTypeFromName(part.file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                // The original file name is sent even when the content was re-encoded as JPEG.
                part.header = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + part.file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n")
                        .getBytes("UTF-8");
                parts.add(part);
            }
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        // The exact body size: header, content and CRLF of each part, plus the closing delimiter.
        // Both fixed-length mode and the progress percentage depend on it.
        long total = end.length;
        for (Part part : parts) {
            total += part.length();
        }

        HttpURLConnection connection = openPost(url, "multipart/form-data; boundary=" + boundary, total);
        OutputStream out = connection.getOutputStream();
        // Counts written bytes, so the percentage follows the upload, not the server's answer.
        ProgressCounter counter = progressTo(response, total);
        byte[] crlf = "\r\n".getBytes("UTF-8");
        for (Part part : parts) {
            out.write(part.header);
            // Headers and CRLFs are counted too, so the count reaches the total exactly.
            counter.add(part.header.length);
            if (part.data != null) {
                out.write(part.data);
                counter.add(part.data.length);
            } else {
                copy(new FileInputStream(part.file), out, counter);
            }
            out.write(crlf);
            counter.add(crlf.length);
        }
        out.write(end);
        out.close();
        // 100 is reported once the last byte is written, before the server's answer is read.
        counter.finish();
        return readBody(connection);
    }

    /**
     * The image scaled down to about size as JPEG when it is at least twice as large; null to send the
     * file as it is (not an image, or small enough).
     */
    private static byte[] scaleImage(File file, Point size) {
        // Without a positive target size, every file is sent as it is.
        if (size == null || size.x <= 0 || size.y <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads bounds only; for a file that is not a decodable image outWidth stays -1, and null
        // follows.
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0
                || BitmapUtils.computeSampleSize(options, size.x, size.y) == 1) {
            return null;
        }
        // Decoded a second time through BitmapUtils, which also applies the EXIF rotation.
        Bitmap bitmap = BitmapUtils.getInstance().decodeThumbBitmap(file.getPath(), size.x, size.y);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void download(File file, String url, APIResponse<?> response) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            InputStream in = openBody(connection);
            // getContentLength is -1 when the length is unknown; add then reports nothing, and
            // only finish reports 100.
            ProgressCounter counter = progressTo(response, connection.getContentLength());
            // Any existing file at this path is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, counter);
            } finally {
                // The stream is closed before the rename below.
                out.close();
            }
            // The finished file loses its temporary suffix before completion is reported.
            if (file.getName().endsWith(BaseGlobal.MT)) {
                String path = file.getPath();
                File target = new File(path.substring(0, path.length() - BaseGlobal.MT.length()));
                // An existing target file is removed first; a failed rename then throws, which the
                // callback receives as IOerr.
                target.delete();
                if (!file.renameTo(target)) {
                    throw new IOException("rename " + file);
                }
            }
            // 100 is reported only after the rename, so the final file is in place by then.
            counter.finish();
        } finally {
            // Disconnects on success and on any failure, including a status error.
            connection.disconnect();
        }
    }

    /**
     * Reports progress as a percentage whenever it grows; 100 only from finish. AsyncImageLoader counts
     * its downloads with it too.
     */
    abstract static class ProgressCounter {
        /**
         * Expected byte count; zero or less means unknown, and add then reports nothing.
         */
        private final long total;
        private long current;
        private int percent;

        ProgressCounter(long total) {
            this.total = total;
        }

        void add(long length) {
            current += length;
            // Reports only while below the total, so 100 comes only from finish.
            if (total > 0 && current < total) {
                // Example: total 2000 after 1234 bytes gives 123400 / 2000 = 61; it is reported
                // only if it exceeds the last reported value.
                int now = (int) (current * 100 / total);
                if (now > percent) {
                    percent = now;
                    report(now);
                }
            }
        }

        void finish() {
            // Reports 100 whatever was counted, even when the total was unknown.
            report(100);
        }

        /**
         * Called on the worker thread.
         */
        abstract void report(int percent);
    }

    /**
     * Progress told to response.onProgress(percent, 100) on the main thread.
     */
    private static ProgressCounter progressTo(final APIResponse<?> response, long total) {
        return new ProgressCounter(total) {
            @Override
            void report(final int value) {
                // Each percent change is posted separately, so the main thread receives at most 99
                // of these plus the 100.
                post(new Runnable() {
                    @Override
                    public void run() {
                        response.onProgress(value, 100);
                    }
                });
            }
        };
    }

    private static void post(Runnable runnable) {
        // Each post gets a new Handler on the main looper, and the looper runs posted Runnables in
        // the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
