/*
 * Opens a remote IMU stream through the gateway for a device id typed on screen, and shows a
 * connection status and a rolling log of the last ten messages. The start button closes any
 * existing stream and then opens a new one on a background thread. The close button and onDestroy
 * close the stream on a background thread. Gateway events arrive through the
 * StreamCallbackInterface methods, which set m_streamEstablished and post status and log text to
 * the UI thread. m_streamConnection is shared by these threads, and closing is synchronized on the
 * activity.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torratec.wifitool.R;
import com.torratec.wifitool.common.DataUtil;
import com.torratec.wifitool.network.GatewayIMUData;
import com.torratec.wifitool.network.GatewayMessage;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayResponseIMUData;
import com.torratec.wifitool.network.GatewayStreamConnection;
import com.torratec.wifitool.network.GatewayStreamInitialize;
import com.torratec.wifitool.network.StreamCallbackInterface;

public class StreamIMUActivity extends Activity implements StreamCallbackInterface, View.OnClickListener
{
	private static final String TAG = StreamIMUActivity.class.getSimpleName();
	
	private static final int NUM_DEBUG = 10;
	/**
	 * Holds the last NUM_DEBUG log lines, oldest first; m_outputCount numbers each new line,
	 * starting at 1.
	 */
	private String[] m_outputStrings = new String[NUM_DEBUG];
	private int m_outputCount = 1;
	private int m_reportCount = 0;
	
    /**
     * True only after a connect acknowledgement (type 4), until a waiting, busy or disconnect
     * message clears it.
     */
    private boolean m_streamEstablished = false;
    private GatewayStreamConnection m_streamConnection = null;

    private TextView m_textOutput;
    private TextView m_textStatus;
    
    private Button m_buttonStart;
    private Button m_buttonClose;
    
    private EditText m_tempoDeviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_imu);

        m_tempoDeviceID = (EditText)findViewById(R.id.stream_imu_tempo_id);
        // The field is prefilled with the stored target id, and its text is read again each time a
        // stream is opened.
        m_tempoDeviceID.setText(MainSettings.getTargetTempoID() + "");
        
        m_textStatus = (TextView)findViewById(R.id.stream_imu_status);
        m_textOutput = (TextView)findViewById(R.id.stream_imu_output);
        
        m_buttonStart = (Button)findViewById(R.id.stream_imu_call_button);
        m_buttonStart.setOnClickListener(this);
        
        m_buttonClose = (Button)findViewById(R.id.stream_imu_close_button);
        m_buttonClose.setOnClickListener(this);
        
        updateDisplay();
    }
    
    public void updateDisplay()
    {
        // Status is derived in order: no connection object, then a live connection (waiting or
        // streaming by m_streamEstablished), else closed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Read once: a close thread may set the field to null meanwhile.
            	GatewayStreamConnection connection = m_streamConnection;
            	if(connection == null){
            		m_textStatus.setText("(Not Connected)");
            		
            	}
            	else if(connection.getIsConnectionAlive()){
            		if(m_streamEstablished == false){
                		m_textStatus.setText("(Connected - Waiting)");
            		}
            		else{
            			m_textStatus.setText("(Connected - Streaming)");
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
    	int id = item.getItemId();

        // The caller receives the selected menu item's id plus one as the result code, whereas the
        // close button returns 1.
        setResult(id+1);
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        Log.d(TAG, "button input: " + id);

        if(id == R.id.stream_imu_call_button){
			// Network calls run off the UI thread. Any existing stream is closed first, and the
			// close and open are one step under the lock, so that only one connection is held at
			// a time.
			new Thread() { 
				@Override public void run() { 
					// This locks the same monitor as the synchronized closeGatewayStream, so a
					// concurrent close cannot interleave between this close and open.
					synchronized(StreamIMUActivity.this){
						closeGatewayStream();
						initGatewayStream();
					}
				} 
			}.start();
        }
        else if(id == R.id.stream_imu_close_button){
			new Thread() { 
				@Override public void run() { 
					closeGatewayStream();
				} 
			}.start();
        	// The activity finishes at once while the close continues on its own thread.
        	setResult(1);
            finish();
        }

        // This runs before the background thread has done its work, so the status may still show
        // the old state; later callbacks and onResume refresh it.
        updateDisplay();
    }

    public void initGatewayStream()
    {
        String hostIpAddr = MainSettings.getGatewayIP();
        int portNumber = MainSettings.getGatewayPort();
        
        int tempoDeviceID = DataUtil.intValue(m_tempoDeviceID.getText().toString());
        try{
        	// On failure, only the exception message is logged on screen, and m_streamConnection
        	// keeps its previous value, which is null after the close in onClick.
        	m_streamConnection = GatewayStreamInitialize.requestRemoteIMUStream(hostIpAddr, portNumber, this, tempoDeviceID);
        }
        catch (Exception e)
        {
        	appendOutput(e.getMessage());
        }
    }

	/**
	 * Sends a disconnect message (type 15), pauses 500 ms, closes the connection and clears the
	 * field, so a second call does nothing.
	 */
	public synchronized void closeGatewayStream()
    {
    	if(m_streamConnection != null){
    		//send disconnect
    		GatewayMessage discMsg = new GatewayMessage((byte) 15);
    		m_streamConnection.sendGatewayStreamRequest(discMsg);
    		
    		try{Thread.sleep(500);} catch(Exception ex){};
    		//close stream
    		m_streamConnection.close();
    		m_streamConnection = null;
    	}
    }

	@Override
	public void gatewayResponseAvailable(GatewayResponse response) {

        // Only types 2, 3, 4, 11 and 15 are handled; any other type is ignored without output.
        byte messageType = response.getMessageType();
        
        switch (messageType)
		{
			case 3: // waiting
				m_streamEstablished = false;
	            appendOutput("Waiting for peer connection");
	            updateDisplay();
				break;
	
			case 4: // connect acknowledged
				m_streamEstablished = true;
	            appendOutput("IMU stream established");
	            updateDisplay();
	          	break;
	
			case 2: // already serving
				m_streamEstablished = false;
	            appendOutput("Error - target device is busy");
	            updateDisplay();
	            break;
	            
			case 15: // disconnect
				//not connected
				m_streamEstablished = false;
	            appendOutput("IMU stream is closing");
	            updateDisplay();
				break;
	
			// IMU packets are only counted in the log and do not change the status.
			case 11: // IMU data
				String sequenceStr = "<none>";
				
				GatewayResponseIMUData imuDataResp = new GatewayResponseIMUData(response);
				GatewayIMUData[] imuDataList = imuDataResp.getIMUData();

				if(imuDataList.length > 0) {
					sequenceStr = "" + imuDataList[0].getSequenceNum();
				}

				appendOutput("IMU data: packet count = " + imuDataList.length + " sequence # " + sequenceStr);
	            break;
		}
	}

	@Override
	public void networkException(String msg, Exception ex)
	{
		// The log line is the caller's text, a space, then the exception message.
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

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// However the screen is left, its stream is closed (off the UI thread).
		new Thread() { 
			@Override public void run() { 
				closeGatewayStream();
			} 
		}.start();
	}

    private void displayToast(final Context context, final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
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
	    		
	    		// The message is also written to logcat, even when the output view is missing.
	    		Log.d(TAG, msg);
	        }
		});
	}
}
