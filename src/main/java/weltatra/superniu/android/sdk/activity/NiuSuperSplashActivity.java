package weltatra.superniu.android.sdk.activity;

import android.app.Activity;

/**
 * 游戏开屏的基类
 */
public abstract class NiuSuperSplashActivity extends Activity {
}
