// Stand-in for the file downloader library's DownloadFileInfo: where a download goes and how far it got.
package org.wlf.filedownloader;

public class DownloadFileInfo {

    private final String filePath;
    volatile long downloadedSize;
    volatile long fileSize = -1;

    DownloadFileInfo(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
