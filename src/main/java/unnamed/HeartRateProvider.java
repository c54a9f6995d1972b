/*
 * Singleton that reads a heart-rate monitor over a ByteStream on its own thread and publishes the
 * latest readings. connect opens the stream and starts run, which picks one of three parsers by
 * deviceName and loops. The loop stores heart rate, HRV, cadence, speed, a status byte and queued
 * intervals for the getters and drainPendingIntervals. FRWD packets instead push most values to
 * ViewState and FloatHolder. The loop ends when disconnect sets disconnecting, when the app stops,
 * or after repeated read failures; the last case sets connectionLost so that checkReconnect can
 * retry.
 */
package unnamed;

import android.os.Build;

import java.util.Calendar;
import java.util.Vector;

public class HeartRateProvider implements Runnable {
    static HeartRateProvider instance;
    Thread thread;


    /**
     * Latest accepted heart rate; only values from 31 to 249 are stored.
     */
    int heartRate;
    /**
     * Updated only by the Zephyr-style parser, and only for values from 0 up to but not including
     * 250.
     */
    double hrvValue;
    double speedValue;
    double cadenceValue;

    byte statusByte;
    /**
     * Selects the parser in run and is compared by exact string; setDeviceName also derives the
     * stream's name prefix from it.
     */
    String deviceName = "Zephyr HxM/HRM";
    /**
     * Set by disconnect to stop the reader loop and cleared by run once it has closed the stream;
     * connect refuses while it is true.
     */
    volatile boolean disconnecting = false;
    ByteStream connection;

    SensorPacketParser zephyrParser = new SensorPacketParser();
    PacketParser otherParser = new PacketParser();
    /**
     * Time of the last accepted heart rate in milliseconds, stamped by setHeartRate and read by
     * hasRecentData.
     */
    long lastUpdateTime = 0;
    /**
     * Intervals appended by the reader thread and emptied by drainPendingIntervals; both sides
     * lock this vector.
     */
    Vector pendingIntervals = new Vector();
    /**
     * Set when run gives up after repeated read failures; checkReconnect retries only while it is
     * true, and disconnect clears it.
     */
    boolean connectionLost = false;
    /**
     * Counts checkReconnect calls since the last loss; run resets it to 0 whenever it sets
     * connectionLost.
     */
    int retryCount = 0;


    /**
     * Creates the single instance on the first call and returns the same object afterwards.
     */
    public static HeartRateProvider getInstance() {
        if (instance == null) {
            instance = new HeartRateProvider();
        }
        return instance;
    }

    private HeartRateProvider() {
        // Build.VERSION.SDK_INT above 4 means API level 5 or later. Below that, connection stays
        // null, so connect, disconnect, checkReconnect and setDeviceName all return early.
        if (Build.VERSION.SDK_INT > 4) {
            connection = new ByteStream();
            // The default type's name prefix, until the configuration sets its own.
            setDeviceName(deviceName);
        }
    }

    /**
     * Parses one FRWD text line and passes each value on only when it lies inside its range; an
     * out-of-range value is dropped and the previous one kept. For example, a heart rate of 30 or
     * 250 is ignored, while 72 is stored with a fresh timestamp.
     */
    private void parsePacket(String packet) {
        FrwdPacket parsed = new FrwdPacket(packet);
        if (parsed.isValid()) {
            int hr = parsed.packetId;
            if (hr > 30 && hr < 250) {
                setHeartRate(hr);
            }

            // Values from -999 to 9999 are passed on.
            int cadence = parsed.power;
            if (cadence > -1000 && cadence < 10000) {
                ViewState.getInstance().setZoomLevel(cadence);
            }

            // Accepted only strictly between 200 and 8000.
            float speed = parsed.ratio;
            if (speed > 200.0f && speed < 8000.0f) {
                ViewState.getInstance().setScale(speed);
            }

            // Accepted only strictly between -50 and 100.
            float distance = parsed.temperature;
            if (distance > -50.0f && distance < 100.0f) {
                FloatHolder.getInstance().setValue(distance);
            }
        }
    }

    /**
     * Also stamps lastUpdateTime, so hasRecentData returns true for the next 10 seconds.
     */
    public void setHeartRate(int hr) {
        heartRate = hr;
        lastUpdateTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Maps each of the three known names to the prefix handed to the stream; any other name falls
     * back to "HXM". deviceName itself is stored exactly as given.
     */
    public void setDeviceName(String name) {
        // Without a stream, the name is not stored either, so deviceName keeps its initial value.
        if (connection == null) {
            return;
        }

        deviceName = name;
        String adapterName = null;
        if (name.equals("Zephyr HxM/HRM")) {
            adapterName = "HXM";
        } else if (name.equals("FRWD B Series")) {
            adapterName = "FRWD_";
        } else if (name.equals("Other Bluetooth HRM")) {
            adapterName = "Polar ";
        }

        if (adapterName == null) {
            adapterName = "HXM";
        }

        connection.setDeviceName(adapterName);
    }

    public boolean isConnected() {
        return connection == null ? false : connection.isConnected();
    }

    /**
     * True when the last accepted heart rate is at most 10,000 ms old; before any reading
     * lastUpdateTime is 0, so it returns false.
     */
    public boolean hasRecentData() {
        long now = Calendar.getInstance().getTimeInMillis();
        return now - lastUpdateTime <= 10000;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public double getHrvValue() {
        return hrvValue;
    }

    public double getCadenceValue() {
        return cadenceValue;
    }

    public double getSpeedValue() {
        return speedValue;
    }

    public byte getStatusByte() {
        return statusByte;
    }

    /**
     * Copies and clears the queue under its lock, so each interval is handed out once and the
     * caller gets its own vector to iterate.
     */
    public Vector drainPendingIntervals() {
        Vector copy = new Vector();
        synchronized (pendingIntervals) {
            for (Object obj : pendingIntervals) {
                Long v = (Long) obj;
                copy.add(Long.valueOf(v.longValue()));
            }
            pendingIntervals.clear();
        }
        return copy;
    }

    /**
     * Returns true at once if already connected. Otherwise it opens the stream and starts a new
     * reader thread running run, but only if the stream reports connected afterwards. It refuses
     * while an earlier disconnect is still finishing, because the old reader has not yet cleared
     * disconnecting.
     */
    public boolean connect() {
        if (connection == null) {
            return false;
        }

        if (connection.isConnected()) {
            return true;
        }

        if (disconnecting) {
            MessageDialog.showMessage("Cannot connect while not completely disconnected from HRM.");
            return false;
        }

        if (!connection.connect()) {
            return false;
        }

        if (!connection.isConnected()) {
            return false;
        }

        thread = new Thread(this);
        thread.setName("heartRateProvider");
        thread.start();
        return true;
    }

    /**
     * Meant to be called repeatedly; after a loss, only every fifteenth call attempts connect.
     * Calls 1 to 14 return, call 15 connects, then 30, 45 and so on, until a successful run clears
     * connectionLost.
     */
    public void checkReconnect() {
        if (connection == null) {
            return;
        }

        if (connectionLost && !connection.isConnected()) {
            if (!AppState.stopped && !disconnecting) {
                retryCount++;

                if (retryCount % 15 != 0) {
                    return;
                }

                connect();
            }
        }
    }

    /**
     * Sets disconnecting only if the stream is open, then interrupts the reader and waits at most
     * one second for it. If the stream is still open after that, it is closed here.
     */
    public void disconnect() {
        if (connection == null) {
            return;
        }

        if (connection.isConnected()) {
            disconnecting = true;
        }

        if (thread != null) {
            thread.interrupt();

            try {
                thread.join(1000);
            } catch (InterruptedException e) {
            }
        }

        if (connection.isConnected()) {
            connection.disconnect();
        }

        // Clearing connectionLost stops checkReconnect from reconnecting after a deliberate
        // disconnect.
        connectionLost = false;
    }

    @Override
    public void run() {
        // Returns at once when the stream is not open, leaving connectionLost unchanged.
        if ((connection == null) || (!connection.isConnected())) {
            return;
        }

        connectionLost = false;

        // Consecutive failed reads; reset to 0 after every successful packet.
        int missing = 0;
        while (!disconnecting && !AppState.stopped) {
            // FRWD sends text lines, and a null line means nothing arrived, so the loop sleeps 250
            // ms and retries. On the 22nd empty read in a row (about 5.5 s) it marks the
            // connection lost. If a stop is requested during the wait, it breaks early without
            // marking a loss.
            if ("FRWD B Series".equals(deviceName)) {
                String packet = connection.readLine();
                // Checked right after the read so that a stop requested while reading exits before
                // parsing.
                if (disconnecting || AppState.stopped) {
                    break;
                }

                if (packet == null && !disconnecting && !AppState.stopped) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                    }
                    missing++;

                    if (missing <= 21 && !disconnecting && !AppState.stopped) {
                        continue;
                    }
                    if (missing > 20) {
                        connectionLost = true;
                        retryCount = 0;
                    }

                    break;
                }

                parsePacket(packet);
                missing = 0;
                continue;
            }
            // Any name other than the three known ones uses the HXM prefix, so it is parsed here too.
            if (!"Other Bluetooth HRM".equals(deviceName)) {
                // Zephyr and the other HRM: after more than 21 failed parses in a row the
                // connection is marked lost and the loop ends, as for FRWD.
                if (!zephyrParser.parse(connection)) {
                    missing++;
                    if (missing > 21 || disconnecting || AppState.stopped) {
                        connectionLost = true;
                        retryCount = 0;
                        break;
                    }
                    continue;
                }
                // Heart rate and HRV are range-checked; the status byte, cadence and speed are
                // stored as parsed.
                int hr = zephyrParser.count;
                if (hr > 30 && hr < 250) {
                    setHeartRate(hr);
                }

                double hrv = zephyrParser.climbRate;
                if (hrv >= 0.0 && hrv < 250.0) {
                    hrvValue = hrv;
                }

                statusByte = zephyrParser.flags;

                cadenceValue = zephyrParser.heading;
                speedValue = zephyrParser.distance;

                // Appends all of the parser's timestamps under the queue's lock so that
                // drainPendingIntervals can take them.
                synchronized (pendingIntervals) {
                    for (Object obj : zephyrParser.timestamps) {
                        Long l = ((Long) obj);
                        pendingIntervals.add(l);
                    }
                }
                missing = 0;
                continue;
            }
            // These frames carry only a heart rate and intervals, so HRV, status, cadence and
            // speed keep their previous values.
            if ("Other Bluetooth HRM".equals(deviceName)) {
                if (!otherParser.parseFrame(connection)) {
                    missing++;
                    if (missing > 21 || disconnecting || AppState.stopped) {
                        connectionLost = true;
                        retryCount = 0;
                        break;
                    }
                    continue;
                }
                int hr = otherParser.sequence;
                if (hr > 30 && hr < 250) {
                    setHeartRate(hr);
                }
                synchronized (pendingIntervals) {
                    for (Object obj : otherParser.timestamps) {
                        Long l = ((Long) obj);
                        pendingIntervals.add(l);
                    }
                }
                missing = 0;
            }
        }

        // Closing the stream and then clearing disconnecting is what lets connect succeed again
        // after a disconnect.
        connection.disconnect();
        disconnecting = false;
    }
}
