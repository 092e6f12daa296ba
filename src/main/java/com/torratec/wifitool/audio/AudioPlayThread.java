package com.torratec.wifitool.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Vector;

/**
 * Single playback worker fed from a queue; static entry points lock s_syncObject so only one
 * instance is ever active, and each start replaces the previous one.
 */
public class AudioPlayThread extends Thread
{
    /**
     * Used for debugging.
     */
    private static final String TAG = AudioPlayThread.class.getSimpleName ();

    /**
     * Singleton: Active playback thread instance.
     */
    private static AudioPlayThread s_activePlaybackThread = null;

    /**
     * Singleton: Callback notified of dropped packets and playback errors.
     */
    private static AudioCallbackInterface s_inboundHandler = null;
    
    /**
     * Mutex used to synchronize the activation of the playback thread.
     */
    private static Object s_syncObject = new Object();
    
    /**
     * Is local playback disabled?
     */
    private static volatile boolean m_disablePlay = false;
    
    /**
     * Buffer containing the audio to be processed.
     */
    private Vector<short[]> m_audioOutputBuffers = new Vector<short[]>();
    
    /**
     * Flag indicating whether the thread has fallen too far behind in processing the audio.
     */
    private boolean m_forceDrainAudio = false;
    
    /**
     * Flag indicating whether the thread should shutdown.
     */
    private boolean m_shutdown = false;
    
    /**
     * Audio track to handle the data.
     */
    private AudioTrack m_audioTrack = null;

    /**
     * 
     * Interface used to allow client code to start audio playback.
     * 
     * @param inboundHandler Callback to receive the audio data after playback is performed.
     */
    public static boolean startAudioPlayback ( final AudioCallbackInterface inboundHandler )
    {
        synchronized ( s_syncObject )
        {
            // Stopping first joins any running worker, so a restart never leaves two threads
            // writing to the audio output.
            stopPlayback ();
            
            s_inboundHandler = inboundHandler;

            if ( null == s_activePlaybackThread )
            {
                try
                {
                    s_activePlaybackThread = new AudioPlayThread ();
                    
                    return true;
                } // if - start the audio thread
                catch ( Exception ex )
                {
                    Log.d ( TAG, "Unable to initialize output audio, no matching data source.", ex );
                    // The handler is assigned just above, so a null handler passed in turns this
                    // error report into a NullPointerException.
                    s_inboundHandler.audioException ( "Unable to initialize output audio, no matching data source." , ex);
                } // catch
            } // if - singleton not active
        } // synchronized

        return false;
    } // startAudioPlayback ()
    
    /**
     * 
     * Disable local audio playback.
     * 
     */
    public static void disablePlay ()
    {
        // Set by the recording thread while the local user is speaking, so played samples are
        // zeroed instead of echoing; the field is volatile, so the playback thread sees each change.
        m_disablePlay = true;
    }
    
    /**
     * 
     * Enable local audio playback.
     * 
     */
    public static void enablePlay ()
    {
        m_disablePlay = false;
    }
    
    /**
     * 
     * Can audio be played locally?
     * 
     * @return True if audio playback is enabled.
     */
    public static boolean isEnabled ()
    {
        return !m_disablePlay;
    }
    
    /**
     * 
     * Interface allowing outbound audio to be stopped.
     * 
     */
    public static void stopPlayback ()
    {
        synchronized ( s_syncObject )
        {
            if ( null != s_activePlaybackThread )
            {
                s_activePlaybackThread.shutdown ();
                s_activePlaybackThread = null;
            } // if - playback thread exists
        } // synchronized
    } // stopPlayback ()
    
    /**
     * Interface allowing audio data to be queued for playback.
     */
    public static void playAudio (final short[] audioFeed, int packetNumber )
    {
        synchronized ( s_syncObject )
        {
            if ( null != s_activePlaybackThread )
            {
                // Holding the static lock while buffering keeps stopPlayback from clearing the
                // instance between the null check and the call.
                s_activePlaybackThread.bufferAudio ( audioFeed , packetNumber);
            } // if - playback thread exists
        } // synchronized
    } // playAudio ()

    /**
     * 
     * Process the audio feed.
     * 
     */
    @Override
    public void run ()
    {
        while ( !m_shutdown )
        {
            short[] audioFeed = null;
            
            synchronized ( this )
            {
                // Rechecked under the lock because shutdown may set the flag between the loop test
                // and here; without it the thread could wait with no notify to come.
                if ( !m_shutdown )
                {
                    try
                    {
                        if ( m_audioOutputBuffers.size () == 0 )
                            wait();
                        else
                            audioFeed = m_audioOutputBuffers.remove ( 0 );
                    } // try
                    catch ( Exception ex )
                    {
                        // Prevent interruption due to exception
                    } // catch
                } // if - not shutdown
            } // synchronized
            
            if ( null != audioFeed )
                playNextAudio ( audioFeed );
           
            // Called after every wake-up, including the one triggered by shutdown, so play() is
            // requested again even when nothing was queued.
            startAudio ();
        } // while - not shutdown
        
        // Releasing the track on this thread, after the loop, keeps it from being freed while a
        // write is still in progress.
        close ();
    } // run ()
    
    /**
     * 
     * Start the audio playback.
     * 
     */
    public void startAudio ()
    {
        this.m_audioTrack.play ();
    } // startAudio ()

    /**
     * 
     * Stop the audio playback.
     * 
     */
    public void stopAudio ()
    {
        this.m_audioTrack.stop ();
    } // stopAudio ()
    
    /**
     * Queue the audio packet for processing.
     * @param audioFeed Next packet of audio to be processed.
     * @param packetNumber Sequence number for the packet passed in via the packet data parameter.
     */
    private synchronized void bufferAudio ( final short[] audioFeed, int packetNumber )
    {        
        int currentBufferSize = m_audioOutputBuffers.size ();
        
        // Above ten queued packets, incoming packets are discarded until the queue falls below
        // two; the hysteresis gives playback time to catch up. The drop callback fires only once
        // per draining episode, with the first dropped packet number.
        if ( currentBufferSize > 10 )
        {
            if ( !m_forceDrainAudio )
            {
                m_forceDrainAudio = true;
                
                // Notify the client that the audio was lost.
                if ( null != s_inboundHandler )
                    s_inboundHandler.notifyPlaybackPacketDrop ( packetNumber );
            } // if - audio had to be drained
        } // if - buffer too big
        else if ( currentBufferSize < 2 )
        {
            m_forceDrainAudio = false;
        }

        if ( !m_forceDrainAudio )
        {
            m_audioOutputBuffers.add ( audioFeed );      
            notify ();
        }
    } // bufferAudio ()

    /**
     * Process the next audio packet.
     * @param audioFeed Next packet of audio to be processed.
     */
    public void playNextAudio ( final short[] audioFeed )
    {
        int byteSize = 2;
        // Each 16-bit sample becomes two bytes, so 800 samples produce 1600 bytes.
        final byte[] audioData = new byte [audioFeed.length * byteSize];

        int index;

        for ( index = 0; index < audioFeed.length; index++ )
        {
            // Zeroing writes into the caller's array, so the muted samples are visible to anyone
            // still holding it.
            if ( m_disablePlay )
                audioFeed[index] = 0;
            // Check whether doubling the sample would clip.
            else if ( (int)(audioFeed[index] * 2d)  > Short.MAX_VALUE )
            {
                // Overloading
            } // else if - too loud
            
            // Low byte first, then high byte: little-endian PCM 16-bit as the track expects, for
            // example 0x1234 becomes 0x34, 0x12.
            audioData[index * byteSize] = (byte) (audioFeed[index] & 0x00FF);
            audioData[index * byteSize + 1] = (byte) ((audioFeed[index] >> 8) & 0x00FF);
        } // for 
        
        this.m_audioTrack.write ( audioData, 0, audioData.length );
    } // playNextAudio ()

    /**
     * Flush any pending audio data from the playback track.
     */
    public void drain ()
    {
        this.m_audioTrack.flush ();
    } // drain ()

    /**
     * Close the audio playback handler.
     */
    public void close ()
    {
        this.m_audioTrack.stop ();
        this.m_audioTrack.flush ();
        this.m_audioTrack.release ();
    } // close ()
    
    /**
     * 
     * Interface allowing for proper stopping and shutdown of the audio playback thread.
     * 
     */
    public void shutdown ()
    {
        synchronized ( this )
        {
            m_shutdown = true;
            // Wakes a thread blocked in wait() on an empty queue so it can see the flag and exit.
            notify ();
        } // synchronized
        
        try
        {
            // Blocks until run() has closed the track; calling this from the worker itself would
            // never return.
            join ();
        } // try
        catch ( Exception ex )
        {
            // Prevent crash on exit due to exception
        } // catch
    } // shutdown ()

    /**
     * Initialize the class.
     * @throws IllegalArgumentException For invalid audio parameters.
     */
    private AudioPlayThread () throws Exception
    {
        // Voice-call stream, mono 16 kHz 16-bit with an 8000-byte buffer, which holds 4000 samples
        // or 250 ms.
        this.m_audioTrack = new AudioTrack ( AudioManager.STREAM_VOICE_CALL, AudioDefines.AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioDefines.AUDIO_DATA_FORMAT, 8000, AudioTrack.MODE_STREAM );

        // Playback is requested before the worker starts, so the track is already playing when the
        // first packet is written.
        try
        {
            startAudio ();
        } // try
        catch ( Exception ex )
        {
            // A track that cannot play is released before the failure is passed on.
            this.m_audioTrack.release ();
            throw ex;
        } // catch
        
        this.setPriority ( Thread.MAX_PRIORITY );
        this.start ();
    } // AudioPlayThread ()
}
