/*
 * Checks, requests and reports Android runtime permissions, and also shows a confirm dialog.
 * Callers first call getMissingPermissions, then pass its result to requestPermissions. That
 * method stores the request code and callback in static fields and, when something is still
 * missing on Android 6.0 or later, opens RequestPermissionActivity. The hosting activity later
 * hands the system result to handlePermissionResult, which compares the code with the stored one
 * and calls the stored callback with granted or denied, saying whether any denied permission is
 * now permanently refused. Because this state is static, only the most recent request can receive
 * a result.
 */
package com.dropbox.mfsdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dropbox.mfsdk.view.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Callback of the latest requestPermissions call; each new request replaces it, and it stays
     * set after a result has been delivered.
     */
    private static PermissionCallback callback;

    /**
     * -1 means no request has been made yet; otherwise it is the code a result must carry to reach
     * callback.
     */
    private static int pendingRequestCode = -1;

    /**
     * 检查缺失的权限
     */
    public static String[] getMissingPermissions(@NonNull Context context, @NonNull String[] permissions) {

        // Collects denied permissions in input order; an empty input or an all-granted input gives
        // an empty array, whose length requestPermissions then uses to decide whether to ask.
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
            if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }


    /**
     * 判断当前版本中部分权限是否被永久拒绝
     * 对于android6.0以下一直返回false
     */
    private static boolean isPermanentlyDenied(@NonNull Context context, @NonNull String... permissions) {
        // Before Android 6.0 permissions are granted at install, so nothing can be permanently
        // denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        boolean denied = false;
        for (String permission : permissions) {
            // context must be an Activity or this cast throws. A false rationale after a denial is
            // read as "don't ask again", and one such permission marks the whole set; e.g. CAMERA
            // with rationale true and RECORD_AUDIO with false gives true.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            if (!showRationale) {
                denied = true;
                break;
            }
        }
        return denied;
    }


    public static void handlePermissionResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, int[] grantResult) {

        // Results carrying another code, or arriving before any request, are ignored.
        if (pendingRequestCode != -1 && requestCode == pendingRequestCode) {
            if (callback != null) {

                List<String> failedPermissions = new ArrayList<>();

                // grantResult and permissions are parallel arrays; an empty grantResult leaves no
                // failures and so reports granted.
                for (int i = 0; i < grantResult.length; i++) {
                    if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                        failedPermissions.add(permissions[i]);
                    }
                }

                if (failedPermissions.size() > 0) {
                    String[] array = failedPermissions.toArray(new String[failedPermissions.size()]);
                    boolean permanentlyDenied = isPermanentlyDenied(activity, array);
                    callback.onPermissionDenied(array, permanentlyDenied);
                } else {
                    callback.onPermissionGranted();
                }
            }
        }
    }


    public static void requestPermissions(@NonNull Context context, @NonNull int requestCode, @NonNull String[] missingPermissions, PermissionCallback cb) {

        // Code and callback are stored before the early return below, so a later result with this
        // code still reaches cb.
        pendingRequestCode = requestCode;
        callback = cb;

        // Nothing missing, or a device below Android 6.0, grants at once without showing any
        // screen.
        if (missingPermissions.length <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
        } else {
            startPermissionActivity(context, missingPermissions, requestCode);
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public static void startPermissionActivity(@NonNull Context context, @NonNull String[] permissions, @NonNull int requestCode) {
        // The permission screen is launched from the caller's activity; any other context is
        // rejected before an intent is built.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an Activity");
        }
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        // The permission list and code travel as extras keyed "permissions" and "requestCode".
        intent.putExtra("permissions", permissions);
        intent.putExtra("requestCode", requestCode);
        context.startActivity(intent);
    }


    public interface PermissionCallback {

         void onPermissionGranted();

         /**
          * permanentlyDenied is true when at least one entry in permissions no longer shows a
          * rationale.
          */
         void onPermissionDenied(String[] permissions, boolean permanentlyDenied);

    }


    /**
     * message is shown as literal text, while confirmTextName and cancelTextName are resource
     * names. Without cancelTextName there is no negative button and onCancel never fires.
     */
    public static void showConfirmDialog(Context context, String message, String confirmTextName, String cancelTextName, final ConfirmCallback confirmCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Title comes from the "auth_notice" string resource, while the message text is used as
        // given.
        builder.setTitle(ResourceHelper.getString(context, "auth_notice"));
        builder.setMessage(message);
        // Back and outside taps are ignored, so the dialog closes only through its buttons and
        // confirmCallback must be non-null when one is pressed.
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceHelper.getString(context, confirmTextName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCallback.onConfirm();
            }
        });
        if (cancelTextName != null && !cancelTextName.isEmpty()) {
            builder.setNegativeButton(ResourceHelper.getString(context, cancelTextName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmCallback.onCancel();
                }
            });
        }
        builder.create().show();
    }

    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }



}
