/*
 * Runs off the main thread: doInBackground reserves a 44-byte header, then reads microphone
 * buffers until the task is cancelled. It appends each buffer little-endian to the file and
 * publishes its peak in a volatile field that the UI polls. After the loop, wavHeader's sizes
 * overwrite the reserved bytes. Errors are returned instead of thrown, and onPostExecute shows
 * them in a toast.
 */
package ml.danielcordero.dicty.motor.dc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone into the given WAV file until the task is
 * cancelled, then fills in the header sizes. The recognizer expects this format.
 */
public class RecordWaveTask extends AsyncTask<File, Void, Exception> {
    private static final String LOG_TAG = RecordWaveTask.class.getSimpleName();
    private static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;

    private final Context ctx;
    /**
     * Peak of the last buffer read, on the 0..100 scale of the level bar.
     */
    private volatile double audioProgressBarLevel = 0;

    public RecordWaveTask(Context ctx) {
        this.ctx = ctx;
    }

    public double getAudioProgressBarLevel() {
        return audioProgressBarLevel;
    }

    @Override
    protected Exception doInBackground(File... files) {
        // At least 100 ms of audio: 16000 / 10 samples times 2 bytes is 3200 bytes, or the device
        // minimum if that is larger.
        int bufferSize = Math.max(SAMPLE_RATE / 10 * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord audioRecord = null;
        try (RandomAccessFile wav = new RandomAccessFile(files[0], "rw")) {
            // Truncating drops the tail of an older, longer take.
            wav.setLength(0);
            // Room for the header, written once the size of the data is known.
            wav.write(new byte[WAV_HEADER_SIZE]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A bad construction is reported by state, not by an exception; throwing here lands in
            // the catch, and the finally still releases the recorder.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord not initialized");
            }
            audioRecord.startRecording();

            short[] samples = new short[bufferSize / 2];
            ByteBuffer bytes = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
            long dataSize = 0;
            while (!isCancelled()) {
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0) {
                    throw new IOException("AudioRecord.read: " + read);
                }
                int peak = 0;
                bytes.clear();
                for (int i = 0; i < read; i++) {
                    // The short widens to int before Math.abs, so -32768 gives 32768 and a level
                    // of 100.
                    peak = Math.max(peak, Math.abs(samples[i]));
                    bytes.putShort(samples[i]);
                }
                wav.write(bytes.array(), 0, read * 2);
                dataSize += read * 2;
                // Example: a peak of 16384 gives 16384 * 100.0 / 32768 = 50.
                audioProgressBarLevel = peak * 100.0 / 32768;
            }
            audioRecord.stop();

            // Only a cancelled loop gets here, and only now is the data size known.
            wav.seek(0);
            wav.write(wavHeader(dataSize));
            return null;
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "doInBackground", e);
            return e;
        } finally {
            // Resetting lets the bar fall back whether the take stopped or failed.
            audioProgressBarLevel = 0;
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    /**
     * Only reached when recording failed before it was stopped.
     */
    @Override
    protected void onPostExecute(Exception error) {
        if (error != null) {
            Toast.makeText(ctx, "No se pudo grabar: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private static byte[] wavHeader(long dataSize) {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus its first 8 bytes, which is 36 plus the data. The
        // format chunk declares PCM, one channel, 16000 Hz, 32000 bytes per second, 2-byte frames
        // and 16 bits.
        header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataSize);
        return header.array();
    }
}
