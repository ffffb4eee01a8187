package com.selrifen.v5.libs.kayvannj;

import android.content.pm.PackageManager;

/**
 * Runs one of two actions when a permission answer comes back through a fragment's
 * onRequestPermissionsResult.
 */
public class PermissionUtil {

    public static class PermissionRequestObject {
        private final int requestCode;
        private final Runnable onAllGranted;
        private final Runnable onAnyDenied;

        public PermissionRequestObject(int requestCode, Runnable onAllGranted, Runnable onAnyDenied) {
            this.requestCode = requestCode;
            this.onAllGranted = onAllGranted;
            this.onAnyDenied = onAnyDenied;
        }

        /**
         * Results for other request codes are ignored. An empty result (the request was
         * interrupted) counts as denied.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) return;
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) allGranted = false;
            }
            if (allGranted) {
                onAllGranted.run();
            } else {
                onAnyDenied.run();
            }
        }
    }
}
