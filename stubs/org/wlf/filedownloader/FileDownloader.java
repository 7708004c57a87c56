// Stand-in for the file downloader library: downloads a url over HTTP on its own thread into the configured
// folder (file named after the url's last path part) and reports to the registered listeners on the main thread.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class FileDownloader {

    private static FileDownloadConfiguration config;
    private static final List<OnFileDownloadStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnDownloadFileChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    public static void init(FileDownloadConfiguration configuration) {
        config = configuration;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.add(listener);
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.remove(listener);
    }

    // Every download starts from the first byte, so a restart is a start.
    public static void reStart(String url) {
        start(url);
    }

    public static void start(final String url) {
        final FileDownloadConfiguration cfg = config;
        new Thread(() -> download(url, cfg)).start();
    }

    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = new DownloadFileInfo(fileOf(url, config).getPath());
        listener.onDeleteDownloadFilePrepared(info);
        File file = new File(info.getFilePath());
        if (deleteDownloadedFile && file.exists() && !file.delete()) {
            listener.onDeleteDownloadFileFailed(info, new DeleteDownloadFileFailReason("cannot delete " + file));
            return;
        }
        listener.onDeleteDownloadFileSuccess(info);
        for (OnDownloadFileChangeListener l : changeListeners) {
            l.onDownloadFileDeleted(info);
        }
    }

    private static File fileOf(String url, FileDownloadConfiguration cfg) {
        String name = new File(url.replaceFirst("[?#].*", "")).getName();
        return new File(cfg.fileDownloadDir, name.isEmpty() ? "download" : name);
    }

    private static void download(String url, FileDownloadConfiguration cfg) {
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            fail(new FileDownloadStatusFailReason(url, e.getMessage(), FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e), null);
            return;
        }
        DownloadFileInfo info = new DownloadFileInfo(fileOf(url, cfg).getPath());
        // Unlike the library, which reports waiting for downloads queued behind its task limit,
        // this stub never calls onFileDownloadStatusWaiting or onFileDownloadStatusPaused, because
        // every start gets its own thread at once.
        post(l -> l.onFileDownloadStatusPreparing(info));
        for (int retry = 1; ; retry++) {
            try {
                fetch(u, info, cfg);
                post(l -> l.onFileDownloadStatusCompleted(info));
                return;
            } catch (FileDownloadStatusFailReason e) {
                fail(e, info);
                return;
            } catch (IOException e) {
                if (retry > cfg.retryDownloadTimes) {
                    fail(new FileDownloadStatusFailReason(url, e.toString(), e instanceof SocketTimeoutException
                            ? FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT : FileDownloadStatusFailReason.TYPE_NETWORK_DENIED, e), info);
                    return;
                }
                final int times = retry;
                post(l -> {
                    if (l instanceof OnRetryableFileDownloadStatusListener) {
                        ((OnRetryableFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, times);
                    }
                });
            }
        }
    }

    private static void fetch(URL url, DownloadFileInfo info, FileDownloadConfiguration cfg) throws IOException, FileDownloadStatusFailReason {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(cfg.connectTimeout);
        conn.setReadTimeout(cfg.connectTimeout);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            File file = new File(info.getFilePath());
            File dir = file.getParentFile();
            boolean created = !file.exists();
            dir.mkdirs();
            info.fileSize = conn.getContentLengthLong();
            info.downloadedSize = 0;
            if (info.fileSize > dir.getUsableSpace()) {
                throw new FileDownloadStatusFailReason(url.toString(), "storage space is full",
                        FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, null);
            }
            post(l -> l.onFileDownloadStatusPrepared(info));
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                if (created) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        for (OnDownloadFileChangeListener l : changeListeners) {
                            l.onDownloadFileCreated(info);
                        }
                    });
                }
                byte[] buffer = new byte[8192];
                long mark = System.currentTimeMillis();
                long markSize = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - mark >= 500) {
                        // KB/s, and the seconds left at that speed
                        final float speed = (info.downloadedSize - markSize) * 1000f / 1024 / (now - mark);
                        final long remaining = (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                        post(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                        mark = now;
                        markSize = info.downloadedSize;
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void fail(FileDownloadStatusFailReason reason, DownloadFileInfo info) {
        post(l -> l.onFileDownloadStatusFailed(reason.getUrl(), info, reason));
    }

    private static void post(Consumer<OnFileDownloadStatusListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnFileDownloadStatusListener l : statusListeners) {
                event.accept(l);
            }
        });
    }
}
