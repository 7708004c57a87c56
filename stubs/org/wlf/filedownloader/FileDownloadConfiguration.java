// Stand-in for the file downloader library's configuration: download folder, retries and timeout.
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {

    String fileDownloadDir;
    int retryDownloadTimes;
    int connectTimeout = 15000;

    public static class Builder {

        private final FileDownloadConfiguration config = new FileDownloadConfiguration();

        public Builder(Context context) {
        }

        public Builder configFileDownloadDir(String dir) {
            config.fileDownloadDir = dir;
            return this;
        }

        // Downloads run one thread each, so the task count is not limited.
        public Builder configDownloadTaskSize(int size) {
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            config.retryDownloadTimes = times;
            return this;
        }

        public Builder configConnectTimeout(int millis) {
            config.connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return config;
        }
    }
}
