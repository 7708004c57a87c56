/*
 * A background thread that maps an image URL to a cache file named by the MD5 of the URL plus its
 * extension. It downloads the file when it is missing and downloading is allowed, then posts the
 * result to a Handler. The message is sent even when the download failed or was skipped, so the
 * receiver has to check that the file exists.
 */
package com.weltatra.android.sdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class ImageDownloader extends Thread {
    private static final String LOG_TAG = ImageDownloader.class
            .getSimpleName();

    String url;
    /**
     * Neither backupUrl nor subDir is set by the constructor. While null, no fallback download
     * happens and the base cache path is used directly.
     */
    String backupUrl;
    String localDir;
    String fileName;
    String subDir;
    Handler handler;
    boolean usingBackup = false;
    String imgTag = "";
    boolean canDownload = false;

    public ImageDownloader(String url, Handler handler,String imgTag,boolean canDownload) {
        this.url = url;
        this.handler = handler;
        this.imgTag = imgTag;
        this.canDownload = canDownload;
    }

    private void notifyResult() {
        Message msg = handler.obtainMessage();
        // what = -9999 marks the message. obj carries the full local path, and the bundle carries
        // the server URL actually used, the directory, the file name and an optional tag.
        msg.what = -9999;
        msg.obj = localDir + fileName;
        Bundle bundle = new Bundle();
        if (usingBackup) {
            bundle.putString("SERVERPATH", backupUrl);
        } else {
            bundle.putString("SERVERPATH", url);
        }
        bundle.putString("LOCALPATH", localDir);
        bundle.putString("FILENAME", fileName);
        if (imgTag != null && !"".equals(imgTag)) {
            bundle.putString("DOWNIMG_TAG",imgTag);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }



    @Override
    public void run() {
        super.run();
        try {
            String ext = url.substring(url.lastIndexOf("."));
            fileName = CodecUtil.md5(url).concat(ext);
            localDir = ValidationUtil.isNotEmpty(subDir)?ActivityHelper.getBaseCachePath().concat(subDir):ActivityHelper.getBaseCachePath();
            //判断如果本地文件不存在 就去下载
            boolean fileExist = new File(localDir + fileName).exists();
            if (!fileExist&&canDownload) {
                boolean flag = HttpDownloader.downloadFile(url, localDir, fileName);
                // Setting usingBackup makes the message report the backup URL. The backup
                // download's own result is not checked.
                if (!flag && ValidationUtil.isNotEmpty(backupUrl)) {
                    usingBackup = true;
                    HttpDownloader.downloadFile(backupUrl, localDir, fileName);
                }
            }
            notifyResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
