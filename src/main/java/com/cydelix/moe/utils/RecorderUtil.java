/*
 * Raw recordings each run on their own thread. A start call creates an AudioRecord, stores it in
 * audioRecord and starts a thread that writes PCM blocks until stopRawRecording clears that field,
 * then finishes the file and reports. MediaRecorder recordings start and stop on the calling
 * thread, where the stop sends the report. A second start of the same kind returns false while one
 * is active.
 */
package com.cydelix.moe.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a folder on external storage: 16-bit mono PCM written as MP3 or
 * WAV, or AMR through MediaRecorder. When a recording is stopped and its file finished, the
 * handler gets what 1 (success) or 2 (failure).
 */
public class RecorderUtil {

    private static final int SAMPLE_RATE = 44100;

    private final String folderPath;
    private final Handler handler;
    /** The raw recording in progress; null when none. Its thread runs while this still points at it. */
    private volatile AudioRecord audioRecord;
    private MediaRecorder mediaRecorder;

    public RecorderUtil(String folderRelativePath, Handler handler) {
        this.folderPath = getSDPath(folderRelativePath);
        this.handler = handler;
        new File(folderPath).mkdirs();
    }

    public static String getSDPath(String relative) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + relative;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public boolean startWavRecording(String filePath) {
        return startRawRecording(filePath, false);
    }

    public boolean startMp3Recording(String filePath) {
        return startRawRecording(filePath, true);
    }

    private boolean startRawRecording(final String filePath, final boolean mp3) {
        // 44.1 kHz mono 16-bit; a result of 0 or below is an error code meaning these parameters
        // are rejected, so nothing starts.
        final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (audioRecord != null || size <= 0) {
            return false;
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        record.startRecording();
        // Set only after recording starts; the thread compares against this exact object, so a
        // stop followed quickly by a new start still ends the old thread.
        audioRecord = record;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = writeRecording(record, filePath, mp3, size);
                // Clears the field only while it still points at this recording, so an early
                // failure frees the slot without wiping a newer recording.
                if (audioRecord == record) {
                    audioRecord = null;
                }
                record.stop();
                record.release();
                // Sent after the file is closed and the record released, so the receiver can open
                // the file and record again.
                handler.sendEmptyMessage(ok ? 1 : 2);
            }
        }).start();
        return true;
    }

    private boolean writeRecording(AudioRecord record, String filePath, boolean mp3, int size) {
        // Encoder input is 44.1 kHz, 16-bit, mono, signed little-endian PCM, matching what
        // AudioRecord delivers.
        LameEncoder encoder = mp3 ? new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false) : null;
        byte[] pcm = new byte[size];
        byte[] out = new byte[mp3 ? encoder.getMP3BufferSize() : 0];
        int total = 0;
        try {
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");
            try {
                file.setLength(0);
                // Reserves the 44-byte WAV header, written once the data length is known; MP3
                // writes nothing here.
                file.write(new byte[mp3 ? 0 : 44]);
                while (audioRecord == record) {
                    int read = record.read(pcm, 0, size);
                    // A negative read is an AudioRecord error code; the finally closes the file
                    // and the recording is reported as failed.
                    if (read < 0) {
                        return false;
                    }
                    total += read;
                    if (mp3) {
                        file.write(out, 0, encoder.encodeBuffer(pcm, 0, read, out));
                    } else {
                        file.write(pcm, 0, read);
                    }
                }
                if (mp3) {
                    file.write(out, 0, encoder.encodeFinish(out));
                    encoder.close();
                } else {
                    // Rewinds to overwrite the placeholder with sizes based on total, the PCM
                    // bytes written.
                    file.seek(0);
                    file.write(wavHeader(total));
                }
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return false;
        }
        // A recording stopped before any bytes were read counts as failure, although the file
        // exists.
        return total > 0;
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // PCM WAV header, little-endian: RIFF size 36 plus data, a 16-byte fmt chunk, format 1,
        // one channel, 44100 Hz, 88200 bytes per second, block align 2, 16 bits, then the data
        // size; one second is 88200 data bytes and a RIFF size of 88236.
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        return header.array();
    }

    /**
     * Ends the raw recording, if any; its thread finishes the file and then reports.
     */
    public void stopRawRecording() {
        // The thread notices at its next loop check, so the file closes and the handler message
        // arrives later from that thread.
        audioRecord = null;
    }

    public boolean startMediaRecording(String filePath) {
        if (mediaRecorder != null) {
            return false;
        }
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (Exception e) {
            // Any failure in setup or start releases the recorder and clears the field, so a later
            // start can try again.
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
    }

    public void stopMediaRecording() {
        if (mediaRecorder == null) {
            return;
        }
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        handler.sendEmptyMessage(ok ? 1 : 2);
    }
}
