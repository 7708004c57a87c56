// Stand-in for the file downloader library's download status listener.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {

        public static final String TYPE_URL_ILLEGAL = "TYPE_URL_ILLEGAL";
        public static final String TYPE_STORAGE_SPACE_IS_FULL = "TYPE_STORAGE_SPACE_IS_FULL";
        public static final String TYPE_NETWORK_DENIED = "TYPE_NETWORK_DENIED";
        public static final String TYPE_NETWORK_TIMEOUT = "TYPE_NETWORK_TIMEOUT";

        private final String url;
        private final String type;

        public FileDownloadStatusFailReason(String url, String message, String type, Throwable cause) {
            super(message, cause);
            this.url = url;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }
}
