/*
 * Holds the playback state of one audio stream around an AudioTrack. Plain fields keep the format,
 * volume, looping, timing and buffer size. Atomic flags and counters keep the started, paused and
 * stopped state and the written frames and position, so they can be read and set from more than
 * one thread.
 */
package app.engine;

import android.media.AudioTrack;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AudioPlayer
{

    public int sampleRate;
    public AudioTrack track;
    public AtomicBoolean started;
    public AtomicBoolean paused;
    public AtomicBoolean stopped;
    public int volume;
    public int loopCount;
    public long startTime;
    public long endTime;
    public int channelCount;
    public int bitsPerSample;
    public int frameSize;
    public AtomicLong writtenFrames;
    public AtomicLong position;
    public long lastWriteTime;
    public int bufferSize;

    /**
     * The track starts as null, every flag starts false and both counters start at zero.
     */
    public AudioPlayer()
    {
        track = null;
        started = new AtomicBoolean();
        paused = new AtomicBoolean();
        stopped = new AtomicBoolean();
        writtenFrames = new AtomicLong();
        position = new AtomicLong();
    }
}
