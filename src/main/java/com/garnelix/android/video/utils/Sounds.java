/*
 * Plays three short sound effects (shutter, saved clip, tap) through one shared SoundPool on the
 * ring stream. load() must run before any play method, because it fills in the sound ids and the
 * AudioManager that play() reads. Each sound plays at the ring stream's current level.
 */
package com.garnelix.android.video.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garnelix.android.Alert;
import com.garnelix.android.R;

public class Sounds {
    private final SoundPool pool;
    private int shutterSoundId;
    private int clipIsSavedSoundId;
    private int tapSoundId;
    private AudioManager audioManager;

    private static final class SoundsHolder {
        /**
         * The holder idiom creates the single instance when getInstance first touches this class.
         */
        private static Sounds instance = new Sounds();
    }

    private Sounds() {
        // Allows up to three sounds at once.
        pool = new SoundPool(3, AudioManager.STREAM_RING, 0);
    }

    public static Sounds getInstance() {
        return SoundsHolder.instance;
    }

    public void load() {
        shutterSoundId = pool.load(Alert.APP_CTX, R.raw.snapsound, 1);
        clipIsSavedSoundId = pool.load(Alert.APP_CTX, R.raw.clipsound, 1);
        tapSoundId = pool.load(Alert.APP_CTX, R.raw.tapsound, 1);

        audioManager = (AudioManager) Alert.APP_CTX.getSystemService(Context.AUDIO_SERVICE);
    }

    public void shutter() {
        play(shutterSoundId);
    }

    public void clipIsSaved() {
        play(clipIsSavedSoundId);
    }

    public void tap() {
        play(tapSoundId);
    }

    private void play(int id) {
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The volume scales with the ring stream, so a ring level of 3 out of a maximum of 7 plays
        // both channels at about 0.43.
        float volume = actualVolume / maxVolume;
        pool.play(id, volume, volume, 1, 0, 1.0f);
    }
}
