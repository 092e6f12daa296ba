package com.torratec.wifitool.userinterface;

import com.torratec.wifitool.network.GatewayMessage;
import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayServerConnection;

/**
 * Polls the gateway about once every 900 ms until a further-action type arrives, shutdown() is
 * called or the connection fails. The constructor connects, authenticates and starts the thread
 * itself, so a constructed instance is already running.
 */
public class FurtherActionPollThread extends Thread
{
	private static final String TAG = FurtherActionPollThread.class.getSimpleName();
	private static final int NUM_DEBUG = 20;

	private volatile boolean				m_shutdown = false;
	private boolean							m_streamEstablished = false;
	
	private GatewayServerConnection			m_serverConnection = null;
	private AnswerMobileActivity			m_parentActivity;

	/****************************************************************************\

		Constructor

	\****************************************************************************/
		public FurtherActionPollThread(String gatewayIP, int gatewayPort, AnswerMobileActivity parent, int clientUserID, String clientAuthKey) throws Exception
		{
			super("Answer Poll Thread");

			m_parentActivity = parent;

			m_serverConnection = new GatewayServerConnection(gatewayIP, gatewayPort);
		
			// A failed connect or authentication closes the connection and throws before start(),
			// so the thread never runs on a half-open connection.
			if (!m_serverConnection.connect())
			{
				throw new Exception("Cannot connect to gateway server");
			}
		
			// client type 2: further action client
			byte[] clientAuth = GatewayMessageBuilder.createClientAuthenticate(
				(byte) 2,
				clientUserID,
				clientAuthKey);
		
			GatewayResponse response = m_serverConnection.sendGatewayRequest(clientAuth);
		
			// response type 1: acknowledge; null: no reply in time
			if (response == null || response.getMessageType() != 1)
			{
				m_serverConnection.close();
				throw new Exception("Cannot Connect to Gateway Server");
			}
			
			// Starting here means the caller must not call start() again; Thread.start() on a
			// running thread throws IllegalThreadStateException.
			start();
		}

	/****************************************************************************\

		Thread Proc

	\****************************************************************************/
		public void run()
		{
			int debug = 0;

			while (!m_shutdown)
			{
				// Message type 0 is sent as the poll request each cycle; any positive
				// further-action type in the reply ends polling.
				GatewayMessage message = new GatewayMessage((byte) 0);
	
				GatewayResponse response = m_serverConnection.sendGatewayRequest(message);
			
				// null: the gateway closed the connection or did not reply in time
				if (response == null)
				{
					m_parentActivity.appendOutput("Connection to Gateway Server lost");
					break;
				}
				
				if (response.getFurtherActionType() > 0)
				{
					m_parentActivity.appendOutput("Further Action Requested");
					// The open connection is handed to the activity, so this thread stops using it
					// and exits right after.
					m_parentActivity.notifyFurtherActionRequested(m_serverConnection, response.getFurtherActionType());
					m_shutdown = true;
					return;
				}
				
				m_parentActivity.appendOutput("Waiting for Further Action " + debug++);
				
				try
				{
					// The sleep is what paces polling. An interrupt is swallowed and the loop
					// continues, so only m_shutdown stops it.
					Thread.sleep(900);
				}
				catch (Exception exception) {}
			}
			
			// Stopped, or the connection failed: the connection was not handed over, so it is closed.
			m_serverConnection.close();
		}

	/****************************************************************************\

		Shutdown

	\****************************************************************************/
		public void shutdown()
		{
			// Only a flag (volatile, so the running thread sees it); a request already in flight
			// completes first.
			m_shutdown = true;
		}
}
