package weltatra.superniu.android.sdk.util;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 获取设备标识 (oaid, vaid, aaid)
 */
public class DeviceIdFetcher {
    private DeviceIdListener listener;

    public DeviceIdFetcher(DeviceIdListener listener) {
        this.listener = listener;
    }

    public void requestIds(Context context) {
        // no ids provider on this device: all three ids are empty
        listener.OnIdsAvalid("oaid=&vaid=&aaid=");
    }

    public interface DeviceIdListener {
        void OnIdsAvalid(@NonNull String ids);
    }
}
