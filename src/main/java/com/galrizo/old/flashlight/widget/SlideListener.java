package com.galrizo.old.flashlight.widget;

/**
 * SwitchVerticalSlide 的开关回调，open 为 true 表示开关打开
 */
public interface SlideListener {
    void onToggle(boolean open);
}
