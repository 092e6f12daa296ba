package com.torratec.wifitool.userinterface;

import android.os.Bundle;

import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayServerConnection;
import com.torratec.wifitool.network.GatewayStreamConnection;

/**
 * Waits for an audio call to this client's user id: a FurtherActionPollThread polls the gateway,
 * and when a call is requested it is accepted on the polled connection and runs as in
 * CallTempoActivity.
 */
public class AnswerMobileActivity extends CallTempoActivity
{
	private FurtherActionPollThread m_pollThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the label changes; the inherited click handler still calls initGatewayStream below.
        m_buttonStart.setText("Answer");
    }

    /**
     * Runs off the UI thread: the poll thread connects and authenticates in its constructor.
     */
    @Override
    public void initGatewayStream()
    {
        try{
        	// Kept so closeGatewayStream can shut the poll thread down.
        	m_pollThread = new FurtherActionPollThread(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), this,
        			MainSettings.getClientUserID(), MainSettings.getClientAuthKey());
        }
        catch (Exception e)
        {
        	// A failed connect or authentication is only shown on screen; m_pollThread is then
        	// left unassigned.
        	appendOutput(e.getMessage());
        }
    }

	@Override
	public synchronized void closeGatewayStream()
	{
		if(m_pollThread != null){
			// The poll thread is stopped before the inherited close tears down any stream
			// connection.
			m_pollThread.shutdown();
			m_pollThread = null;
		}
		super.closeGatewayStream();
	}

	/**
	 * Called on the poll thread, which stops using the connection; the call is accepted on it.
	 */
	public void notifyFurtherActionRequested(GatewayServerConnection connection, int furtherActionType)
	{
		// The polled, already authenticated connection is taken over, so no new socket is opened.
		m_streamConnection = new GatewayStreamConnection(connection, this);
		// The accept has an empty body.
		m_streamConnection.sendGatewayStreamRequest(GatewayMessageBuilder.acceptRemoteAudioStream());
		updateDisplay();
	}
}
