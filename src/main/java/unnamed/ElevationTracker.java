package unnamed;

import java.util.Vector;

/**
 * Accumulates total ascent and descent from altitude samples. Within a time
 * window only the first, last, highest and lowest samples are kept, which
 * filters out small measurement errors.
 */
public class ElevationTracker {
    /**
     * Samples this much older than the newest one leave the window and are folded into the
     * accumulators.
     */
    double windowSeconds = 1000d;
    
    public double totalClimb = 0d, totalDescent = 0d;
    
    /**
     * Climb and descent already settled from samples that have left the window.
     */
    double climbAccumulator = 0d, descentAccumulator = 0d;
    
    boolean firstSample = true;
    
    /**
     * Each GeoPoint3 is used as a pair: latitude holds the time and longitude holds the altitude.
     */
    Vector samples = new Vector();
    
    /**
     * The last sample to leave the window. It is the starting point for summing the samples still
     * inside.
     */
    GeoPoint3 lastSample = null;

    /**
     * This method prunes the sample vector to at most four entries so that:
     * - the first and last entries are kept for reference
     * - the heighest and lowest entries are in the appropriate order
     * - all intermediate values are dropped
     */
    void keepExtremes() {
        // With two or fewer samples, every sample is already first or last, so there is nothing to
        // prune.
        if ( samples.size() < 3 ) return;
        GeoPoint3 highest = new GeoPoint3(this); highest.longitude = -Double.MAX_VALUE;
        GeoPoint3 lowest = new GeoPoint3(this); lowest.longitude = Double.MAX_VALUE;

        // compute lowest and highest elements
        // (not necessarily first and last!)
        for (GeoPoint3 td : (Vector<GeoPoint3>) samples) {
            highest = td.longitude > highest.longitude ? td : highest;
            lowest = td.longitude < lowest.longitude ? td : lowest;
        }

        // clear all intermediate ones.
        GeoPoint3 first = (GeoPoint3) samples.elementAt( 0 );
        GeoPoint3 last = (GeoPoint3) samples.elementAt( samples.size() - 1 );
        samples.clear();

        // add anchors
        if ( lowest.latitude < highest.latitude ) {
            // found in increasing time order (normal case)
            if ( lowest != first ) samples.add( first );
            samples.add( lowest );
            samples.add( highest );
            if ( highest != last ) samples.add( last );
        } else {
            // found in decreasing time order (possible!)
            if ( highest != first ) samples.add( first );
            samples.add( highest );
            samples.add( lowest );
            if ( lowest != last ) samples.add( last );
        }
    }

    /** Empty the sample array of old ("forgotten") measure points */
    void trimWindow(double now ) {

        do {
            GeoPoint3 old = (GeoPoint3) samples.elementAt( 0 );
            // The loop always ends, because the newest sample has time equal to now and is never
            // older than the window.
            if ( now - old.latitude > windowSeconds ) {
                // fold the removed sample into the accumulated totals
                samples.remove( 0 );
                if ( lastSample != null ) {
                    double v = old.longitude - lastSample.longitude;
                    if ( v > 0d ) {
                        climbAccumulator += v;
                    } else {
                        descentAccumulator -= v;
                    }
                }
                lastSample = old;
            } else break;
        } while (true);
    }

    /**
     * Delivers a new measure point to the tracker. The precondition is that the
     * last delivered sample had a time less than current time.
     * 
     * @param time
     *            time of the sample
     * @param altitude
     *            absolute altitude
     */
    public void addSample(double time, double altitude ) {
        // Leading samples with zero, infinite or NaN altitude are skipped until the first usable
        // one. Later zeros are kept.
        if ( firstSample && altitude != 0.0d &&
                (!Double.isInfinite( altitude )) &&
                (!Double.isNaN( altitude )) )
            firstSample = false;
        if ( firstSample ) return;
        if ( (samples.size() > 0) && (((GeoPoint3) samples.elementAt(samples
                .size() - 1)).latitude == time) )
            return; // remove duplicates

        GeoPoint3 td = new GeoPoint3(this);
        td.latitude = time;
        td.longitude = altitude;
        samples.add( td );
        trimWindow( time );
        keepExtremes();

        recalculateTotals();
    }

    void recalculateTotals() {
        double tc = climbAccumulator, td = descentAccumulator;

        // The window's samples are summed from the last sample that left it, or from the first
        // in the window while none has left. For example, a reference of 100 followed by window
        // samples 105 and 102 adds 5 climb and 3 descent.
        GeoPoint3 lastTd = lastSample;
        for (GeoPoint3 curTd : (Vector<GeoPoint3>) samples) {
            if (lastTd != null) {
                double v = curTd.longitude - lastTd.longitude;
                if (v > 0d) {
                    tc += v;
                } else {
                    td -= v;
                }
            }
            lastTd = curTd;
        }

        totalClimb = tc;
        totalDescent = td;
    }

    /** Resets the totals, the settled climb and descent, the window and the reference sample. */
    public void reset() {
        totalClimb = 0d;
        totalDescent = 0d;
        climbAccumulator = 0d;
        descentAccumulator = 0d;
        samples.clear();
        lastSample = null;
    }
}
