/*
 * Holds the device's IMEI, MAC address and Android id in one shared instance made on first use;
 * each value starts as an empty string and changes only through its setter.
 */
package weltatra.superniu.android.sdk.data;

/**
 * 设备信息
 */
public class DeviceStore {
    private static DeviceStore instance;
    private String imei = "";
    private String macAddress = "";
    private String androidId = "";

    public static DeviceStore getInstance() {
        if (instance == null) {
            instance = new DeviceStore();
        }
        return instance;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
