/*
 * Inspects each response passing through this OkHttp interceptor and refreshes the api_token when
 * the server says it has expired. A 200 response whose JSON code is 9 or 6 counts as expired. The
 * stored token and its time are removed, a new token is fetched with a separate blocking GET and
 * saved, and it replaces the api_token parameter of the original URL before the request is sent
 * once more. The body is read from a buffered copy, so the response returned can still be read by
 * the caller.
 */
package com.zenmevel.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenmevel.app.MyApplication;
import com.zenmevel.model.CodeJson;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.StringUtil;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class ApiTokenInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {


        LogUtil.i("ApiTokenInterceptor-->拦截器");
        Request request = chain.request();
        // Only one retry is made, and its response is returned as is even if it also reports an
        // expired token. If no new token comes back the first response is returned unchanged, and
        // an IOException from the token fetch propagates out of intercept.
        Response response = chain.proceed(request);
        LogUtil.i("response.code=" + response.code());
        if (response.code() == 200) {

            if (isTokenExpired(response)) {
                deleteApiToken();

                String newApiToken = getApiTokenFromServer();
                if (newApiToken != null) {
                    String oldUrl = request.url().toString();

                    String newUrl = StringUtil.replaceUrlData(oldUrl, "api_token", newApiToken);
                    LogUtil.i("newApiToken: replaced in url");
                    // Built from chain.request(), so headers and method are kept and only the URL
                    // changes.
                    request = chain.request().newBuilder()
                            .url(newUrl)
                            .build();
                    response = chain.proceed(request);

                }
            }
        }


        return response;
    }

    /**
     * 判断response中Token是否失效
     */
    private boolean isTokenExpired(Response response) {


        // Codes 9 and 6 both count as expired; any other code, a body that is not JSON, or a null
        // body string gives false, since Gson returns null for null input.
        if (response.code() == 200) {
            Gson gson = new Gson();
            String result = null;
            try {
                result = getResponseBody(response);
                LogUtil.i("result-->" + result);
                CodeJson codeJson = gson.fromJson(result, CodeJson.class);
                if (codeJson != null) {
                    LogUtil.i("codeJson-->" + codeJson.getCode());
                    return (codeJson.getCode() == 9 || codeJson.getCode() == 6);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return false;
    }


    public String getResponseBody(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        String bodyString = null;
        // contentLength is -1 when unknown, which still passes the check below; only a known
        // length of 0 yields null.
        long contentLength = responseBody.contentLength();
        // Bodies with a Content-Encoding other than identity, such as gzip, are skipped and null
        // is returned, since their raw bytes would not decode as text.
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();


            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // If the charset is unsupported the assignment is skipped and UTF-8 stays in
                    // effect.
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {

                    e.printStackTrace();
                }
            }

            if (isPlaintext(buffer) && contentLength != 0) {


                // Reading from a clone leaves the buffered bytes in place, so the same body can
                // still be consumed downstream.
                bodyString = buffer.clone().readString(charset);


            }

        }

        return bodyString;

    }


    /**
     * Checks at most the first 64 bytes and 16 code points; any control character other than
     * whitespace marks the body as binary. A body starting with {"code":9 passes, one starting
     * with byte 0x00 fails, and an empty buffer returns true.
     */
    static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }


    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


    private String getApiTokenFromServer() throws IOException {
        String apiToken = null;
        String tokenUrl = GetRequestUrl.makeApiTokenUrl();
        // A fresh client with no interceptors, so the token request is not intercepted here and
        // cannot loop back into intercept.
        OkHttpClient mOkHttpClient = new OkHttpClient();

        //创建一个Request
        final Request.Builder requestBuilder = new Request.Builder().url(tokenUrl);
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        LogUtil.i("url-->" + request.url());
        Call mcall = mOkHttpClient.newCall(request);

        Response response = mcall.execute();
        Response resp = response.newBuilder().build();

        // string() reads the whole body and closes it.
        String result = resp.body().string();
        Gson gson = new Gson();
        CodeJson codeJson = null;
        try {
            codeJson = gson.fromJson(result, CodeJson.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Success is signalled by an empty message; data then holds the new token, which is saved
        // with the current time.
        if (codeJson != null && TextUtils.isEmpty(codeJson.getMessage())) {
            saveApiToken(codeJson.getData());
            apiToken = codeJson.getData();
        } else {
            LogUtil.i("getApiTokenFromServer-->获取新的apitoken失败");
        }
        return apiToken;

    }


    /**
     * Returns the stored token, or "" when none is stored; the saved time is read only for
     * logging.
     */
    public static String getApiTokenFromLocal() {
        String apiToken = (String) SPUtil.get(MyApplication.getApplication(), "api_token", "");
        long time = (long) SPUtil.get(MyApplication.getApplication(), "api_token_time", 0L);
        LogUtil.i("nowTime-->" + time);
        return apiToken;
    }


    /**
     * The token and its save time are written as a pair under api_token and api_token_time;
     * deleteApiToken removes the same two keys.
     */
    private void saveApiToken(String apiToken) {
        long nowTime = System.currentTimeMillis();
        LogUtil.i("saveApiToken-->noTime-->" + nowTime);

        SPUtil.put(MyApplication.getApplication(), "api_token", apiToken);
        SPUtil.put(MyApplication.getApplication(), "api_token_time", nowTime);

    }

    private void deleteApiToken() {
        SPUtil.remove(MyApplication.getApplication(), "api_token");
        SPUtil.remove(MyApplication.getApplication(), "api_token_time");
    }


}
