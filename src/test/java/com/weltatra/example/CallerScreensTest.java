/*
 * Robolectric tests, drawn with native graphics, for the update prompt that the game's start can
 * show and for the screens and view the game opens by its own calls: blog binding, image
 * selection, screen capture and the banner ad. Each test passes serve the server behaviour it
 * needs, starts the game, acts on views by id and checks view text, outgoing intents, the game's
 * callback lines or server counts. The update tests cover accepting, declining, an
 * information-only prompt and a failed download retried against a restarted server.
 */
package com.weltatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.activity.WeltatraGameBindBlogActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The update download from init, and the screens and the view that the game starts itself: bind blog, images, capture, banner. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerScreensTest extends GameTest {
    /**
     * Path of the update file on the test server; update() joins it to the settings port to form
     * the URL passed as --update.
     */
    private static final String APK = "/files/game-2.0.apk";

    private String update() throws Exception {
        return "http://127.0.0.1:" + Launcher.settingPort() + APK;
    }

    private String lastLine() {
        return ExampleGameActivity.CALLBACKS.get(ExampleGameActivity.CALLBACKS.size() - 1);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void acceptedUpdateDownloadsWithProgressAndOffersTheInstall() throws Exception {
        serve("--update", update(), "--force", "1");
        Context app = phone.startGame();
        // No callback yet, because init has not finished while the update prompt is open.
        assertTrue(ExampleGameActivity.CALLBACKS.isEmpty());
        List<String> progress = new ArrayList<>();
        // Each download step posts a read of the progress label to the main looper, collecting the
        // shown texts in order.
        FileDownloader.registerDownloadStatusListener(new OnSimpleFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo info, float speed, long remaining) {
                // read the screen once the download screen has shown this step
                new Handler(Looper.getMainLooper()).post(() -> progress.add(text("niuviewid_view_download_result_desc")));
            }
        });
        phone.click("android:button1");
        // The first progress text must be a percent, three spaces, the downloaded size over 1.0M,
        // then a speed in KB/s; on failure the message shows the whole list.
        assertTrue(progress.toString(), progress.size() > 0 && progress.get(0).matches("\\d+%   .*M/1\\.0M .*KB/s"));
        assertEquals("已下载完成", text("niuviewid_view_download_result_desc"));
        assertEquals("安装", text("niuviewid_btn_download_result_goto_game"));
        // The install request is the last intent sent outside the app; its data URI must open
        // through the app's content resolver and hold all 1048576 bytes, which is the 1.0M shown.
        Intent install = phone.outside.get(phone.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(1048576, apk.readAllBytes().length);
        }
        // Even after a finished download no init callback has arrived.
        assertTrue(ExampleGameActivity.CALLBACKS.isEmpty());
    }

    @Test
    public void declinedUpdateFinishesInit() throws Exception {
        serve("--update", update(), "--force", "1");
        phone.startGame();
        phone.click("android:button2");
        // substring(0, 17) is exactly the length of "callback 66173005", so only that prefix of
        // the first callback is compared.
        assertEquals("callback 66173005", ExampleGameActivity.CALLBACKS.get(0).substring(0, 17));
    }

    @Test
    public void updateForInformationOnlyFinishesInitOnOk() throws Exception {
        serve("--update", update(), "--force", "0");
        phone.startGame();
        // With --force 0 there is no cancel button, and OK alone finishes init.
        assertFalse(phone.screen().contains("android:button2"));
        phone.click("android:button1");
        assertEquals("callback 66173005", ExampleGameActivity.CALLBACKS.get(0).substring(0, 17));
    }

    @Test
    public void forcedUpdateWhoseFileIsNotServedShowsTheFailureAndRetries() throws Exception {
        // --update-size 0 leaves no file to serve, so the download fails; the server is then
        // restarted with the file, and the retry button downloads it.
        serve("--update", update(), "--force", "2", "--update-size", "0");
        phone.startGame();
        // Force 2 also shows no cancel button.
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
        phone.startGame().bindBlog(1);
        phone.settle();
        WebView page = (WebView) phone.find("weltatra_web_container");
        // The page URL starts with the settings server and fixed query parameters, and the load
        // carries a User-Agent1 header.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:" + Launcher.settingPort() + "?v=3&mode=1&access=2&pid="));
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("User-Agent1"));
        assertEquals("绑定新浪微博", text("niuviewid_mTextView_view_titlebar"));
        // The page's JS call passes a status and a JSON body; the game's result line begins "1
        // -1", where -1 is Activity.RESULT_OK, and holds the body under json=.
        phone.js("handleReturnResult", "{\"status\":\"1\"}", "{\"openid\":\"w123\",\"nickname\":\"Li\"}");
        assertTrue(lastLine(), lastLine().startsWith("result 1 -1 {") && lastLine().contains("json={\"openid\":\"w123\",\"nickname\":\"Li\"}"));
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
    }

    @Test
    public void bindBlogTakesNoResultFromAPageOfAnotherHost() throws Exception {
        serve();
        phone.startGame().bindBlog(1);
        phone.settle();
        WebView page = (WebView) phone.find("weltatra_web_container");
        String other = "http://other.example/bind";
        // Moves the page to another host the way the web view would; the later JS result must then
        // be ignored and the bind screen stay on top.
        if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other)) {
            page.loadUrl(other); // the web view follows the link itself
        }
        phone.js("handleReturnResult", "{\"status\":\"1\"}", "{\"openid\":\"w999\"}");
        assertFalse(lastLine(), lastLine().startsWith("result 1"));
        assertEquals(WeltatraGameBindBlogActivity.class, phone.top().getClass());
    }

    @Test
    public void imageSelectionPicksUpToFiveOfThePhonesImagesAndReturnsTheirPaths() throws Exception {
        serve();
        phone.startGame().selectImages();
        phone.settle();
        phone.clickItem("niuviewid_gdv_select_image", 0); // the "add" cell
        // Six taps against a limit of five: the sixth is refused with a toast and the counter
        // stays at 5/5.
        for (int i = 0; i < 6; i++) {
            phone.clickItem("niuviewid_image_grid", i);
        }
        assertEquals("最多选择5张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(5/5)", text("niuviewid_commit"));
        phone.click("niuviewid_commit");
        phone.click("niuviewid_btn_ensure_select");
        // The result line must list five paths ending photo0.png to photo4.png under
        // select_result.
        assertTrue(lastLine(), lastLine().matches("result 2 -1 \\{select_result=\\[(\\S+/photo[0-4]\\.png(, )?){5}]}"));
    }

    @Test
    public void aLargeSquarePhotoAndADetailedOneShowInTheSelectionTheLargeOneSampledDown() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        // A 3200 by 3200 image must be shown at most 800 wide, while the 1200 by 1500 one keeps
        // its 1200 width.
        Bitmap square = Bitmap.createBitmap(3200, 3200, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GRAY);
        Bitmap detailed = Bitmap.createBitmap(1200, 1500, Bitmap.Config.ARGB_8888); // below the size that is sampled
        Random grain = new Random(7);
        for (int y = 0; y < detailed.getHeight(); y++) {
            for (int x = 0; x < detailed.getWidth(); x++) {
                detailed.setPixel(x, y, grain.nextBoolean() ? Color.WHITE : Color.BLACK); // fine dots: over 100 KB as JPEG at any quality
            }
        }
        // Both PNGs go into the game's external DCIM files directory as photo0 and photo1.
        for (int i = 0; i < 2; i++) { // the phone's first two photos
            try (FileOutputStream out = new FileOutputStream(new File(game.getExternalFilesDir("DCIM"), "photo" + i + ".png"))) {
                (i == 0 ? square : detailed).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        game.selectImages();
        phone.settle();
        phone.clickItem("niuviewid_gdv_select_image", 0);
        phone.clickItem("niuviewid_image_grid", 0);
        phone.clickItem("niuviewid_image_grid", 1);
        phone.click("niuviewid_commit");
        ViewGroup shown = (ViewGroup) phone.find("niuviewid_gdv_select_image");
        // The grid cells share one image view id, looked up by name; children 0 and 1 hold the two
        // picked photos.
        int image = game.getResources().getIdentifier("niuviewid_image", "id", game.getPackageName());
        Bitmap first = ((BitmapDrawable) ((ImageView) shown.getChildAt(0).findViewById(image)).getDrawable()).getBitmap();
        Bitmap second = ((BitmapDrawable) ((ImageView) shown.getChildAt(1).findViewById(image)).getDrawable()).getBitmap();
        assertTrue(first.getWidth() + "", first.getWidth() <= 800);
        assertEquals(1200, second.getWidth());
    }

    @Test
    public void screenCaptureAsksTheSystemAndCloses() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        game.capture();
        phone.settle();
        Intent ask = phone.outside.get(phone.outside.size() - 1);
        MediaProjectionManager projection = game.getSystemService(MediaProjectionManager.class);
        // Compares against the component of the system's own capture intent, so no component name
        // is hard-coded.
        assertEquals(projection.createScreenCaptureIntent().getComponent(), ask.getComponent());
        phone.deny(); // the system's consent screen: refused (Robolectric has no media projection to grant)
        // After the refusal the capture screen closes and the game is back on top.
        assertEquals(ExampleGameActivity.class, phone.top().getClass());
    }

    @Test
    public void bannerAdLoadsItsImageShowsItAndClosesWithCode12() throws Exception {
        serve();
        ExampleGameActivity game = phone.startGame();
        game.banner("top");
        phone.settle();
        Bitmap ad = ((BitmapDrawable) ((ImageView) phone.find("niuviewid_image_banner_ads")).getDrawable()).getBitmap();
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        // The banner spans the screen's shorter side and is 50 dp tall rounded to pixels: at
        // density 2.0 that is 100 pixels.
        assertEquals(Math.min(screen.widthPixels, screen.heightPixels), ad.getWidth());
        assertEquals(Math.round(50 * screen.density), ad.getHeight());
        phone.click("niuviewid_image_banner_ads");
        // One tap on the image must be recorded by the server as one click for the top position.
        assertEquals(1, server.adClicks("top"));
        phone.click("niuviewid_btn_close_banner_ads");
        assertFalse(phone.screen().contains("niuviewid_image_banner_ads"));
        // Closing removes the banner and sends message 12 with APPAAME_CODE=12 in its bundle.
        assertEquals("message 12 {APPAAME_CODE=12}", lastLine());
    }
}
