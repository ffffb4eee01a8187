package com.selrifen.v5.libs.kayvannj;

/**
 * Holds a fragment's pending permission request. Nothing in the SDK makes one, so an answer that
 * comes back through onRequestPermissionsResult has nothing to run.
 */
public class PermissionUtil {

    public static class PermissionRequestObject {

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
