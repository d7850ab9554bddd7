/*
 * A key's generator settings: the first number, the step between numbers, and how many numbers a
 * segment holds.
 */
package kd.bos.generator;

public class Config {

    private final long initNumber;

    private final long step;

    private final long segmentLength;

    public Config(long initNumber, long step, long segmentLength) {
        this.initNumber = initNumber;
        this.step = step;
        this.segmentLength = segmentLength;
    }

    public long getInitNumber() {
        return initNumber;
    }

    public long getStep() {
        return step;
    }

    public long getSegmentLength() {
        return segmentLength;
    }
}
