/*
 * A single shared text-to-speech helper around Android's TextToSpeech. Static setters store the
 * context, audio manager, language and enabled flag. getInstance creates the engine once a context
 * is set and speech is enabled, and onInit marks it ready and registers two earcons. In blocking
 * mode speak plays any leading earcon tag and queues the text with a numbered utterance id. It
 * then sleeps until onUtteranceCompleted interrupts the thread or the time runs out. The language
 * is applied to the engine just before an utterance, and only when it has changed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Speech implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
    {
    static Speech instance;
    static Context context;
    static AudioManager audioManager;
    /**
     * The language last sent to the engine; shutdown clears it so the next utterance sets the
     * language again.
     */
    static String lastLanguage = "";
    static String language = "EN";
    /**
     * The thread waiting in speakBlocking, which onUtteranceCompleted interrupts.
     */
    static Thread speakingThread = null;
    /**
     * Id of the latest blocking utterance; only a completion carrying this id ends the wait.
     */
    static int utteranceCounter = 0;
    static boolean enabled = false;
    
    boolean ready = false;    
    TextToSpeech tts = null;
    
    private Speech()
        {
        
        }

    /**
     * An engine exists only after setContext and setEnabled(true) have run; until then tts stays
     * null, speak does nothing, and each later call tries again.
     */
    public static synchronized Speech getInstance()
        {
        if(instance == null)
            {
            instance = new Speech();
            }
        
        // initialize TTS object if not initialized because of sequence of events
        // and is enabled
        if(instance.tts == null) 
            if((context != null) && enabled) 
                instance.tts = new TextToSpeech(context, instance);        
        
        return instance;
        }
    
    public static void setContext(Context c)
        {
        context = c;
        // setVolume and getVolumePercent act only after this has run, since both check
        // audioManager.
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
    
    protected static void setLanguage(String lang)
        {
        language = lang;
        }
    
    public static void setEnabled(boolean e)
        {
        enabled = e;
        }
    
    static Locale getLocale() { return new Locale(language); }
    
    public static boolean isEnabled() { return enabled; }
    
    public static void installTtsData()
        {
        Intent chk = new Intent();
        chk.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // context must already be set, or this throws a NullPointerException.
        context.startActivity(chk);
        }
    
    public void setVolume(int _volume) // 0 to 255
        {
        if(audioManager != null)
            {
            // 0 to 255 maps linearly onto the music stream's range: with a maximum of 15, 128
            // gives 7.53, rounded to 8.
            float fraction = (float)_volume / 255.0f;
            float volume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * fraction;
            
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume), AudioManager.FLAG_PLAY_SOUND);
            }
        }
    
    protected void speak(String message, boolean async)
        {
        // A missing engine or one not yet initialized drops the message silently.
        if(tts == null) return;
        if(! ready) return;
        if(async) speakQueued(message); else
            speakBlocking(message);
        }
    
    synchronized void speakQueued(String message)
        {
        if(! ready) return;
        
        updateLanguage();
        
        // Speak queued
        HashMap<String, String> empty = new HashMap<String, String>();
        // Speech goes to the music stream, the same stream setVolume adjusts.
        empty.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        int rc = tts.speak(message, TextToSpeech.QUEUE_ADD, empty);
        
        if(rc == TextToSpeech.ERROR) 
            { 
            Log.d("Run.GPS", "TTS cannot speak"); 
            }
        }
    
    void updateLanguage()
        {
        if(! language.equals(lastLanguage))
            {
            int result = tts.setLanguage(getLocale());
            if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) Log.e("Run.GPS", "Language " + language + " is not available.");
            lastLanguage = language;
            }
        }
    
    synchronized void speakBlocking(String message)
        {
        if(! ready) return;
        
        updateLanguage();
        
        // Speak blocking
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        
        // A message starting with a bracketed tag such as "[ding]" plays that earcon first and
        // speaks the rest; a tag with nothing after it ends after the earcon.
        if(message.charAt(0) == '[')
            {
            // find end of the leading earcon tag
            int pos = message.indexOf(']');
            // pos is at least 1 here because index 0 holds '['; without a ']' the whole message is
            // spoken.
            if(pos > 0)
                {
                String envelope = message.substring(0, pos + 1);
                tts.playEarcon(envelope, TextToSpeech.QUEUE_ADD, params);
                message = message.substring(pos + 1);
                message = message.trim();
                if(message.length() == 0) return;
                }
            }
        
        // The thread and a fresh id are recorded before speaking so the completion callback can
        // match the id and interrupt this thread.
        speakingThread = Thread.currentThread();
        utteranceCounter++;
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(utteranceCounter));
        
        int rc = tts.speak(message, TextToSpeech.QUEUE_ADD, params);
        
        if(rc == TextToSpeech.ERROR) 
            { 
            Log.d("Run.GPS", "TTS cannot speak"); 
            } else
            {
            try
                {
                // Upper bound of 500 ms per character, 3 seconds for 6 characters; an interrupt
                // from the completion callback ends it early and lands in the empty catch.
                Thread.sleep(500L * message.length());
                } catch(InterruptedException e)
                {
                }
            }
        }
    
    public void shutdown()
        {
        if(tts != null)
            {
            tts.stop();
            tts.shutdown();
            tts = null;
            }
        // speak returns early until a new engine reports a successful onInit.
        ready = false;
        lastLanguage = "";
        }
    
    public int getVolumePercent()
        {
        if(audioManager == null) return 255;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scaled to 0..255 like setVolume's input: volume 8 of 15 gives 136.
        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 255) / max;
        }

    @Override
    public void onInit(int status) 
        {
        if(status == TextToSpeech.SUCCESS)
            {
            ready = true;
            tts.setOnUtteranceCompletedListener(this);
            tts.setSpeechRate(1.2f);
                        
            // The tags map to raw sound resources, and speakBlocking plays them by these bracketed
            // names.
            int result = tts.addEarcon("[ding]", "de.alsanor.rungps", R.raw.ding);
            if(result != TextToSpeech.SUCCESS) Log.d("Run.GPS", "Cannot map speech");
            
            result = tts.addEarcon("[message]", "de.alsanor.rungps", R.raw.message);
            if(result != TextToSpeech.SUCCESS) Log.d("Run.GPS", "Cannot map speech");            
            } else 
            {
            Log.e("Run.GPS", "Could not initialize TextToSpeech.");
            }
        }

    @Override
    public void onUtteranceCompleted(String uTteranceId) 
        {
        // A completion for an older id leaves the sleeping thread alone.
        if(String.valueOf(utteranceCounter).equals(uTteranceId)) // only for blocking speech 
            {
            if(speakingThread != null) 
                {
                speakingThread.interrupt();
                }
            }
        }
    }
