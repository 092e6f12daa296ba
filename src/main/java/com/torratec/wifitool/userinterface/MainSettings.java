/*
 * Gives typed access to the gateway, target, client and microphone settings, each read and written
 * under a fixed key through MainActivity's static getSetting and saveSetting. A getter returns its
 * default until its key has been saved. Every call needs MainActivity.onCreate to have run first.
 */
package com.torratec.wifitool.userinterface;

public class MainSettings
{
	private static final String DEFAULT_GATEWAY_IP = "gateway.vendor.example";

	private static final int DEFAULT_GATEWAY_PORT = 443;
	private static final int AUTH_KEY_LENGTH = 36;

	public static String getGatewayIP()
	{
		return MainActivity.getSetting("gatewayIP", DEFAULT_GATEWAY_IP);
	}

	public static void setGatewayIP(String m_gatewayIP)
	{
		MainActivity.saveSetting("gatewayIP", m_gatewayIP);
	}

	public static int getGatewayPort()
	{
		return MainActivity.getSetting("gatewayPort", DEFAULT_GATEWAY_PORT);
	}

	public static void setGatewayPort(int m_gatewayPort)
	{
		MainActivity.saveSetting("gatewayPort", m_gatewayPort);
	}

	public static int getTargetTempoID()
	{
		return MainActivity.getSetting("targetTempoID", 0);
	}

	public static void setTargetTempoID(int m_targetTempoID)
	{
		MainActivity.saveSetting("targetTempoID", m_targetTempoID);
	}

	public static int getTargetUserID()
	{
		return MainActivity.getSetting("targetUserID", 0);
	}

	public static void setTargetUserID(int m_targetUserID)
	{
		MainActivity.saveSetting("targetUserID", m_targetUserID);
	}

	public static int getClientUserID()
	{
		return MainActivity.getSetting("clientUserID", 0);
	}

	public static void setClientUserID(int m_clientUserID)
	{
		MainActivity.saveSetting("clientUserID", m_clientUserID);
	}

	public static String getClientAuthKey()
	{
		return MainActivity.getSetting("clientAuthKey", "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx");
	}

	public static void setClientAuthKey(String m_clientAuthKey)
	{
		MainActivity.saveSetting("clientAuthKey", m_clientAuthKey);
	}

	public static boolean getEnableClientMic()
	{
		// The mic flag is stored as 1 or 0, and any value above 0 reads as enabled. The default of
		// 1 therefore means the mic counts as enabled before the flag is ever saved.
		return MainActivity.getSetting("clientMicEnable", 1) > 0;
	}
	
	public static void setEnableClientMic(boolean value)
	{
		if (value)
		{
			MainActivity.saveSetting("clientMicEnable", 1);
		}
		else
		{
			MainActivity.saveSetting("clientMicEnable", 0);
		}
	}
}
