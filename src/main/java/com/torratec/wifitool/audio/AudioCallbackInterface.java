package com.torratec.wifitool.audio;

/**
 * Callbacks shared by the playback and recording threads; each thread invokes them from its own
 * worker thread, so implementations must not assume the UI thread.
 */
public interface AudioCallbackInterface
{
	/**
	 * 
	 * Provide the audio data to an outbound stream.
	 * 
	 * @param packetNumber Sequence number for the packet.
	 * @param processedAudio Data to be published to the inbound stream.
	 * 
	 */
	void processMicrophoneAudioData ( short packetNumber, short[] processedAudio );

	/**
	 * 
	 * Provide for handling cases where the audio playback is unable to keep up.
	 * 
	 * @param packetNumber Sequence number that was dropped due to processing.
	 * 
	 */
	void notifyPlaybackPacketDrop ( int packetNumber );
	
	/**
	 * 
	 * Provide for handling an audio exception.
	 * 
	 * @param msg Error message from the exception.
	 * @param ex Exception generated.
	 * 
	 */
	void audioException (String msg, Exception ex);
}
