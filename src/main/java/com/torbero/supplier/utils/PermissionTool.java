/*
 * Shows a dialog listing the permissions the user denied and turned off asking for again. Its
 * positive button opens this app's page in the system settings, and the negative button only
 * closes the dialog.
 */
package com.torbero.supplier.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;

import java.util.List;

public class PermissionTool {

    /**
     * Names the permissions that were denied for good and offers to open this app's settings page,
     * the only place left to grant them.
     */
    public static void showSettingDialog(final Activity activity, List<String> permissions) {
        // transformText turns the permission strings into display names, which are joined with the
        // Chinese list comma.
        String names = TextUtils.join("、", Permission.transformText(activity, permissions));
        new AlertDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("已拒绝以下权限：" + names + "\n请在-应用设置-权限-中手动开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI carrying this app's package name is what points the
                        // details screen at this app.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
