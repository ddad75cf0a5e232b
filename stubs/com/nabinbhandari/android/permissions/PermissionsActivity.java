/*
 * Stand-in for com.nabinbhandari.android:permissions (see Permissions): asks the system for the
 * missing permissions and hands the answer to the waiting PermissionHandler.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6739;
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        // Asks straight away, without the library's rationale or go-to-settings dialogs, through
        // Activity.requestPermissions, which exists only from API 23.
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request answers with empty arrays: what was asked counts as denied.
        ArrayList<String> denied = new ArrayList<>(getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied.remove(permissions[i]);
            }
        }
        PermissionHandler waiting = handler;
        handler = null;
        finish();
        if (waiting == null) {
            return;
        }
        if (denied.isEmpty()) {
            waiting.onGranted();
        } else {
            waiting.onDenied(this, denied);
        }
    }
}
