package com.weltatra.android.sdk.util.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.PreferenceStore;
import com.weltatra.android.sdk.util.dialog.FloatTipDialog;

/**
 * Whether the app is in the foreground, and the overlay permission the float menu and the welcome
 * toast need.
 */
public class AppStateManager {
    private static AppStateManager instance;

    public static AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public boolean isForeground(Context c) {
        return WeltatraGameMenuService.isAppInForeground(c, c.getPackageName());
    }

    // True when overlays may be drawn.
    public boolean hasShown(Context c) {
        // Below API 23 the overlay permission is granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(c);
    }

    // Tells about the permission once per launch (init clears the key) and opens its settings page on confirm.
    public void show(final Context c) {
        // A one-element array lets the listener reach the dialog, which is created after it.
        final FloatTipDialog[] dialog = new FloatTipDialog[1];
        dialog[0] = new FloatTipDialog(c, new FloatTipDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isDirect) {
                // Only a direct confirm opens the settings and dismisses; otherwise the dialog
                // stays open.
                if (isDirect) {
                    c.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + c.getPackageName())));
                    dialog[0].dismiss();
                }
            }
        });
        dialog[0].show();
        // Marks the tip as shown for this launch.
        PreferenceStore.getInstance().putString("WELTATRA_KEY_SHOWFLOATPER", "1");
    }
}
