/*
 * Every request goes through one private enqueue. It logs the request, turns non-2xx statuses into
 * IOExceptions, always closes the response, and hands results to callbacks through deliver, which
 * posts them to the main thread. The main-server methods use client, whose interceptor manages the
 * api_token. Other servers and downloads use plainClient, which is built from client with its
 * interceptors removed. Failures reach whichever of the three callback interfaces the callback
 * object implements.
 */
package com.zenmevel.http;

import android.os.Handler;
import android.os.Looper;

import com.zenmevel.constant.CodeConfig;
import com.zenmevel.model.CodeJson;
import com.zenmevel.parser.json.CodeJsonParser;
import com.zenmevel.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求管理类（okhttp）。
 * <p>
 * 主服务器的请求（postAsync、getAsync、uploadFile）在地址后加上本地保存的 api_token，
 * 由 ApiTokenInterceptor 在 token 失效时换成新的并重试；返回的 {code,message,data} 用 CodeJsonParser 解析：
 * code 为0时回调 requestSuccess(true, data)，否则 requestSuccess(false, message)。
 * 网络错误或 HTTP 状态码不是 2xx 时回调 requestFailure。
 * 所有回调都在主线程执行，回调里抛出的异常会被捕获并记录。
 */
public class OkHttpManager {

    /**
     * Used for an upload part whose file name gives no recognizable content type.
     */
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    // 共用的客户端，带 api_token 拦截器
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new ApiTokenInterceptor())
            .build();

    // 其他服务器和下载文件用：不经过 api_token 拦截器（拦截器会把整个返回读进内存解析），与 client 共用连接池
    private static final OkHttpClient plainClient = withoutInterceptors(client);

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whatever thread
     * OkHttp answered on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpManager() {
    }

    /**
     * newBuilder copies client's settings and shares its connection pool; clearing the interceptor
     * list on the builder leaves client itself unchanged.
     */
    private static OkHttpClient withoutInterceptors(OkHttpClient okHttpClient) {
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.interceptors().clear();
        return builder.build();
    }

    /**
     * 主服务器返回的回调
     */
    public interface DataCallBack {
        void requestFailure(Request request, IOException e);

        /**
         * @param success true 时 result 为 data，false 时 result 为服务器的 message
         */
        void requestSuccess(boolean success, String result) throws Exception;
    }

    /**
     * 其他服务器（问答约人等）的回调，result 为原始的返回内容
     */
    public interface DataCallBackDefault {
        void requestFailure(Request request, IOException e);

        void requestSuccess(String result) throws Exception;
    }

    /**
     * 下载文件的回调，requestSuccess 的 result 为下载后的文件路径
     */
    public interface ProgressDataCallBack {
        void onProgress(long total, long current);

        void init(Call call);

        void requestFailure(Request request, IOException e);

        void requestSuccess(String result) throws Exception;
    }

    /**
     * 表单POST，值为null的参数按空字符串发送
     */
    public static void postAsync(String url, Map<String, String> params, final DataCallBack callBack) {
        // The token is added to the URL, not to the form body, so the interceptor can find and
        // replace it there.
        Request request = new Request.Builder()
                .url(addApiToken(url))
                .post(buildFormBody(params))
                .build();
        enqueue(request, callBack);
    }

    /**
     * GET
     */
    public static void getAsync(String url, final DataCallBack callBack) {
        Request request = new Request.Builder()
                .url(addApiToken(url))
                .get()
                .build();
        enqueue(request, callBack);
    }

    /**
     * 表单POST到其他服务器（不加 api_token），回调原始的返回内容
     */
    public static void postAsyncDefault(String url, Map<String, String> params, final DataCallBackDefault callBack) {
        final Request request = new Request.Builder()
                .url(url)
                .post(buildFormBody(params))
                .build();
        // The body is passed on as raw text with no {code,message,data} parsing, so the caller
        // interprets it.
        enqueue(plainClient, request, callBack, response -> {
            String body = readBody(response);
            deliver(() -> callBack.requestSuccess(body));
        });
    }

    /**
     * 上传文件（multipart），文件按列表顺序上传，服务器按相同顺序返回文件地址
     */
    public static void uploadFile(String url, Map<String, String> params, List<File> files, final DataCallBack callBack) {
        // FORM sets the multipart/form-data type that servers expect for file fields.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        for (File file : files) {
            // The type is guessed from the file name's extension; for example, photo.jpg gives
            // image/jpeg, and an unknown extension falls back to octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = type == null ? MEDIA_TYPE_STREAM : MediaType.parse(type);
            // Every file uses the same field name, "file", so the server sees repeated parts in
            // the order of the list.
            builder.addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file));
        }
        Request request = new Request.Builder()
                .url(addApiToken(url))
                .post(builder.build())
                .build();
        enqueue(request, callBack);
    }

    /**
     * 下载文件到 dirPath 目录，文件名取地址的最后一段
     */
    public static void downloadAsync(String url, final String dirPath, final ProgressDataCallBack callBack) {
        final Request request = new Request.Builder().url(url).get().build();
        // 回调都经主线程送出，init 总在它们之前
        callBack.init(enqueue(plainClient, request, callBack, response -> {
            File file = saveFile(response, dirPath, callBack);
            deliver(() -> callBack.requestSuccess(file.getAbsolutePath()));
        }));
    }

    // 地址后加上本地保存的 api_token，token 失效时由 ApiTokenInterceptor 替换
    private static String addApiToken(String url) {
        // Appends with ? or &, depending on whether a query already exists: x/list becomes
        // x/list?KEY=token and x/list?p=1 becomes x/list?p=1&KEY=token, where KEY is
        // GetRequestUrl.API_TOKEN.
        return url + (url.contains("?") ? "&" : "?") + GetRequestUrl.API_TOKEN + "="
                + ApiTokenInterceptor.getApiTokenFromLocal();
    }

    private static FormBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    // 主服务器的返回按 {code,message,data} 解析
    private static void enqueue(final Request request, final DataCallBack callBack) {
        enqueue(client, request, callBack, response -> {
            CodeJson codeJson = new CodeJsonParser().parse(readBody(response));
            // Any code other than CODE_SUCCESS still counts as a completed request and reaches
            // requestSuccess(false, message), not requestFailure.
            boolean success = codeJson.getCode() == CodeConfig.CODE_SUCCESS;
            String result = success ? codeJson.getData() : codeJson.getMessage();
            deliver(() -> callBack.requestSuccess(success, result));
        });
    }

    private interface ResponseHandler {
        void handle(Response response) throws IOException;
    }

    // HTTP 状态码不是 2xx 时按失败处理
    private static Call enqueue(OkHttpClient okHttpClient, final Request request, final Object callBack,
                                final ResponseHandler responseHandler) {
        LogUtil.i("http-->" + request.method() + "-->" + request.url());
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(request, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Turning a non-2xx status into an IOException sends it down the same failure
                    // path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    // An IOException thrown while reading or saving the body is also reported
                    // through requestFailure.
                    responseHandler.handle(response);
                } catch (IOException e) {
                    deliverFailure(request, e, callBack);
                } finally {
                    // Closing in finally releases the connection even when the handler threw.
                    response.close();
                }
            }
        });
        return call;
    }

    private static String readBody(Response response) throws IOException {
        // string() reads the whole body into memory, which is why downloads use saveFile instead.
        String body = response.body().string();
        LogUtil.i("http-->result-->" + body);
        return body;
    }

    private static File saveFile(Response response, String dirPath, final ProgressDataCallBack callBack)
            throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A URL that ends in a slash has an empty last segment, so the file is then named
        // download.
        List<String> segments = response.request().url().pathSegments();
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.isEmpty() ? "download" : name);

        ResponseBody body = response.body();
        // contentLength is -1 when the server sends no length; progress is then reported after
        // every chunk.
        final long total = body.contentLength();
        InputStream is = body.byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[2048];
            long current = 0;
            int lastPercent = -1;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                current += len;
                // 只在百分比变化时通知，避免主线程消息太多
                int percent = total > 0 ? (int) (current * 100 / total) : -1;
                if (total <= 0 || percent != lastPercent) {
                    lastPercent = percent;
                    // The running count is copied into an effectively final local so the lambda
                    // captures this chunk's value.
                    long read = current;
                    deliver(() -> callBack.onProgress(total, read));
                }
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }

    // 回调里会抛出的异常统一捕获记录
    private interface Delivery {
        void run() throws Exception;
    }

    private static void deliver(final Delivery delivery) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    delivery.run();
                } catch (Exception e) {
                    LogUtil.e("http-->callback-->" + e);
                    e.printStackTrace();
                }
            }
        });
    }

    private static void deliverFailure(final Request request, final IOException e, final Object callBack) {
        LogUtil.e("http-->failure-->" + request.url() + "-->" + e);
        deliver(() -> {
            // A callback object that implements none of the three interfaces gets no failure
            // notice.
            if (callBack instanceof DataCallBack) {
                ((DataCallBack) callBack).requestFailure(request, e);
            } else if (callBack instanceof DataCallBackDefault) {
                ((DataCallBackDefault) callBack).requestFailure(request, e);
            } else if (callBack instanceof ProgressDataCallBack) {
                ((ProgressDataCallBack) callBack).requestFailure(request, e);
            }
        });
    }
}
