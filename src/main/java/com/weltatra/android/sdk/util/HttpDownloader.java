/*
 * Downloads one URL with Apache HttpClient into a local file through FileStorage.saveStreamToFile
 * and reports success as a boolean. A fresh client is built per call with a 6-second connect
 * timeout and a 30-second read timeout. The finally block aborts the request and shuts down the
 * connection manager on every path, including failures.
 */
package com.weltatra.android.sdk.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.InputStream;

public class HttpDownloader {
    // 根据URL下载文件并保存到本地目录，返回值表示是否成功
    public static boolean downloadFile(String url,String localDir, String fileName) {

        HttpGet httpGet = null;
        DefaultHttpClient httpClient = null;
        boolean flag = true;
        try {
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 6000);// 设置连接超时时间
            HttpConnectionParams.setSoTimeout(httpParams, 30000);// 设置读取网络数据超时时间
            httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                // 通过HttpResponse 的getEntity()方法获取服务器端返回的数据
                HttpEntity httpEntity = httpResponse.getEntity();
                // The body must report a length above 43 bytes or an unknown length (negative). A
                // 200 response of 0 to 43 bytes counts as failure, and nothing is written.
                if (httpEntity != null && (httpEntity.getContentLength() > 43 || httpEntity.getContentLength() < 0)) {
                    InputStream instreams = httpEntity.getContent();
                    // Success means the save returned a path. A read error inside it deletes the
                    // file and yields false.
                    flag = FileStorage.saveStreamToFile(instreams,localDir,fileName) != null;
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            if (httpGet != null) {
                httpGet.abort();
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return flag;
    }
}
