package unnamed;

import java.util.Vector;

/**
 * decode frames into a list of event timestamps
 */

public class PacketParser
{

    public PacketParser()
    {
        // 256 bytes is far more than the largest record of 24 bytes.
        this.buffer = new byte[256];
    }

    /**
     * the last decoded timestamp
     */
    long lastTimestamp = 0;

    /**
     * data buffer
     */
    byte[] buffer;

    /**
     * the timestamps decoded from the last frame
     */
    public Vector timestamps = new Vector();

    /**
     * byte 3 of the last frame
     */
    public int sequence;

    int toUnsigned(byte b)
    {
        // For example, (byte) 0xFE, which is -2, gives 254.
        return b < 0 ? b + 256 : (int) b;
    }

    /**
     * read the next frame, starting at a 0xFE header byte
     * 
     * @return false if no valid frame could be read
     */
    public boolean parseFrame(ByteStream is)
    {
        boolean headerFound = false;
        int probes;
        // Gives up after 256 bytes without a header byte.
        for (probes = 0; probes < 256; probes++)
        {
            if (!is.read(buffer, 1))
            {
                return false;
            }
            if (buffer[0] == (byte) 0xFE)
            {
                headerFound = true;
                break;
            }
        }
        if (!headerFound)
        {
            return false;
        }
        if (!is.read(buffer, 1))
        {
            return false;
        }
        int recordSize = toUnsigned(buffer[0]);
        // Record length is 8 to 24 bytes, counting the header and length bytes. The rest of the
        // record overwrites the buffer from index 0.
        if ((recordSize < 8) || (recordSize > 24))
        {
            return false;
        }
        if (!is.read(buffer, recordSize - 2))
        {
            return false;
        }

        int direction = toUnsigned(buffer[1]);
        if (buffer[2] == (byte) 0xF1)
        {
        }
        sequence = toUnsigned(buffer[3]);

        // The first frame seeds the running time from the current clock.
        if (lastTimestamp == 0)
        {
            lastTimestamp = TimeUtil.now();
        }
        timestamps.clear();

        // calculate the timestamps from the 16-bit intervals
        int n = (recordSize - 6) / 2;
        for (int c = 0; c < n; c++)
        {
            int o = 4 + c * 2;
            int delta =
                    (toUnsigned(buffer[o]) << 8) + toUnsigned(buffer[o + 1]);
            // accept only intervals between 400 and 2000
            if (delta < 2000 && delta > 400)
            {
                lastTimestamp += delta * 1L;
                timestamps.add(Long.valueOf(lastTimestamp));
            }
        }

        return true;
    }
}
