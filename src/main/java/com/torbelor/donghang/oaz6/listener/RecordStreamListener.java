/*
 * Callback pair that receives recorded sample buffers with a volume value, then an end signal.
 */
package com.torbelor.donghang.oaz6.listener;

public  interface RecordStreamListener {
    void onRecording(short[] voiceBuffers, int bufferSize, int vol);

    void finishRecord();
}
