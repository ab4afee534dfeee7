/*
 * Uploads files to a server as a hand-built multipart/form-data POST over HttpURLConnection, each
 * call on a new thread of its own. uploadFile sends a URL-encoded data part and one file part;
 * uploadFiles turns a null path list into an empty one and hands it to PostFile, which adds a
 * userId part and one file part per path. The listener gets onStart first, then onFinish followed
 * by either onSuccess with the response text or onFailure, all on the worker thread. Each thread
 * prepares a Looper so Toasts can be shown from it, and loopBriefly keeps that Looper running for
 * 5 s afterwards.
 */
package com.zenmevel.activity.zhikong;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenmevel.util.ToastUtil;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 以 multipart/form-data 方式上传文件
 */
public class UploadFileUtil {

    /**
     * Runs on a new thread. Looper.prepare() lets this thread and the listener show Toasts.
     * Looper.loop() at the end returns when the looper quits, 5 s after the upload ends.
     */
    public static void uploadFile(final Context context, final String serviceurl, final String data, final String currentFilePath, final UploadFileListener uploadImageListener) {

        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                uploadImageListener.onStart();
                Log.e("UploadFile", "开始发送");

                String end = "\r\n";
                String twoHyphens = "--";
                HttpURLConnection con = null;
                DataOutputStream ds = null;
                FileInputStream fStream = null;
                try {
                    // The same boundary must appear in the Content-Type header and in every
                    // delimiter line; the closing delimiter adds a trailing "--" after it.
                    String boundary = "*****";
                    URL url = new URL(serviceurl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Charset", "UTF-8");
                    con.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);

                    ds = new DataOutputStream(con.getOutputStream());

                    ds.writeBytes(twoHyphens + boundary + end);

                    ds.writeBytes("Content-Disposition: form-data; name=\"data\""
                            + end);
                    ds.writeBytes(end);
                    // data is URL-encoded before it is written, so the server receives it escaped,
                    // e.g. "a b&c" arrives as "a+b%26c".
                    ds.writeBytes(URLEncoder.encode(data, "UTF-8") + end);
                    // The part's file name is the text after the last '/', e.g.
                    // "/sdcard/pic/a.jpg" gives "a.jpg"; with no '/', lastIndexOf returns -1, and
                    // adding 1 keeps the whole path.
                    String newName = currentFilePath.substring(currentFilePath.lastIndexOf("/") + 1, currentFilePath.length());
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; name=\"file\";"
                            + "filename=\"" + newName + "\"" + end);
                    ds.writeBytes(end);

                    Log.e("UploadFile", "取得文件的FileInputStream");
                    fStream = new FileInputStream(currentFilePath);
                    Log.e("UploadFile", "已经找到数据正在发送");
                    int bufferSize = 1024 * 10;
                    byte[] buffer = new byte[bufferSize];

                    int length = -1;
                    // Copies the file into the body in 10 KB chunks until read returns -1 at end
                    // of file.
                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                    }

                    // Each part's content must end with CRLF before the next delimiter line.
                    ds.writeBytes(end);

                    fStream.close();

                    ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                    ds.flush();

                    // 获取返回值
                    InputStream is = con.getInputStream();
                    int ch;
                    StringBuffer b = new StringBuffer();
                    // Each byte is stored as one char in the range 0 to 255, which the ISO-8859-1
                    // round trip below turns back into the original bytes.
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }

                    // onFinish comes before onSuccess here and before onFailure in the catch
                    // block.
                    uploadImageListener.onFinish();
                    // Re-decodes those bytes as UTF-8, e.g. the two response bytes C3 A9 are read
                    // as two chars and become the single char "é".
                    String servicedata = new String(b.toString().getBytes("ISO-8859-1"), "utf-8");
                    uploadImageListener.onSuccess(CodeUtil.ErrorCode.SUCCESS.index, servicedata, data, null);
                    ds.close();

                } catch (Exception e) {
                    // A Toast from this worker thread needs the Looper prepared above; it appears
                    // once loopBriefly runs the loop.
                    ToastUtil.showShort(context, "上传失败！！");
                    e.printStackTrace();
                    uploadImageListener.onFinish();
                    uploadImageListener.onFailure(CodeUtil.ErrorCode.FAIL.index, CodeUtil.ErrorCode.FAIL.name, data,null);
                } finally {
                    // The streams may already have been closed in the try block; closeQuietly
                    // ignores any error from closing them again.
                    closeQuietly(fStream);
                    closeQuietly(ds);
                    if (con != null) {
                        con.disconnect();
                    }
                }
                loopBriefly();
            }
        }).start();
    }

    public static void uploadFiles(Context context, String userid, String serviceUrl, String data, ArrayList<String> currentFilePaths, final UploadFileListener uploadImageListener) {
        // A null list becomes empty, so PostFile then sends only the userId and data parts.
        if (currentFilePaths == null) {
            currentFilePaths = new ArrayList<String>();
        } else if (currentFilePaths.size() == 0) {
        }
        PostFile(context, userid, serviceUrl, data, currentFilePaths, uploadImageListener);
    }

    public static void PostFile(final Context context, final String userId, final String serviceUrl, final String data, final ArrayList<String> currentFilePaths, final UploadFileListener uploadImageListener) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                uploadImageListener.onStart();
                System.out.print("正在发送请求！");
                String end = "\r\n";
                String twoHyphens = "--";
                DataOutputStream ds = null;
                FileInputStream fStream = null;
                try {
                    String boundary = "*****";
                    URL url = new URL(serviceUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Charset", "UTF-8");
                    con.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);

                    ds = new DataOutputStream(con.getOutputStream());
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; name=\"userId\""
                            + end);
                    ds.writeBytes(end);
                    // userId is written as is, unlike data, which is URL-encoded.
                    ds.writeBytes(userId + end);

                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; name=\"data\""
                            + end);
                    ds.writeBytes(end);
                    ds.writeBytes(URLEncoder.encode(data, "UTF-8") + end);

                    for (String currentFilePath : currentFilePaths) {
                        String newName = currentFilePath.substring(currentFilePath.lastIndexOf("/") + 1, currentFilePath.length());
                        ds.writeBytes(twoHyphens + boundary + end);
                        ds.writeBytes("Content-Disposition: form-data; name=\"file\";"
                                + "filename=\"" + URLEncoder.encode(newName, "UTF-8") + "\"" + end);
                        ds.writeBytes(end);

                        fStream = new FileInputStream(currentFilePath);
                        System.out.print("已经找到数据正在发送！");
                        // Here each file is copied in 2 KB chunks.
                        int bufferSize = 1024 * 2;
                        byte[] buffer = new byte[bufferSize];

                        int length = -1;
                        while ((length = fStream.read(buffer)) != -1) {
                            ds.write(buffer, 0, length);
                        }

                        ds.writeBytes(end);

                        fStream.close();
                    }

                    ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                    ds.flush();

                    InputStream is = con.getInputStream();
                    int ch = -1;
                    byte[] buffer = new byte[1024 * 2];
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each chunk is decoded as ISO-8859-1, which maps every byte to one char, so a
                    // UTF-8 sequence split between two reads stays intact until the whole text is
                    // re-decoded below.
                    while ((ch = is.read(buffer)) > 0) {
                        stringBuilder.append(new String(buffer, 0, ch, "ISO-8859-1"));
                    }

                    ds.close();
                    uploadImageListener.onFinish();
                    String servicedata = new String(stringBuilder.toString().getBytes("ISO-8859-1"), "utf-8");
                    // Unlike uploadFile, this call passes the listener the list of paths that were
                    // sent.
                    uploadImageListener.onSuccess(CodeUtil.ErrorCode.SUCCESS.index, servicedata, data, currentFilePaths);

                } catch (Exception e) {
                    e.printStackTrace();
                    uploadImageListener.onFinish();
                    uploadImageListener.onFailure(CodeUtil.ErrorCode.FAIL.index, CodeUtil.ErrorCode.FAIL.name, data,currentFilePaths);
                } finally {
                    closeQuietly(fStream);
                    closeQuietly(ds);
                }
                loopBriefly();
            }
        }).start();
    }

    /**
     * Runs this thread's looper, so the Toasts shown on it appear, and quits it 5 s later.
     */
    private static void loopBriefly() {
        // new Handler() attaches to this thread's Looper, which exists only because the caller ran
        // Looper.prepare(); without it the constructor throws.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // quit() makes the blocked Looper.loop() return, so run() ends and the thread
                // exits.
                Looper.myLooper().quit();
            }
        }, 5000);
        Looper.loop();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
