/*
 * Downloads an APK from a URL passed in the launching intent, shows its progress, and opens the
 * system installer when it finishes. onCreate builds a target path and configures the shared
 * FileDownloader with it, registers the listeners, binds the views, and then reads the extras and
 * restarts the download. Each status callback updates the progress bar, the description and the
 * single button through showStatus, and a button click starts the download again. On completion
 * the file is installed if it exists; otherwise its record is deleted and deleteListener restarts
 * the download.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.FileStorage;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class WeltatraGameDownloadApkActivity extends WeltatraGameBaseActivity {

    public static final String TAG = WeltatraGameDownloadApkActivity.class.getSimpleName();

    ProgressBar progressBar;
    Button gotoGameButton;
    TextView descView;
    TextView titleView;

    /**
     * Set from the boolean WELTATRA_TYPE extra, default false; when true, the activity finishes
     * right after handing the APK to the installer.
     */
    boolean finishWhenDone = false;
    /**
     * Becomes true only in the completion callback, once the file exists; every other status
     * callback sets it back to false.
     */
    boolean downloadComplete = false;
    /**
     * The download URL from the APPAAME_url extra; every start, reStart and delete call on
     * FileDownloader uses it as the key.
     */
    String apkUrl = "";
    /**
     * Built in onCreate, given to the downloader configuration as its download directory, and
     * chmod'ed again on completion.
     */
    String apkPath = "";


    /**
     * Drives the whole screen from FileDownloader status events, each through showStatus. The
     * button is enabled only in the failed, paused and completed states, so the user can act only
     * there.
     */
    private OnFileDownloadStatusListener downloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {// 下载失败
            String type = failReason.getType();
            failReason.getUrl();

            // The generic message is set first; the branches below overwrite the description for
            // four known failure types, and any other type keeps this text. The button is enabled,
            // so a click calls FileDownloader.start again.
            showStatus("下载出错！", true, "点击继续下载");

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(type)) {
                // 下载 url 出错
                descView.setText("下载地址出错...");
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(type)) {
                // 存储空间已经满了
                descView.setText("本地存储空间不足...");
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(type)) {
                // 网络异常
                descView.setText("无法访问网络...");
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(type)) {
                // 网络超时
                descView.setText("连接超时...");
            }

            failReason.getCause();

            // The toast joins the URL and the failure message with no separator.
            ActivityHelper.showToast(url + failReason.getMessage());
            downloadComplete = false;
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {// 准备下载
            showStatus("正在连接资源", false, "准备中...");
            downloadComplete = false;
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {// 已经连接到了资源
            showStatus("已经连接到了资源", false, "准备下载...");
            downloadComplete = false;
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
                                                    long remainingTime) {// 下载中
            //单位：kb/s

            double downloadedMegabytes = downloadFileInfo.getDownloadedSizeLong() / 1024f / 1024f;
            double totalMegabytes = downloadFileInfo.getFileSizeLong() / 1024f / 1024f;

            // Both sizes are turned into megabytes rounded to two decimals before dividing, all in
            // float, so a zero total does not throw. Example: 5,242,880 of 20,971,520 bytes gives
            // 5.0 and 20.0 MB, so progress is (int)(100 * 5.0 / 20.0) = 25.
            int progress = (int) (100 * (Math.round(downloadedMegabytes * 100) / 100f) / (Math.round(totalMegabytes * 100) / 100f));
            progressBar.setProgress(progress);
            // Secondary progress runs ahead of the main progress by the share of the file that one
            // second at the current speed would cover, plus 1. Example: 512 KB/s on 20.0 MB gives
            // (int)(100 * 512 / 1024 / 20.0) = 2, so 2 + 1 + 25 = 28.
            progressBar.setSecondaryProgress( (int) (100 * downloadSpeed / 1024 / (Math.round(totalMegabytes * 100) / 100f)) + 1 + progress);
            // For the example above this reads "25%   5.0M/20.0M    512.0KB/s".
            String statusText = progress + "%   " + Math.round(downloadedMegabytes * 100) / 100f + "M/" + Math.round(totalMegabytes * 100) / 100f + "M    " + downloadSpeed + "KB/s";
            showStatus(statusText, false, "紧张更新中，新版立马杀到");
            downloadComplete = false;
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {// 等待下载
            showStatus("正在等待下载", false, "正在等待下载...");
            downloadComplete = false;
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {// 下载已被暂停
            showStatus("下载已暂停", true, "继续下载...");
            downloadComplete = false;
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {// 下载完成
            String filePath = downloadFileInfo.getFilePath(); // 文件地址
            // Both the configured path and the reported file path get mode 755 before the
            // installer is asked to open the file.
            chmodFile(apkPath);
            chmodFile(filePath);
            progressBar.setProgress(100);
            showStatus("已下载完成", true, "安装");
            File mFile = new File(filePath);
            // If the reported file is gone, the record for apkUrl is deleted through
            // FileDownloader, and deleteListener then starts the download again.
            if (mFile.exists()) {// 安装包存在就安装，否则删除后重新下载
                installApk(mFile);
                downloadComplete = true;
                if (finishWhenDone) {
                    finish();
                }
            } else {
                FileDownloader.delete(apkUrl, true, deleteListener);
            }
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {// 失败后重试中
            showStatus("正在重试下载", false, "正在重试下载...");
            downloadComplete = false;
        }
    };

    /**
     * Empty change callbacks; registered in initDownloader and unregistered in onDestroy together
     * with the status listener.
     */
    private OnDownloadFileChangeListener fileChangeListener = new OnDownloadFileChangeListener() {
        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {

        }
    };


    /**
     * Success and failure both call FileDownloader.start(apkUrl), so the download restarts whether
     * or not the old record could be removed; the prepared callback only logs.
     */
    private OnDeleteDownloadFileListener deleteListener = new OnDeleteDownloadFileListener() {
        @Override
        public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
            Log.e("000000000000000000004", "准备删除中。。。");
        }

        @Override
        public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
            FileDownloader.start(apkUrl);
            Log.e("000000000000000000005", "删除成功。。。");
        }

        @Override
        public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
            FileDownloader.start(apkUrl);
            Log.e("000000000000000000003", failReason.toString());
        }
    };

    /**
     * Sets the description, enables or disables the button, and swaps its background: one drawable
     * for disabled and another for enabled, both looked up by resource name.
     */
    private void showStatus(String message, boolean enable, String btnText) {
        descView.setText(message);
        gotoGameButton.setEnabled(enable);
        gotoGameButton.setText(btnText);
        if (!enable) {
            gotoGameButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_btn_get_verify_again_bg"));
        } else {
            gotoGameButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_btn_red_color_off"));

        }
    }

    /**
     * Runs chmod 755 on the path as a child process. start() returns without waiting for the
     * command to end, and an IOException from launching it is only printed.
     */
    private void chmodFile(String path) {
        String[] command = {"chmod", "755", path};
        ProcessBuilder builder = new ProcessBuilder(command);
        try {
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds since the epoch as a decimal string, by integer division of the millisecond
     * clock; 12,345 ms gives "12". It makes the APK file name differ for launches in different
     * seconds.
     */
    private static String currentTimeStamp() {
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * Must run before readIntentExtras, which calls FileDownloader.reStart. Configures the shared
     * downloader with apkPath as its directory, 3 parallel tasks, 2 retries and a 25,000 ms
     * connect timeout, then registers both listeners.
     */
    private void initDownloader() {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        builder.configFileDownloadDir(apkPath);
        builder.configDownloadTaskSize(3);// 允许同时下载的任务数
        builder.configRetryDownloadTimes(2);// 重试次数
        builder.configConnectTimeout(25 * 1000);// 超时时间，单位：毫秒
        FileDownloader.init(builder.build());

        FileDownloader.registerDownloadStatusListener(downloadStatusListener);// 注册回调
        FileDownloader.registerDownloadFileChangeListener(fileChangeListener);
    }

    /**
     * Reads the title, the finish flag and the URL from the launching intent. A null or empty URL
     * shows an error status with a disabled button and returns before any download starts;
     * otherwise reStart runs with the current apkUrl.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (ValidationUtil.isNotNull(intent)) {
            if (intent.hasExtra("APPAAME_title")) {
                String title = intent.getStringExtra("APPAAME_title");
                titleView.setText(title);
            }
            if (intent.hasExtra("WELTATRA_TYPE")) {
                finishWhenDone = intent.getBooleanExtra("WELTATRA_TYPE", false);
            }
            if (intent.hasExtra("APPAAME_url")) {
                apkUrl = intent.getStringExtra("APPAAME_url");
                if (ValidationUtil.isNull(apkUrl) || ValidationUtil.isEmpty(apkUrl)) {
                    showStatus("下载链接错误，请联系客服！", false, "无法下载");
                    return;
                }
            }
        }

        FileDownloader.reStart(apkUrl);
    }

    private void findViews() {
        titleView = (TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_mTitleView_view_download_result"));
        descView = (TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_view_download_result_desc"));
        gotoGameButton = (Button) this.findViewById(ActivityHelper.getIdResId("niuviewid_btn_download_result_goto_game"));
        progressBar = (ProgressBar) this.findViewById(ActivityHelper.getIdResId("niuviewid_pgb_download"));
        // Only the button gets a click listener; its clicks arrive in onClick.
        setClickListeners(this, ActivityHelper.getIdResId("niuviewid_btn_download_result_goto_game"));
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_download_apk"));

        // Applies chmod 755 to the files directory given by FileStorage before anything is
        // downloaded.
        chmodFile(FileStorage.getFilesDirPath());
        // Gives a name like <external files dir>/niuniuapk/<package>_<versionName>_<seconds>.apk,
        // so launches in different seconds get different paths.
        apkPath = this.getExternalFilesDir("niuniuapk") + File.separator + getPackageName() + "_" + ActivityHelper.getCurrentVersionName() + "_" + currentTimeStamp() + ".apk";
        LogUtils.d("下载路径", "======= " + apkPath);
        // Order matters: the downloader must be configured before readIntentExtras restarts the
        // download, and the views must be bound before that method writes the title or the status.
        initDownloader();
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed here so the shared downloader no longer calls into this
        // activity's views after it is gone.
        super.onDestroy();
        // 取消注册回调
        FileDownloader.unregisterDownloadStatusListener(downloadStatusListener);
        FileDownloader.unregisterDownloadFileChangeListener(fileChangeListener);
    }

    /**
     * Left empty, so the back key does nothing while this screen is shown.
     */
    @Override
    public void onBackPressed() {
        // 下载过程中屏蔽返回键
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Whatever text the button shows, a click calls FileDownloader.start(apkUrl).
        if (ActivityHelper.getIdResId("niuviewid_btn_download_result_goto_game") == id) {
                FileDownloader.start(apkUrl);
        }
    }

    // 安装 Apk
    public void installApk(File mFile) {
        // Builds a VIEW intent for the APK MIME type that runs in a new task.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Above API 23, a content URI from the FileProvider with authority <package>.file_provider
        // is used, and read access is granted to the receiving app; older versions get a plain
        // file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".file_provider", mFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // 添加这一句表示对目标应用临时授权该 Uri 所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
        }

        // Verify it resolves
        PackageManager packageManager = getPackageManager();
        // The intent is started only when at least one activity resolves it; otherwise nothing
        // happens.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            startActivity(intent);
        }
    }
}
