package com.torratec.wifitool.userinterface;

import com.torratec.wifitool.network.GatewayMessage;
import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayServerConnection;

/**
 * Polls the gateway about once every 900 ms until a further-action type arrives or shutdown() is
 * called. The constructor connects, authenticates and starts the thread itself, so a constructed
 * instance is already running.
 */
public class FurtherActionPollThread extends Thread
{
	private static final String TAG = FurtherActionPollThread.class.getSimpleName();
	private static final int NUM_DEBUG = 20;

	private boolean							m_shutdown = false;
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
		
			// A failed connect or authentication throws before start(), so the thread never runs
			// on a half-open connection.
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
		
			// response type 1: acknowledge
			if (response.getMessageType() != 1)
			{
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
			
				if (response.getFurtherActionType() > 0)
				{
					m_parentActivity.appendOutput("Further Action Requested");
					// The open connection is handed to the activity, so this thread stops using it
					// and exits right after.
					m_parentActivity.notifyFurtherActionRequested(m_serverConnection, response.getFurtherActionType());
					m_shutdown = true;
					break;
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
		}

	/****************************************************************************\

		Shutdown

	\****************************************************************************/
		public void shutdown()
		{
			// Only a flag, not volatile, so the running thread may see it late; a request already
			// in flight completes first.
			m_shutdown = true;
		}
}
