package com.torratec.wifitool.userinterface;

import com.torratec.wifitool.network.GatewayStreamInitialize;

/**
 * Audio call through the gateway to the mobile user set as target in the settings; the screen
 * works as CallTempoActivity does.
 */
public class CallMobileActivity extends CallTempoActivity
{
    @Override
    public void initGatewayStream()
    {
        // Only the stream type and the target differ from a tempo call; everything else is
        // inherited.
        openAudioStream(GatewayStreamInitialize.STREAM_CLIENT_USER, MainSettings.getTargetUserID());
    }
}
