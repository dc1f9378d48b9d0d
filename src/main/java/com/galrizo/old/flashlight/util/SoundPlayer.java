/*
 * Plays three short effect sounds through one SoundPool shared by the whole process. play asks
 * getPool for the pool. The first call builds it in initPool, loads the three raw resources and
 * stores their sound IDs in soundIds under keys 1 to 3. Later calls reuse both static fields, and
 * play maps its type argument to one of those IDs.
 */
package com.galrizo.old.flashlight.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.galrizo.old.flashlight.R;

public class SoundPlayer {
    /**
     * Built once in initPool and not released here; getPool reads it without taking the lock.
     */
    private static SoundPool soundPool;
    /**
     * Keys 1, 2 and 3 map to the IDs returned by SoundPool.load for the toggle, move and end
     * sounds.
     */
    private static SparseIntArray soundIds;

    /**
     * 初始化SoundPool
     */
    private static SoundPool initPool(Context context) {
        synchronized (SoundPlayer.class) {
            // Rechecked under the class lock, so two threads that both saw null in getPool build
            // only one pool.
            if (soundPool == null) {
                // API 21 and later use the builder; older versions use the old constructor with
                // the same five-stream limit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SoundPool.Builder builder = new SoundPool.Builder();
                    //传入音频数量
                    builder.setMaxStreams(5);
                    //AudioAttributes是一个封装音频各种属性的方法
                    AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                    //设置音频流的合适的属性
                    attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
                    attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);

                    //加载一个AudioAttributes
                    AudioAttributes attr = attrBuilder.build();
                    builder.setAudioAttributes(attr);
                    soundPool = builder.build();
                } else {
                    //第一个参数：播放音频的数量
                    //第二个参数：播放的类型
                    //第三个参数：音频的质量
                    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                }

                if (soundIds == null) {
                    soundIds = new SparseIntArray();
                    soundIds.put(1, soundPool.load(context.getApplicationContext(), R.raw.sound_toggle, 1));
                    soundIds.put(2, soundPool.load(context.getApplicationContext(), R.raw.adjustment_move, 1));
                    soundIds.put(3, soundPool.load(context.getApplicationContext(), R.raw.adjustment_end, 1));
                }
                try {
                    // Sleeps 100 ms while holding the lock, so the first play call returns only
                    // after this pause; an interrupt is only printed.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return soundPool;
        }
    }

    /**
     * 播放音效
     *
     * @param type 音效类型（1~3），其他值不播放
     */
    public static void play(Context context, int type) {

        SoundPool pool = getPool(context);
        // Values other than 1, 2 and 3 fall through without playing; each case plays at full left
        // and right volume, priority 1, no loop and normal rate.
        switch (type) {
            case 2:
                pool.play(soundIds.get(2), 1, 1, 1, 0, 1);
                break;
            case 3:
                pool.play(soundIds.get(3), 1, 1, 1, 0, 1);
                break;
            case 1:
                pool.play(soundIds.get(1), 1, 1, 1, 0, 1);
                break;
        }
    }

    /**
     * 得到SoundPool 实例
     */
    private static SoundPool getPool(Context context) {
        SoundPool pool = soundPool;
        // Once the field is set, this returns it without locking; only an unset field leads to
        // initPool.
        if (pool == null) {
            return initPool(context);
        } else {
            return pool;
        }
    }

}
