/*
 * Runs a gateway audio call screen. The call button, on a worker thread, closes any open stream
 * and calls initGatewayStream, which picks the target. Replies arrive in gatewayResponseAvailable,
 * where type 4 starts playback and, if enabled, recording, and type 10 feeds received audio to the
 * player; microphone blocks go out through processMicrophoneAudioData. closeGatewayStream stops
 * audio, sends type 15 and closes the socket. m_streamConnection and m_streamEstablished are
 * shared by the UI, network and audio threads, and updateDisplay derives the status text from
 * them.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torratec.wifitool.R;
import com.torratec.wifitool.audio.AudioCallbackInterface;
import com.torratec.wifitool.audio.AudioPlayThread;
import com.torratec.wifitool.audio.AudioRecordThread;
import com.torratec.wifitool.network.GatewayMessage;
import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayResponseAudioData;
import com.torratec.wifitool.network.GatewayStreamConnection;
import com.torratec.wifitool.network.GatewayStreamInitialize;
import com.torratec.wifitool.network.StreamCallbackInterface;

/**
 * Audio call through the gateway to the tempo device set as target in the settings. The call
 * screens to a mobile user and for answering one extend this screen.
 */
public class CallTempoActivity extends Activity implements StreamCallbackInterface, AudioCallbackInterface, View.OnClickListener
{
	private static final String TAG = CallTempoActivity.class.getSimpleName();

	/**
	 * Number of lines kept in the output log; older lines scroll off.
	 */
	private static final int NUM_DEBUG = 10;
	private String[] m_outputStrings = new String[NUM_DEBUG];
	/**
	 * Output lines are numbered from 1, and the count keeps rising after lines scroll off.
	 */
	private int m_outputCount = 1;

    /**
     * True only from a type 4 reply until a waiting, busy, refused or disconnect reply or a
     * stopAudio call. It picks In Call over Waiting in the status.
     */
    private boolean m_streamEstablished = false;
    /**
     * Null when no call is open. It is written by the call and close threads and read by the audio
     * callbacks.
     */
    protected GatewayStreamConnection m_streamConnection = null;

    private TextView m_textOutput;
    private TextView m_textStatus;

    protected Button m_buttonStart;
    private Button m_buttonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        m_textStatus = (TextView)findViewById(R.id.call_status);
        m_textOutput = (TextView)findViewById(R.id.call_output);

        m_buttonStart = (Button)findViewById(R.id.call_button);
        m_buttonStart.setOnClickListener(this);

        m_buttonClose = (Button)findViewById(R.id.call_close_button);
        m_buttonClose.setOnClickListener(this);

        updateDisplay();
    }

    public void updateDisplay()
    {
        // Callbacks arrive on network and audio threads, so the view update is moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(m_streamConnection == null){
            		m_textStatus.setText("(Not Connected)");
            	}
            	else if(m_streamConnection.getIsConnectionAlive()){
            		if(m_streamEstablished == false){
                		m_textStatus.setText("(Connected - Waiting)");
            		}
            		else{
            			m_textStatus.setText("(Connected - In Call)");
            		}
            	}
            	else{
            		m_textStatus.setText("(Connection Closed)");
            	}
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Hands the chosen menu item id plus one back as the result code, then closes this screen.
        setResult(item.getItemId()+1);
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        Log.d(TAG, "button input: " + id);

        if(id == R.id.call_button){
			// Network calls run off the UI thread; any existing call is closed first.
			new Thread() {
				@Override public void run() {
					// Both steps run on the same thread, so the new stream opens only after
					// closeGatewayStream's 500 ms wait and socket close.
					closeGatewayStream();
					initGatewayStream();
				}
			}.start();
        }
        else if(id == R.id.call_close_button){
			new Thread() {
				@Override public void run() {
					closeGatewayStream();
				}
			}.start();
        	// finish() runs at once, while the worker thread may still be closing the stream.
        	setResult(1);
            finish();
        }

        // This runs before the worker threads have changed anything, so the status may still be
        // the old one; openAudioStream and the callbacks refresh it later.
        updateDisplay();
    }

    public void initGatewayStream()
    {
        // Uses the tempo stream type with the target tempo id from MainSettings.
        openAudioStream(GatewayStreamInitialize.STREAM_CLIENT_TEMPO, MainSettings.getTargetTempoID());
    }

    protected void openAudioStream(byte streamType, int targetID)
    {
        try{
        	// If setup throws, the message goes to the output log and m_streamConnection keeps its
        	// old value, which is null after closeGatewayStream.
        	m_streamConnection = GatewayStreamInitialize.requestRemoteAudioStream(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), this,
        			MainSettings.getClientUserID(), MainSettings.getClientAuthKey(), streamType, targetID);
        }
        catch (Exception e)
        {
        	appendOutput(e.getMessage());
        }
        updateDisplay();
    }

	/**
	 * Synchronized so that the close-button thread and the call-button thread cannot tear down
	 * the same connection twice.
	 */
	public synchronized void closeGatewayStream()
    {
		// The recorder and player are told to stop before the disconnect is sent.
		stopAudio();
    	if(m_streamConnection != null){
    		//send disconnect
    		m_streamConnection.sendGatewayStreamRequest(new GatewayMessage((byte) 15));

    		// Gives the disconnect request time to be sent before the socket is closed.
    		try{Thread.sleep(500);} catch(Exception ex){};
    		// Setting the field to null after closing makes updateDisplay report Not Connected and
    		// makes processMicrophoneAudioData skip sending.
    		m_streamConnection.close();
    		m_streamConnection = null;
    	}
    }

	private void stopAudio()
	{
		// Cleared first, so the status drops back from In Call at the next refresh.
		m_streamEstablished = false;
		AudioRecordThread.stopRecording();
		AudioPlayThread.stopPlayback();
	}

	@Override
	public void gatewayResponseAvailable(GatewayResponse response) {

        // Any message type not listed here is ignored.
        switch (response.getMessageType())
		{
			case 3: // waiting
				m_streamEstablished = false;
	            appendOutput("Waiting for peer connection");
	            updateDisplay();
				break;

			case 4: // connect acknowledged
				m_streamEstablished = true;
	            appendOutput("Audio stream established");
	            // Playback starts on every type 4 reply. Recording starts only when the client
	            // microphone is enabled in settings; otherwise the call is listen-only.
	            AudioPlayThread.startAudioPlayback(this);
	            if(MainSettings.getEnableClientMic()){
	            	AudioRecordThread.startAudioRecording(this);
	            }
	            updateDisplay();
	          	break;

			case 2: // already serving
				m_streamEstablished = false;
	            appendOutput("Error - target device is busy");
	            updateDisplay();
	            break;

			case 9: // refused
				m_streamEstablished = false;
	            appendOutput("Error - call refused");
	            updateDisplay();
	            break;

			case 15: // disconnect
				// A disconnect from the peer stops audio but leaves the connection open; only
				// closeGatewayStream closes it.
				stopAudio();
	            appendOutput("Audio stream is closing");
	            updateDisplay();
				break;

			case 10: // audio data
				GatewayResponseAudioData audioData = new GatewayResponseAudioData(response);
				// Passes the received samples with their sequence number to the player.
				AudioPlayThread.playAudio(audioData.getAudioData(), audioData.getSequenceNum());
	            break;
		}
	}

	/**
	 * Called on the recording thread with each microphone block.
	 */
	@Override
	public void processMicrophoneAudioData(short sequence, short[] data16BitsMono)
	{
		// Read once into a local, so a concurrent closeGatewayStream that sets the field to null
		// cannot cause a NullPointerException between the check and the send.
		GatewayStreamConnection streamConnection = m_streamConnection;
		if(streamConnection != null){
			streamConnection.sendGatewayStreamRequest(GatewayMessageBuilder.createAudioData(sequence, data16BitsMono));
		}
	}

	@Override
	public void notifyPlaybackPacketDrop(int sequence)
	{
		appendOutput("Dropping audio data - sequence # " + sequence);
	}

	@Override
	public void audioException(String msg, Exception ex)
	{
		appendOutput(msg + " " + ex.getMessage());
	}

	@Override
	public void networkException(String msg, Exception ex)
	{
		appendOutput(msg + " " + ex.getMessage());
	}

	@Override
	public void connectionClosing()
	{
		updateDisplay();
	}

	@Override
	public void onResume(){
		super.onResume();
		updateDisplay();
	}

	//append a line of display text
	public void appendOutput(final String msg){

		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {

	    		if(m_textOutput != null){
	    			synchronized(m_textOutput){
	    				m_textOutput.setText("");
	    				for(int i=0; i < NUM_DEBUG - 1; i++){
	    					m_outputStrings[i] = m_outputStrings[i+1];
	    					if(m_outputStrings[i] != null){
	    						m_textOutput.append(m_outputStrings[i]);
	    					}
	    				}

	    				m_outputStrings[NUM_DEBUG - 1] = (m_outputCount++) + ": " + msg + "\n";
	    				m_textOutput.append(m_outputStrings[NUM_DEBUG - 1]);
	    			}
	    		}

	    		// Logged even when the view is gone.
	    		Log.d(TAG, msg);
	        }
		});
	}
}
