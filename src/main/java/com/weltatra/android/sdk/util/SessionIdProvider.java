/*
 * Produces one device UUID per process, held in a static field that the first constructor fills
 * under a class lock with a double null check. It looks first in a SharedPreferences file, then in
 * a Base64-encoded file on external storage. Only if both are empty does it derive a name-based
 * UUID from the Android ID or telephony device ID, or fall back to a random one. A new UUID is
 * written to both stores. getDeviceUuid retries the file write while the file is still empty, e.g.
 * once storage permission is granted.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class SessionIdProvider {

    protected static UUID deviceUuid;

    public SessionIdProvider(Context context) {

        if (deviceUuid == null) {
            synchronized (SessionIdProvider.class) {
                if (deviceUuid == null) {
                    String uuidInFile = readFileUuid();

                    final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    // The file value only serves as the default, so a stored preference wins over
                    // the file.
                    final String id = prefs.getString("device_id", uuidInFile.isEmpty() ? null : uuidInFile);

                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file, else in the id file
                        deviceUuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // A null Android ID, or one equal to the listed literal, falls through
                            // to the telephony device ID.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                // nameUUIDFromBytes is deterministic, so the same ID string always
                                // gives the same UUID. randomUUID is used only when no device ID
                                // is available either.
                                deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        // 将生成的id 存在pref文件中
                        prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                        writeUuidFile(deviceUuid.toString());
                    }
                }
            }
        }
    }


    /**
     * 写入id
     *
     * @param uuid
     */
    private void writeUuidFile(String uuid) {
        // Writes only when reading the file back gives an empty value, so an existing file is not
        // overwritten.
        if(readFileUuid().isEmpty()) {
            if (ActivityHelper.checkPermission_WRITE_EXTERNAL_STORAGE()) {
                FileStorage.saveTextToFile(CodecUtil.encode(uuid), getUuidDirectory(), getUuidFileName());
            }
        }
    }

    /**
     * 读取文件id
     *
     * @return
     */
    public static String readFileUuid() {
        // Gated on the write-storage permission check, which is used here for reading as well.
        // Without it the result is "", and a null decode result is also mapped to "".
        String temp = "";
        if (ActivityHelper.checkPermission_WRITE_EXTERNAL_STORAGE()) {
            temp = CodecUtil.decode(FileStorage.readFile(getUuidDirectory()
                    + getUuidFileName()));
            Log.e("DeviceUuidFactory","获取到："+ temp);
        } else {
            Log.e("DeviceUuidFactory","没读取权限-getFIleUUID");

        }
        if (temp == null) {
            temp = "";
        }
        return temp;
    }

    private static String getUuidDirectory() {
        // A hidden directory under the external storage root. When storage is not mounted, the
        // root part is "".
        return FileStorage.getSdCardPath().concat(".weltatra").concat(File.separator);
    }

    private static String getUuidFileName() {
        return "weltatra_id_content.txt";
    }

    public UUID getDeviceUuid() {
        writeUuidFile(deviceUuid.toString());
        return deviceUuid;
    }


}
