/*
 * Records microphone audio into memory and writes it out as a WAV file. Calls must come in a fixed
 * order: createDefaultAudio prepares the AudioRecord and sets READY, startRecord launches a thread
 * that copies PCM into a byte buffer, and stopRecord ends the loop, waits for the thread, frees
 * the recorder, and writes a 44-byte header followed by the samples. The volatile status field
 * both drives the state machine and stops the capture loop. A new session needs createDefaultAudio
 * again, because stopRecord releases the recorder.
 */
package com.torbelor.donghang.oaz6.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.torbelor.donghang.oaz6.model.ResolveCallbackModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录音：用 AudioRecord 录 16kHz 单声道 16 位 PCM，停止时写成 WAV 文件，
 * 并把结果（WAV 的 base64）通过 4727 交给页面的 stopRecord。
 */
public class AudioRecorder {

    /**
     * Moves from NO_READY to READY (createDefaultAudio), then START (startRecord), then STOP
     * (stopRecord); both start and stop do nothing outside their expected state.
     */
    public enum Status {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_STOP
    }

    private static final int SAMPLE_RATE = 16000;

    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * This field is volatile because the capture thread polls it; setting STOP in stopRecord is
     * what ends that thread's loop.
     */
    private volatile Status status = Status.STATUS_NO_READY;

    private AudioRecord audioRecord;

    private int bufferSize;

    private String fileName;

    /**
     * The capture thread fills this buffer. stopRecord reads it only after join(), so the data is
     * complete by then.
     */
    private ByteArrayOutputStream pcm;

    private Thread recordThread;

    public void createDefaultAudio(String fileName) {
        this.fileName = fileName;
        // This is the minimum buffer size the platform reports for 16 kHz mono 16-bit audio. It is
        // used both for the recorder and for each read.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        // This call captures fileName, which later becomes the WAV file name and the payload of
        // the startRecord event.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        status = Status.STATUS_READY;
    }

    public void startRecord() {
        if (status != Status.STATUS_READY) {
            return;
        }
        // A fresh buffer for each session means samples from an earlier recording never leak into
        // this one.
        pcm = new ByteArrayOutputStream();
        audioRecord.startRecording();
        status = Status.STATUS_START;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (status == Status.STATUS_START) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // read can return 0 or a negative error code; only positive counts are
                    // appended.
                    if (read > 0) {
                        pcm.write(buffer, 0, read);
                    }
                }
            }
        });
        recordThread.start();
        // Announces the start on Rxbus with code 4727, passing the file name as data.
        Rxbus.getInstance().post(4727, new ResolveCallbackModel("startRecord", fileName));
    }

    public void stopRecord() {
        if (status != Status.STATUS_START) {
            return;
        }
        // Setting STOP before join makes the capture loop exit after its current read, so join can
        // return.
        status = Status.STATUS_STOP;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            // An interrupt is re-flagged rather than dropped, and the method goes on to stop the
            // recorder and write the file.
            Thread.currentThread().interrupt();
        }
        // The recorder is stopped and released only after the capture thread has finished, so no
        // read runs on a released recorder.
        audioRecord.stop();
        audioRecord.release();
        File dir = new File(GlobalSettings.APP_PATH, "record");
        dir.mkdirs();
        File wav = new File(dir, fileName);
        // If writing fails, the error is only printed and the method still posts a stopRecord
        // event.
        try (FileOutputStream out = new FileOutputStream(wav)) {
            byte[] data = pcm.toByteArray();
            out.write(wavHeader(data.length));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The WAV is read back and sent as base64; fileToBase64 returns "" if it cannot read the
        // file.
        Rxbus.getInstance().post(4727, new ResolveCallbackModel("stopRecord", CommonUtil.fileToBase64(wav.getAbsolutePath())));
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Builds the standard 44-byte little-endian RIFF/WAVE header for 16 kHz mono 16-bit PCM: the
     * RIFF size is 36 plus the data length, then a 16-byte fmt chunk (format 1, 1 channel, sample
     * rate, byte rate, block align 2, 16 bits), then the data chunk length. For example, one
     * second of audio is 32000 data bytes and gives a RIFF size of 32036.
     */
    private static byte[] wavHeader(int dataLength) {
        // The byte rate is the sample rate times 2 bytes per mono 16-bit sample: 16000 * 2 = 32000
        // bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(byteRate).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }
}
