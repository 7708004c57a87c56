package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltaTraGameScreenCaptureActivity;
import com.weltatra.android.sdk.activity.WeltatraGameBindBlogActivity;
import com.weltatra.android.sdk.activity.WeltatraGameSelectImageActivity;
import com.weltatra.android.sdk.ads.WeltatraGameBannerAdsView;
import com.weltatra.android.sdk.config.SdkPaths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The update download from init, and the screens and the view that a caller starts: bind blog, images, capture, banner. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerScreensTest extends GameTest {
    private static final String APK = "/files/game-2.0.apk";

    private String update() throws Exception {
        return "http://127.0.0.1:" + Launcher.settingPort() + APK;
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void acceptedUpdateDownloadsWithProgressAndOffersTheInstall() throws Exception {
        serve("--update", update(), "--force", "1");
        Context app = phone.startGame();
        assertTrue(ExampleGameActivity.CALLBACKS.isEmpty());
        List<String> progress = new ArrayList<>();
        FileDownloader.registerDownloadStatusListener(new OnSimpleFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo info, float speed, long remaining) {
                // read the screen once the download screen has shown this step
                new Handler(Looper.getMainLooper()).post(() -> progress.add(text("niuviewid_view_download_result_desc")));
            }
        });
        phone.click("android:button1");
        assertTrue(progress.toString(), progress.size() > 0 && progress.get(0).matches("\\d+%   .*M/1\\.0M .*KB/s"));
        assertEquals("已下载完成", text("niuviewid_view_download_result_desc"));
        assertEquals("安装", text("niuviewid_btn_download_result_goto_game"));
        Intent install = phone.outside.get(phone.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(1048576, apk.readAllBytes().length);
        }
        assertTrue(ExampleGameActivity.CALLBACKS.isEmpty());
    }

    @Test
    public void declinedUpdateFinishesInit() throws Exception {
        serve("--update", update(), "--force", "1");
        phone.startGame();
        phone.click("android:button2");
        assertEquals("callback 66173005", ExampleGameActivity.CALLBACKS.get(0).substring(0, 17));
    }

    @Test
    public void updateForInformationOnlyFinishesInitOnOk() throws Exception {
        serve("--update", update(), "--force", "0");
        phone.startGame();
        assertFalse(phone.screen().contains("android:button2"));
        phone.click("android:button1");
        assertEquals("callback 66173005", ExampleGameActivity.CALLBACKS.get(0).substring(0, 17));
    }

    @Test
    public void forcedUpdateWhoseFileIsNotServedShowsTheFailureAndRetries() throws Exception {
        serve("--update", update(), "--force", "2", "--update-size", "0");
        phone.startGame();
        assertFalse(phone.screen().contains("android:button2"));
        phone.click("android:button1");
        assertEquals("无法访问网络...", text("niuviewid_view_download_result_desc"));
        assertEquals("点击继续下载", text("niuviewid_btn_download_result_goto_game"));
        server.stop();
        serve("--update", update(), "--force", "2");
        phone.click("niuviewid_btn_download_result_goto_game");
        assertEquals("已下载完成", text("niuviewid_view_download_result_desc"));
    }

    @Test
    public void bindBlogLoadsItsPageAndReturnsThePagesJson() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        game.startActivityForResult(new Intent(game, WeltatraGameBindBlogActivity.class).putExtra("weibo_type", 1), 7);
        phone.settle();
        Activity blog = phone.top();
        WebView page = (WebView) phone.find("weltatra_web_container");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(SdkPaths.ServerUrls.sdkHostAlt3 + "?v=3&mode=1&access=2&pid="));
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("User-Agent1"));
        assertEquals("绑定新浪微博", text("niuviewid_mTextView_view_titlebar"));
        phone.js("handleReturnResult", "{\"status\":\"1\"}", "{\"openid\":\"w123\",\"nickname\":\"Li\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(blog).getResultCode());
        assertEquals("{\"openid\":\"w123\",\"nickname\":\"Li\"}", shadowOf(blog).getResultIntent().getStringExtra("json"));
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
    }

    @Test
    public void imageSelectionPicksUpToFiveOfTheDevicesImagesAndReturnsTheirPaths() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            File photo = new File(game.getExternalFilesDir("DCIM"), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap image = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
                image.eraseColor(0xFF2060A0 + 0x301000 * i);
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(photo.getPath());
        }
        // the phone's media store holds these images (column DATA: their paths)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor images = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                paths.forEach(path -> images.addRow(new Object[] {path}));
                return images;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        game.startActivityForResult(new Intent(game, WeltatraGameSelectImageActivity.class), 8);
        phone.settle();
        Activity select = phone.top();
        GridView chosen = (GridView) phone.find("niuviewid_gdv_select_image");
        chosen.performItemClick(null, 0, 0); // the "add" cell
        phone.settle();
        GridView grid = (GridView) ((ViewGroup) phone.find("niuviewid_image_grid")).getChildAt(0);
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多选择5张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(5/5)", text("niuviewid_commit"));
        phone.click("niuviewid_commit");
        assertEquals(5, chosen.getAdapter().getCount());
        phone.click("niuviewid_btn_ensure_select");
        assertEquals(paths.subList(0, 5), shadowOf(select).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void screenCaptureAsksTheSystemAndCloses() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        game.startActivity(new Intent(game, WeltaTraGameScreenCaptureActivity.class));
        phone.settle();
        Activity capture = phone.top();
        Intent ask = phone.outside.get(phone.outside.size() - 1);
        MediaProjectionManager projection = game.getSystemService(MediaProjectionManager.class);
        assertEquals(projection.createScreenCaptureIntent().getComponent(), ask.getComponent());
        // the system's consent screen: refused (Robolectric has no media projection to grant)
        shadowOf(capture).receiveResult(ask, Activity.RESULT_CANCELED, null);
        phone.settle();
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
    }

    @Test
    public void bannerAdLoadsItsImageShowsItAndClosesWithCode12() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        List<Integer> codes = new ArrayList<>();
        WeltatraGame.getInstance().setMessageCallBack((code, data) -> codes.add(code));
        WeltatraGameBannerAdsView banner = new WeltatraGameBannerAdsView(game);
        game.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        banner.loadAds("top");
        phone.settle();
        Bitmap ad = ((BitmapDrawable) ((ImageView) phone.find("niuviewid_image_banner_ads")).getDrawable()).getBitmap();
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        assertEquals(Math.min(screen.widthPixels, screen.heightPixels), ad.getWidth());
        assertEquals(Math.round(50 * screen.density), ad.getHeight());
        phone.click("niuviewid_btn_close_banner_ads");
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(List.of(12), codes);
    }
}
