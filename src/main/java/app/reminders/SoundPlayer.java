/*
 * Plays a sound from a URI on the music stream at a requested volume, then puts the user's
 * previous volume back. savedVolume is shared between play and the completion listener, with -1
 * meaning that nothing is saved.
 */
package app.reminders;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class SoundPlayer {
    Context context;
    MediaPlayer player = null;
    int defaultVolume = 4;
    int savedVolume = -1;

    public SoundPlayer(Context _context){
        context = _context;
        player = new MediaPlayer();
    }


    public void play(int volume, String soundUri ){


        if(soundUri == null)    return;
        Uri u = Uri.parse(soundUri);
        // reset returns the reused player to idle so that a new data source can be set.
        player.reset();
        player.setOnCompletionListener(completionListener);
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume is saved only when none is held, so a second play before completion keeps the
        // original level rather than the raised one.
        if(savedVolume==-1)
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        try{
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            player.setDataSource(context, u);
            // prepare blocks until the sound is ready. Any failure from setting the volume,
            // setting the source or preparing restores the saved volume in the catch.
            player.prepare();
            player.start();
        }catch(Exception e){
            if(savedVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                savedVolume = -1;
            }
        }
    }

    /**
     * Restores the saved volume and resets the player after playback
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp){
            // Completion clears savedVolume, so a later play saves the user's current volume.
            if(savedVolume != -1) {
                AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                savedVolume = -1;
            }
            player.reset();
        }
    };
}
