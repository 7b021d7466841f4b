/*
 * Implements the permission library's Rationale callback: lists the requested permissions by
 * display name in a dialog, then either resumes or abandons the pending request through the
 * RequestExecutor it receives. Exactly one of the executor's two calls is made, depending on the
 * button pressed.
 */
package com.torbero.supplier.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * Explains a permission request the user turned down before, then asks again or gives up.
 */
public class RuntimeRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        String names = TextUtils.join("、", Permission.transformText(context, permissions));
        // Not cancelable, so back or an outside touch cannot close it and the request is always
        // either executed or cancelled.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限提示")
                .setMessage("需要以下权限才能继续：" + names)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks for the permissions again.
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gives up the pending request.
                        executor.cancel();
                    }
                })
                .show();
    }
}
