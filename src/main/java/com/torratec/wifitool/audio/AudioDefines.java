package com.torratec.wifitool.audio;

import android.media.AudioFormat;

/**
 * Defines the sampling rate, format, and size for the audio playback.
 */
public class AudioDefines
{
    /**
     * Rate at which the audio is sampled.
     */
    protected static final int AUDIO_SAMPLE_RATE = 16000;
    
    /**
     * Format used for the  sampled audio data.
     */
    protected static final int AUDIO_DATA_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    
    /**
     * Size for each sampling block.
     */
    protected static final int AUDIO_SAMPLE_SIZE = 800;
} // class AudioDefines
