/*
 * Speaks phrases through the Speech synthesizer using a single shared instance. Phrase builders
 * such as speakLap, speakClock and speakWithDuration assemble text from Strings lines and pass it
 * to say. say either queues the text for the worker thread that start() launches, or speaks it at
 * once on the calling thread after the queue has drained. Nothing is spoken until setLanguage has
 * set a language, and run keeps draining the queue until stop() or the application's stopped flag
 * ends it.
 */
package unnamed;

import android.util.Log;

import java.util.Calendar;
import java.util.Vector;

/**
 * 
 * pass phrases to speech synthesizer
 * 
 */
public class VoiceSpeaker implements Runnable
{

    /**
     * this class has a singleton instance
     */
    public synchronized static VoiceSpeaker getInstance()
    {
        if (instance == null)
        {
            instance = new VoiceSpeaker();
        }
        return instance;
    }

    static VoiceSpeaker instance;

    Thread thread;

    final int waitMillis = 2000;

    /**
     * speech timer resolution
     */
    final int pollMillis = 250;

    /**
     * Volatile, so that a call to stop() on another thread is seen by the run loop.
     */
    volatile boolean stopped = false;

    /**
     * Holds pending background phrases; access is guarded by synchronizing on the vector itself.
     */
    Vector queue = new Vector();

    String language = null;

    /**
     * format a duration as spoken text
     */
    public String formatDuration(long timemillis)
    {
        String s = "";
        // For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds. The singular lines are
        // used for exactly 1, zero hours or minutes are left out, and seconds are always spoken,
        // even when 0.
        int totalseconds = (int) (timemillis / 1000);
        int hours = totalseconds / 3600;
        totalseconds -= hours * 3600;

        int minutes = totalseconds / 60;
        totalseconds -= minutes * 60;

        int seconds = totalseconds;
        if (hours == 1)
        {
            s += Strings.getLine(768) + " ";
        }
        if (hours > 1)
        {
            s += hours + " " + Strings.getLine(769) + " ";
        }
        if (minutes == 1)
        {
            s += Strings.getLine(770) + " ";
        }
        if (minutes > 1)
        {
            s += minutes + " " + Strings.getLine(771) + " ";
        }
        if (seconds == 1)
        {
            s += Strings.getLine(772) + " ";
        }
        else
        {
            s += seconds + " " + Strings.getLine(773) + " ";
        }
        return s;
    }

    public void setVolume(int volume)
    {
        Speech.getInstance().setVolume(volume);
    }

    /**
     * speak a lap time
     */
    public void speakLap(int nr, long timemillis, boolean bgnd)
    {
        speakWithDuration(Strings.getLine(61) + " " + nr + ", "
                + Strings.getLine(371), "", timemillis, bgnd);
    }

    /**
     * speak elapsed time
     */
    public void speakElapsedTime(long timemillis, boolean bgnd)
    {
        speakWithDuration(Strings.getLine(777), "", timemillis, bgnd);
    }

    public void setLanguage(String lang)
    {
        // lang must not be null; the lines are reloaded only when the language actually changes.
        if (!lang.equals(this.language))
        {
            this.language = lang;
            Speech.setLanguage(lang);
            Strings.loadLines(AppContext.buildNumber);
        }
    }

    /**
     * pass a phrase and a duration to the synthesizer
     */
    public void speakWithDuration(String phrase, String phrase2, long timemillis, boolean bgnd)
    {
        say(phrase + " " + formatDuration(timemillis) + " " + phrase2, bgnd, false);
    }

    /**
     * speak a time stamp
     */
    public void speakClock(String phrase, Calendar now, boolean bgnd)
    {
        if ("DE".equals(language))
        {
            // Hour 1 is passed as the token "1_". German puts " Uhr " between hour and minute and
            // other languages use a colon; minutes are not zero-padded, so 9:05 becomes "9:5".
            say(phrase + " " + (now.get(Calendar.HOUR_OF_DAY) == 1 ? "1_" : (now
                    .get(Calendar.HOUR_OF_DAY) + "")) + " Uhr " + now.get(Calendar.MINUTE), bgnd, false);
        }
        else
        {
            say(phrase + " " + (now.get(Calendar.HOUR_OF_DAY) == 1 ? "1_" : (now
                    .get(Calendar.HOUR_OF_DAY) + "")) + ":" + now.get(Calendar.MINUTE), bgnd, false);
        }
    }

    /**
     * speak a text after its label
     */
    public void speakText(String phrase, boolean bgnd)
    {
        say(Strings.getLine(776) + " " + phrase, bgnd, false);
    }

    /**
     * send the phrase to the synthesizer
     */
    public void say(String phrase, boolean background, boolean queueJump)
    {
        // Phrases are dropped silently until a language has been set.
        if (this.language != null)
        {
            String text = phrase;
            if ("DE".equals(this.language))
            {
                // In German, every occurrence of GPS is replaced with the spelled-out text shown.
                text = text.replace("GPS", "Tschie Pie Ess");
            }
            if (background)
            {
                synchronized(queue)
                {
                    // limit the number of pending voice messages:
                    if (queue.size() > 15)
                    {
                        // With more than 15 phrases pending, the newest queued phrase is discarded
                        // before the new one is added, so a queue-jumping phrase is still placed
                        // first.
                        queue.remove(queue.size() - 1);
                    }
                    if (queueJump)
                    {
                        queue.insertElementAt(text, 0);
                    }
                    else
                    {
                        queue.add(text);
                    }
                }
            }
            else
            {
                // A foreground phrase waits for the queue to drain unless it jumps the queue, and
                // is then spoken on the caller's thread.
                if (!queueJump)
                {
                    waitUntilSpoken();
                }
                Speech.getInstance().speak(text, false);
            }
        }
    }

    /**
     * send the time to the speech synthesizer
     */
    public void speakCalendar(Calendar now, boolean bgnd)
    {
        speakClock(Strings.getLine(480), now, bgnd);
    }

    /**
     * send the current clock time to the speech synthesizer
     */
    public void speakCurrentTime(boolean bgnd)
    {
        speakClock(Strings.getLine(327), Calendar.getInstance(),
                bgnd);
    }

    public void start()
    {
        stopped = false;
        // Each call creates a new thread; stopped is reset first so that the new loop runs.
        this.thread = new Thread(this);
        this.thread.setName("speaker");
        this.thread.start();
    }

    /**
     * speak a labelled duration
     */
    public void speakDistance(long timemillis, boolean bgnd)
    {
        speakWithDuration(Strings.getLine(481), "", timemillis, bgnd);
    }

    public void stop()
    {
        // The interrupt wakes the worker from its poll sleep so it sees the stop promptly.
        if (thread != null)
            thread.interrupt();
        stopped = true;
    }

    /**
     * speak a labelled duration
     */
    public void speakPace(long timemillis, boolean bgnd)
    {
        speakWithDuration(Strings.getLine(479), "", timemillis, bgnd);
    }

    public int getVolume()
    {
        return Speech.getInstance().getVolumePercent();
    }

    /**
     * speak a labelled duration
     */
    public void speakAltitude(long timemillis, boolean bgnd)
    {
        speakWithDuration(Strings.getLine(248), "", timemillis, bgnd);
    }

    void waitUntilSpoken()
    {
        // check if all previous instructions have been spoken:
        Thread.yield();
        // Waits in 2-second steps, but only while the worker thread is alive, so a worker that was
        // never started or has died cannot block the caller indefinitely.
        while (hasPending() && thread != null && thread.isAlive())
        {
            try
            {
                Thread.sleep(waitMillis);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @return true if voice instructions are waiting for the speech synthesizer
     */
    boolean hasPending()
    {
        synchronized(queue)
        {
            return queue.size() > 0;
        }
    }

    /**
     * 
     * @return the next phrase for the synthesizer
     */
    String nextMessage()
    {
        String message = null;
        // Returns null when the queue is empty, which ends the drain loop in run.
        if (queue.size() > 0)
        {
            synchronized(queue)
            {
                message = (String) queue.elementAt(0);
                queue.remove(0);
            }
        }
        return message;
    }

    /**
     * speak the queued phrases until stopped
     */
    @Override
    public void run()
    {
        while (!AppState.stopped && !stopped)
        {
            if (hasPending())
            {
                // speak all queued phrases:
                while (!AppState.stopped && !stopped)
                {
                    try
                    {
                        String message = nextMessage();
                        if (message != null)
                        {
                            Speech.getInstance().speak(message, false);
                        }
                        else
                        {
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        // A synthesizer exception is logged and ends the current drain; the outer
                        // loop tries again after the next poll.
                        Log.e("Run.GPS", "speaker", e);
                        break;
                    }
                }
            }
            try
            {
                // The queue is checked again every 250 ms.
                Thread.sleep(pollMillis);
            }
            catch (InterruptedException e1)
            {

            }
        }
        Log.d("Run.GPS", "Speaker is shutting down");
    }
}
