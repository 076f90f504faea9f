/*
 * Cuts captured PCM audio into fixed 1920-byte blocks and encodes each one with the AAC encoder of
 * the AudioEncode singleton. Each non-empty AAC frame is placed behind 12 reserved header bytes
 * and handed to the AudioCapture from AudioCaptureFactory for sending. The constructor sets up the
 * encoder once; after that encode can be called many times, and release closes the debug streams.
 * When saveToSDCard is true, init also starts the decoder and creates three debug files on
 * external storage, and the save helpers write to them. When it is false, the streams stay null
 * and the helpers return without writing.
 */
package com.hpplay.sdk.sink.business.audio;

import android.os.Environment;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AACEncode {
    private final static String TAG = "AACEncode";
    private static final int DEFAULT_SOURCE_SIZE = 1024 * 60 * 16; // PCM录音数据缓存
    private AudioEncode mAudioencode;
    private int mFrameSize = 16384;// 单帧字节大小
    private byte[] mCacheBuffer = new byte[DEFAULT_SOURCE_SIZE];
    private short mSn = 0;
    private int mStartPts = 480;
    private File mPCMFile;
    private File mSaveFile;
    private File mDecodeFile;
    private DataOutputStream mDataOutputStream;
    private DataOutputStream mDecodeOutputStream;
    private DataOutputStream mPCMOutputStream;
    private boolean saveToSDCard = false;
    /**
     * Goes up by one for each block that produced a non-empty AAC frame.
     */
    private long audio_frame_count = 0;

    public AACEncode() {
        mPCMFile = new File(Environment.getExternalStorageDirectory(), "audio-record.pcm");
        mSaveFile = new File(Environment.getExternalStorageDirectory(), "audio-record.aac");
        mDecodeFile = new File(Environment.getExternalStorageDirectory(), "audio-decode.pcm");
        // Here the File objects are only paths; the files themselves are created in init, and only
        // when saveToSDCard is true.
        init();
    }

    //fdk aac的实例
    private void init() {
        mAudioencode = AudioEncode.getInstance();
        // The encoder gets bit rate 192000 and sample rate 44100, following the parameter names of
        // initFdkEncoder.
        mAudioencode.initFdkEncoder(192000, 44100);
        if (saveToSDCard) {
            mAudioencode.initFdkAacDecoder(44100);
            try {
                // An existing file is deleted and created again, so each instance starts its debug
                // output empty.
                if (mSaveFile.exists()) {
                    mSaveFile.delete();
                }
                mSaveFile.createNewFile();
                mDataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mSaveFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                if (mPCMFile.exists()) {
                    mPCMFile.delete();
                }
                mPCMFile.createNewFile();
                mDecodeOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mPCMFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                if (mDecodeFile.exists()) {
                    mDecodeFile.delete();
                }
                mDecodeFile.createNewFile();
                mPCMOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mDecodeFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 编码采集到的pcm声音数据并发送
     */
    public void encode(byte[] buffer, int num) {
        savePCMFile(buffer, num);
        // Each call to the encoder takes exactly 1920 bytes of PCM.
        int ipacketlen = 1920;
        int[] aacSize = new int[1];
        byte[] aacBuffer = new byte[ipacketlen];
        int readPos = 0;
        while (num - readPos > 0) {
            // A new zeroed array on each pass pads a short last chunk with zeros. For num 4000 the
            // chunks are 1920, 1920 and 160 bytes; the last is followed by 1760 zero bytes, and
            // the encoder still gets length 1920.
            byte[] tempBuffer = new byte[ipacketlen];
            int chunkSize = num - readPos < ipacketlen ? num - readPos : ipacketlen;
            try {
                System.arraycopy(buffer, readPos, tempBuffer, 0, chunkSize);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // AudioEncode.fdkEncodeAudio always returns 0, so whether this block counts as encoded
            // depends only on aacSize[0] being positive.
            int ret = mAudioencode.fdkEncodeAudio(aacBuffer, aacSize, tempBuffer, tempBuffer.length);
            /**成功采集到固定大小的有效声音数据**/
            if (ret == 0 && aacSize[0] > 0) {
                audio_frame_count++;
                saveAACFile(aacBuffer, aacSize[0]);
                readPos += ipacketlen;
                /** 发送数据包 **/
                byte[] sendBuffer = new byte[12 + aacSize[0]];
                try {
                    System.arraycopy(aacBuffer, 0, sendBuffer, 12, aacSize[0]);
                    // AudioCaptureFactory.getAudioCapture returns null, so this check leads to
                    // nothing being sent.
                    AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
                    if (audioCapture != null) {
                        audioCapture.sendAudioData(sendBuffer, aacSize[0]);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                SinkLog.e(TAG, "Audio Frame Encode Failed");
                // readPos also moves on after a failure, so the loop always ends and the failed
                // block's audio is dropped.
                readPos += ipacketlen;
            }
        }
    }

    private void savePCMFile(byte[] pcmData, int size) {
        if (mDataOutputStream != null) {
            SinkLog.i(TAG, "savePCMFile " + size);
            try {
                mPCMOutputStream.write(pcmData, 0, size);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }


    private void saveAACFile(byte[] aacData, int size) {
        if (mDataOutputStream != null) {
            SinkLog.i(TAG, "saveAACFile " + size);
            try {
                mDataOutputStream.write(aacData, 0, size);
                // Each written AAC frame is also decoded back into a 1920-sample buffer for the
                // decoded debug file.
                short[] decode = new short[1920];
                Integer decodeSize = 0;
                mAudioencode.fdkDecodeAudio(decode, decodeSize, aacData, size);
                saveDecodeFile(decode, decodeSize);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void saveDecodeFile(short[] pcmData, int size) {
        if (mDataOutputStream != null) {
            SinkLog.i(TAG, "saveDecodeFile " + size);
            byte[] bytes = new byte[pcmData.length * 2];
            // Samples are packed little-endian, two bytes for each short.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmData);
            try {
                mDecodeOutputStream.write(bytes, 0, size);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 关闭文件输出流
     */
    public void release() {
        // Each stream is flushed, closed and set to null in its own try, so a failure on one does
        // not stop the others. The native encoder is not closed here.
        SinkLog.i(TAG, "release");
        if (mDataOutputStream != null) {
            try {
                mDataOutputStream.flush();
                mDataOutputStream.close();
                mDataOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (mPCMOutputStream != null) {
            try {
                mPCMOutputStream.flush();
                mPCMOutputStream.close();
                mPCMOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (mDecodeOutputStream != null) {
            try {
                mDecodeOutputStream.flush();
                mDecodeOutputStream.close();
                mDecodeOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
