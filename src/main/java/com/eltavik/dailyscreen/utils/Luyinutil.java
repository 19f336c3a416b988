package com.eltavik.dailyscreen.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.eltavik.dailyscreen.DemoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone: startRecord opens it and a new take (pcmFile), recordData writes the
 * samples on a worker thread, stopRecord ends the take, convertWavFile writes it as wavFile.
 * 16-bit mono at 44100 Hz; the takes go to the app's cache folder "luyin".
 */
public class Luyinutil {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static Luyinutil instance;

    public File pcmFile;
    public File wavFile;

    private AudioRecord audioRecord;
    private int bufferSize;
    private volatile boolean recording;
    private Thread recordThread;

    private Luyinutil() {
    }

    public static synchronized Luyinutil getInstance() {
        if (instance == null) {
            instance = new Luyinutil();
        }
        return instance;
    }

    public void startRecord() {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        String dir = FileUtil.getDiskCacheDir(DemoApplication.getContext(), "luyin");
        long stamp = System.currentTimeMillis();
        pcmFile = new File(dir, "luyin" + stamp + ".pcm");
        wavFile = new File(dir, "luyin" + stamp + ".wav");
        audioRecord.startRecording();
        recording = true;
    }

    public void recordData() {
        final AudioRecord record = audioRecord;
        final File out = pcmFile;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (OutputStream os = new FileOutputStream(out)) {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            os.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "luyin");
        recordThread.start();
    }

    /**
     * Ends the take and waits until its last samples are written.
     */
    public void stopRecord() {
        recording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Writes the take's samples after a 44-byte RIFF/WAVE header.
     */
    public void convertWavFile() {
        long dataLength = pcmFile.length();
        int byteRate = SAMPLE_RATE * 2;
        try (InputStream in = new FileInputStream(pcmFile); OutputStream out = new FileOutputStream(wavFile)) {
            out.write(wavHeader(dataLength, SAMPLE_RATE, 1, byteRate));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] wavHeader(long dataLength, int sampleRate, int channels, int byteRate) {
        long riffLength = dataLength + 36;
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) riffLength, (byte) (riffLength >> 8), (byte) (riffLength >> 16), (byte) (riffLength >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                16, 0, 0, 0, 1, 0, (byte) channels, 0,
                (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                (byte) (channels * 2), 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24)};
    }
}
