/*
 * Switches the camera flash on and off as a torch, and sends the user to a permission screen when
 * that fails. On API 23+ it calls CameraManager.setTorchMode on the first camera id; a specific
 * camera-service error clears useCamera2 for the rest of the process, and from then on the legacy
 * Camera is used, held in a static field, opened lazily and revalidated by getCamera. The static
 * torchOn flag is shared by all callers and gates both turnOnTorch and turnOffTorch.
 * showTorchPermissionDialog picks a manufacturer-specific settings screen, and each route falls
 * back to a generic dialog on failure.
 */
package com.galrizo.old.flashlight.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.Toast;

import com.galrizo.old.flashlight.R;

public class TorchController {
    /**
     * Legacy camera handle, non-null from a successful open until releaseCamera.
     */
    private static Camera camera;
    /**
     * Cached system CameraManager, cleared by releaseCamera and fetched again lazily.
     */
    private static CameraManager cameraManager;
    /**
     * True while this class considers the flash lit; turnOnTorch acts only when it is false, and
     * turnOffTorch only when it is true.
     */
    public static boolean torchOn = false;
    /**
     * Off-screen preview target for the legacy path, so the preview can start with no visible
     * surface.
     */
    private static SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    /**
     * Starts true and is set false only by the error fallback in turnOnTorch, after which every
     * later call takes the legacy Camera path.
     */
    private static boolean useCamera2 = true;

    /**
     * Returns the open legacy camera after probing it with getParameters; if the probe throws, the
     * handle is released and a fresh one opened. Returns null when opening fails.
     */
    public static Camera getCamera() {
        if (camera == null) {
            return openCamera();
        } else {
            try {
                //检查camera是否失效
                camera.getParameters();
                return camera;
            } catch (Exception e) {
                e.printStackTrace();
                //失效release后open新的camera
                releaseCamera();
                return openCamera();
            }
        }
    }

    private static Camera openCamera() {
        try {
            // The null check runs under the class lock, so concurrent openCamera calls open at
            // most one Camera.
            synchronized (TorchController.class) {
                if (camera == null) {
                    camera = Camera.open();
                }
                return camera;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the field is reset so the next call starts from a clean state.
            releaseCamera();
            return null;
        }
    }

    public static void releaseCamera() {
        // Also drops the cached CameraManager, so the next getCameraManager call fetches it again.
        cameraManager = null;
        try {
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulls the field even if release threw, so getCamera will open a new camera next time.
        camera = null;
    }

    /**
     * Returns true only if the flash was on and was switched off. The camera2 path turns off the
     * first camera id; the legacy path sets FLASH_MODE_OFF and stops the preview but keeps the
     * Camera open. Returns false with no action when torchOn is already false.
     */
    public static boolean turnOffTorch(Context context) {
        if (torchOn) {
            if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = getCameraManager(context);
                if (cameraManager != null) {
                    try {
                        // An empty id list throws here and is caught, which leads to the false
                        // result below.
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.stopPreview();
                        torchOn = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After any failure the flag stays true, so callers still see the torch as on and a
            // later call can try again.
            torchOn = true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Performs the same steps as turnOffTorch, with the same results and flag updates.
     */
    public static boolean turnOffTorchFallback(Context context) {
        if (torchOn) {
            if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = getCameraManager(context);
                if (cameraManager != null) {
                    try {
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();

                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.stopPreview();
                        torchOn = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            torchOn = true;
            return false;
        } else {
            return false;
        }
    }

    //弹出授权窗口
    private static void showPermissionDialog(final Context context) {
        // Plain notice with a single dismiss button; it is non-cancelable, so that button is the
        // only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_logo_);
        builder.setTitle(R.string.permission_default_title);
        builder.setMessage(R.string.permission_default_message);
        builder.setPositiveButton(R.string.permission_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns null below API 23 or once useCamera2 is false, which steers the torch methods onto
     * the legacy Camera.
     */
    public static CameraManager getCameraManager(Context context) {
        if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            return cameraManager;
        } else {
            return null;
        }
    }

    //跳转到华为权限管理
    private static void openHuaweiPermission(Context context) {
        try {
            // Starts a fixed system-manager component with this package name as an extra; if the
            // component is absent, startActivity throws and the generic dialog appears.
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.galrizo.old.flashlight");
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
            Toast.makeText(context, R.string.permission_huawei_toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    //跳转到魅族权限管理
    private static void openMeizuPermission(Context context) {
        try {
            // Targets a vendor action rather than an explicit component, so any activity declaring
            // that action with the default category can receive it; the toast follows only a
            // successful start.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.galrizo.old.flashlight");
            context.startActivity(intent);
            Toast.makeText(context, R.string.permission_meizu_toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    //跳转到OPPO权限管理界面
    private static void openOppoPermission(Context context) {
        try {
            // Each candidate is checked with resolveActivity before starting: the first screen,
            // then a second one, each with its own toast, and the generic dialog when neither
            // resolves.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = ComponentName.unflattenFromString("com.coloros.safecenter/.permission.singlepage.PermissionSinglePageActivity");
            intent.setComponent(comp);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                //备用方案2
                comp = ComponentName.unflattenFromString("com.coloros.safecenter/.permission.PermissionManagerActivity");
                intent.setComponent(comp);
                info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    showPermissionDialog(context);
                    return;
                } else {
                    Toast.makeText(context, R.string.permission_oppo_toast2, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.permission_oppo_toast1, Toast.LENGTH_LONG).show();
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    //跳转到三星权限管理界面
    private static void openSamsungPermission(Context context) {
        try {
            // Two settings activities are tried in turn; unlike most other routes, the toast here
            // is shown after startActivity.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = ComponentName.unflattenFromString("com.android.settings/.GridSettings");
            intent.setComponent(comp);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                context.startActivity(intent);
                Toast.makeText(context, R.string.permission_samsung_toast1, Toast.LENGTH_LONG).show();
            } else {
                //备用方案2
                comp = ComponentName.unflattenFromString("com.android.settings/.Settings");
                intent.setComponent(comp);
                info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    showPermissionDialog(context);
                } else {
                    context.startActivity(intent);
                    Toast.makeText(context, R.string.permission_samsung_toast2, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    //跳转到锤子权限管理界面
    private static void openSmartisanPermission(Context context) {
        try {
            // Single candidate: it is started when it resolves, otherwise the generic dialog is
            // shown.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = ComponentName.unflattenFromString("com.smartisanos.security/.PermissionsActivity");
            intent.setComponent(comp);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                context.startActivity(intent);
                Toast.makeText(context, R.string.permission_smartisan_toast, Toast.LENGTH_LONG).show();
            } else {
                showPermissionDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    //跳转到vivo权限管理界面
    private static void openVivoPermission(Context context) {
        try {
            // If the explicit component does not resolve, the launch intent of a security app
            // package is tried instead, and the generic dialog is shown when that also fails to
            // resolve.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");
            intent.setComponent(comp);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                //备用方案2
                intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    showPermissionDialog(context);
                    return;
                } else {
                    Toast.makeText(context, R.string.permission_vivo_toast2, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.permission_vivo_toast1, Toast.LENGTH_LONG).show();
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    //跳转到小米权限管理界面
    private static void openXiaomiPermission(Context context) {
        try {
            // Tries the app-permission editor and switches to a second class name when it does not
            // resolve; the second one is started without a check, so if it is missing too the
            // exception path shows the generic dialog.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_pkgname", "com.galrizo.old.flashlight");
            ComponentName comp = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.setComponent(comp);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            }
            context.startActivity(intent);
            Toast.makeText(context, R.string.permission_xiaomi_toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    /**
     * Synchronized, so concurrent requests to turn on are serialized; returns true only when it
     * lit the flash from the off state, and false with no action when torchOn is already true.
     */
    public synchronized static boolean turnOnTorch(Context context) {
        if (!torchOn) {
            if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = getCameraManager(context);
                if (cameraManager != null) {
                    try {
                        // Only the first camera id is used.
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, true);
                        torchOn = true;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This exact message disables camera2 for good and retries; the recursive
                        // call takes the legacy branch because useCamera2 is now false, so it
                        // recurses at most once. Any other exception ends in false.
                        if ("Bad argument passed to camera service".equals(e.getMessage())) {
                            //有些手机上是这样的异常，降级使用camera1去模拟闪光灯
                            useCamera2 = false;
                            return turnOnTorch(context);
                        }

                    }
                }
            } else {
                try {
                    Camera camera = getCamera();

                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        // The flash mode is set first, then the preview is bound to the static
                        // off-screen texture and started.
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        camera.setPreviewTexture(surfaceTexture);
                        camera.startPreview();
                        torchOn = true;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no manager or camera was available or an exception was caught; torchOn
            // is left false.
            torchOn = false;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Non-cancelable prompt whose positive button opens the settings route for the device maker
     * and whose negative button only closes it.
     */
    public static void showTorchPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Target icon size is 26 dp in pixels; e.g. density 3.0 gives 78 px, so a 144 px wide logo
        // is scaled by 78/144 ≈ 0.54. Logos at or below the target are never enlarged.
        int logoSize = Math.round(context.getResources().getDisplayMetrics().density * 26f);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_logo_);
        int srcSize = bitmap.getWidth();
        if (logoSize < srcSize) {
            Matrix matrix = new Matrix();
            float scale = ((float) logoSize) / srcSize;
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcSize, srcSize, matrix, true);
        }
        Drawable logoDrawable = new BitmapDrawable(context.getResources(), bitmap);

        builder.setIcon(logoDrawable);
        builder.setTitle(R.string.premission_title_open);
        builder.setMessage(R.string.permission_message_open);
        builder.setPositiveButton(R.string.permission_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Build.MANUFACTURER is lower-cased before matching, so differences in case do not
                // matter; makers not listed get the generic dialog.
                switch (Build.MANUFACTURER.toLowerCase()) {
                    case "huawei":
                        openHuaweiPermission(context);
                        break;
                    case "xiaomi":
                        openXiaomiPermission(context);
                        break;
                    case "vivo":
                        openVivoPermission(context);
                        break;
                    case "meizu":
                        openMeizuPermission(context);
                        break;
                    case "oppo":
                        openOppoPermission(context);
                        break;
                    case "samsung":
                        openSamsungPermission(context);
                        break;
                    case "smartisan":
                        openSmartisanPermission(context);
                        break;
                    default:
                        showPermissionDialog(context);
                }
                // Dismissed after the chosen route has started its activity or shown the generic
                // dialog.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.permission_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
