/*
 * Overrides or releases the screen brightness of a single activity's window.
 */
package com.galrizo.old.flashlight.util;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtil {
    /**
     * 设置当前窗口的屏幕亮度
     *
     * @param value        亮度 0~255
     * @param followSystem 为 true 时不再覆盖，交还系统亮度
     */
    public static void setBrightness(Activity activity, int value, boolean followSystem) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // For example, 255 maps to 1.0 and 128 to about 0.502; the override applies only to this
        // window.
        params.screenBrightness = followSystem ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : value / 255f;
        activity.getWindow().setAttributes(params);
    }
}
