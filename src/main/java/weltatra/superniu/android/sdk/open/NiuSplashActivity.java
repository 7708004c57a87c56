/*
 * Abstract splash activity that a game extends; it passes every callback except onBackPressed to
 * the parent class, and logs stop, destroy, resume, pause, restart and back-press events at error
 * level under one tag.
 */
package weltatra.superniu.android.sdk.open;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import weltatra.superniu.android.sdk.activity.NiuSuperSplashActivity;

/**
 * 游戏开屏的activity
 **/
public abstract class NiuSplashActivity extends NiuSuperSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("NiuSplashActivity", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("NiuSplashActivity", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("NiuSplashActivity", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("NiuSplashActivity", "onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("NiuSplashActivity", "onRestart");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so pressing back only writes this log line and the
        // parent's back handling, including the default finish, does not run.
        Log.e("NiuSplashActivity", "onBackPressed");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
