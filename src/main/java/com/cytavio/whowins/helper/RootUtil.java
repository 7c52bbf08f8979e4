package com.cytavio.whowins.helper;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, or an su binary in one of
 * the usual places.
 */
public class RootUtil {

    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String _tags = Build.TAGS;
        if (_tags != null && _tags.contains("test-keys")) {
            return true;
        }
        for (String _path : SU_PATHS) {
            if (new File(_path).exists()) {
                return true;
            }
        }
        return false;
    }
}
