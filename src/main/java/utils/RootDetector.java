package utils;

import android.os.Build;

import java.io.File;

/**
 * Signs that the device is rooted: a build signed with test keys, or an su binary.
 */
public class RootDetector {
    private static final String[] SU_FOLDERS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
            "/data/local/"};

    public boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    public boolean hasSuBinary() {
        for (String folder : SU_FOLDERS) {
            if (new File(folder + "su").exists()) return true;
        }
        return false;
    }
}
