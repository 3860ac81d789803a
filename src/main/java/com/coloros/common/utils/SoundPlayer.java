/*
 * Plays short sounds through one process-wide SoundPool on the system audio stream, limited to a
 * single stream. Sound ids are cached by file path, so playSound(path) loads a file on first use
 * and reuses its id afterwards. loadGlobalDeleteSound preloads one system sound once.
 * isGlobalDeleteSoundEnabled reads a secure setting so that callers can skip playback when it is
 * off.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import java.util.HashMap;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    private static final String TAG = "SoundPlayer";
    /**
     * Created eagerly when the class loads, so the pool lives as long as the process.
     */
    private static SoundPlayer instance = new SoundPlayer();

    private SoundPool soundPool;
    private HashMap<String, Integer> soundIds = new HashMap<>();
    private boolean globalDeleteSoundLoaded = false;

    private SoundPlayer() {
        SoundPool.Builder builder = new SoundPool.Builder();
        AudioAttributes attribute = new AudioAttributes.Builder().setLegacyStreamType(
                AudioManager.STREAM_SYSTEM).build();
        // With one stream, starting a sound while another is playing stops the earlier one.
        builder.setMaxStreams(1);
        builder.setAudioAttributes(attribute);
        soundPool = builder.build();
        soundPool.setOnLoadCompleteListener(this);
    }

    public static SoundPlayer getInstance() {
        return instance;
    }

    public void loadGlobalDeleteSound() {
        if (globalDeleteSoundLoaded) {
            return;
        }
        loadSound("/system/media/audio/ui/global_delete.ogg");
        globalDeleteSoundLoaded = true;
    }

    public int loadSound(String path) {
        // Loading is asynchronous: the id is returned at once, and completion is only logged in
        // onLoadComplete.
        int soundId = soundPool.load(path, 1);
        Debugger.logDebug(TAG, "load: " + soundId);
        soundIds.put(path, soundId);
        return soundId;
    }

    public void playSound(int soundId) {
        int status = soundPool.play(soundId, 1, 1, 1, 0, 1);
        Debugger.logDebug(TAG, "play: soundId:" + soundId + ",status:" + status);
    }

    public void playSound(String path) {
        Integer soundId = soundIds.get(path);
        if (null != soundId) {
            playSound(soundId);
        } else {
            playSound(loadSound(path));
        }
    }

    public boolean isGlobalDeleteSoundEnabled(Context context) {
        int deleteSoundSwitch = -1;
        try {
            // A missing setting counts as 1 (enabled), while a lookup failure keeps -1 and so
            // reads as disabled.
            deleteSoundSwitch = Settings.Secure.getInt(context.getContentResolver(),
                "global_delete_sound", 1);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "isGlobalDeleteSoundSwitchOpen Exception: ", e);
        }
        Debugger.logDebug(TAG, "isGlobalDeleteSoundSwitchOpen deleteSoundSwitch " + deleteSoundSwitch);
        return (deleteSoundSwitch == 1);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Debugger.logDebug(TAG, "onLoadComplete: sampleId:" + sampleId + ",status:" + status);
    }
}
