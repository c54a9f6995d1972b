/*
 * Keeps the app context and audio manager in static fields after init, and releases each
 * MediaPlayer it listens to when playback completes.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer implements MediaPlayer.OnCompletionListener
{
	static Context context;

	public static void init(Context _context)
	{
		context = _context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	static AudioManager audioManager;

	@Override
	public void onCompletion(MediaPlayer player)
	{
		player.release();
	}
}
