package weltatra.superniu.android.sdk.open;

import com.weltatra.android.sdk.listener.OnProcessListener;

/**
 * 游戏的回调接口: finishProcess(code, bundle), the message under key ""
 */
public interface NiuSuperSDKListener extends OnProcessListener {
}
