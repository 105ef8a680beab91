/*
 * Plays one short bundled sound through a SoundPool on the notification stream. The constructor
 * reads the volume, builds the pool in the form the running Android version supports, and starts
 * an asynchronous load. play does nothing until the load listener has set loaded.
 */
package com.alnonix.eZRecharger;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

class SoundPlayer  {
    private final SoundPool soundPool;
    private final int soundID;
    private final float volume;
    private boolean loaded;

    SoundPlayer(Activity activity) {
        loaded=false;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION),
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // Volume is a 0-to-1 ratio taken once here; for example, level 5 of 7 gives about 0.71.
        // Later changes to the stream volume do not reach play.
        volume = currentVolume / maxVolume;
        // The volume keys in this activity then adjust the notification stream this sound uses.
        activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib).setMaxStreams(5);
            soundPool = builder.build();
        } else
            //noinspection deprecation
            soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

       soundID = soundPool.load(activity, R.raw.soundwav, 1);
    }

    void play() {
        if (loaded) {
            // Plays at equal left and right volume, priority 1, with no loop, at rate 1.2 so the
            // clip is a little faster and higher.
            soundPool.play(soundID, volume, volume, 1, 0, 1.2f);
        }
    }


}
