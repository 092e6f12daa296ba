/*
 * Runs the three call screens over the gateway socket of the shared server, each screen opened by
 * tapping the main menu. Client and target ids are put in MainSettings after the screen is open,
 * and microphoneOn must come after openFromMainMenu, which turns the microphone off. microphoneOn
 * feeds every AudioRecord a steady tone paced like live capture, and ShadowAudioTrack listeners
 * collect what gets played. The screens' status and output TextViews are polled with waitFor, and
 * hangUp closes a screen and waits until its status leaves the connected states.
 */
package com.torratec.wifitool;

import android.widget.Button;
import android.widget.TextView;

import com.torratec.wifitool.network.GatewayMessage;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayResponseAudioData;
import com.torratec.wifitool.network.GatewayStreamConnection;
import com.torratec.wifitool.network.GatewayStreamInitialize;
import com.torratec.wifitool.network.StreamCallbackInterface;
import com.torratec.wifitool.userinterface.AnswerMobileActivity;
import com.torratec.wifitool.userinterface.CallMobileActivity;
import com.torratec.wifitool.userinterface.CallTempoActivity;
import com.torratec.wifitool.userinterface.MainSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Audio calls through the stand-in gateway, each screen opened from the main menu's
 * list. Accounts are distinct per test, as the gateway serves the whole run.
 */
public class CallTest extends AppTestBase {

    @Test
    public void callTempoPlaysTheEchoOfTheMicrophone() throws Exception {
        // Each call screen is opened from its own MainActivity.
        CallTempoActivity call = openFromMainMenu("Call Tempo Device", CallTempoActivity.class);
        MainSettings.setClientUserID(1015);
        MainSettings.setTargetTempoID(7001);
        microphoneOn();
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Copies each block, so what is kept is the block as it was when written.
        ShadowAudioTrack.OnAudioDataWrittenListener player = (track, audio, format) -> played.add(audio.clone());
        ShadowAudioTrack.addAudioDataListener(player);
        TextView status = call.findViewById(R.id.call_status);
        TextView output = call.findViewById(R.id.call_output);

        call.findViewById(R.id.call_button).performClick();
        waitFor(() -> status.getText().toString().equals("(Connected - In Call)"));
        assertEquals("1: Audio stream established\n", output.getText().toString());
        // The stand-in Tempo echoes the microphone's blocks; silence would be all zero bytes.
        waitFor(() -> played.stream().anyMatch(audio -> audio.length == 1600 && audio[0] != 0));
        // Removed so that this listener does not collect audio in later tests.
        ShadowAudioTrack.removeAudioDataListener(player);

        hangUp(call);
    }

    @Test
    public void callMobileWaitsThenTalksWithTheUserWhoAccepts() throws Exception {
        CallMobileActivity call = openFromMainMenu("Call Mobile Device", CallMobileActivity.class);
        MainSettings.setClientUserID(1016);
        MainSettings.setTargetUserID(2016);
        microphoneOn();
        TextView status = call.findViewById(R.id.call_status);
        TextView output = call.findViewById(R.id.call_output);

        call.findViewById(R.id.call_button).performClick();
        // The caller waits on the gateway until user 2016 connects.
        waitFor(() -> status.getText().toString().equals("(Connected - Waiting)")
                && output.getText().toString().equals("1: Waiting for peer connection\n"));

        // The other phone, user 2016, accepts through the app's own gateway classes.
        BlockingQueue<GatewayResponse> received = new LinkedBlockingQueue<>();
        // A second connection plays the other phone; its responses go into a blocking queue, so
        // next() can wait up to 10 s for each one.
        GatewayStreamConnection other = GatewayStreamInitialize.acceptRemoteAudioStream("127.0.0.1",
                server().getGatewayPort(), new StreamCallbackInterface() {
                    @Override
                    public void gatewayResponseAvailable(GatewayResponse response) {
                        received.add(response);
                    }

                    @Override
                    public void connectionClosing() {
                    }

                    @Override
                    public void networkException(String reason, Exception e) {
                    }
                }, 2016, "key-of-2016");
        waitFor(() -> status.getText().toString().equals("(Connected - In Call)"));
        assertEquals(4, next(received).getMessageType());
        GatewayResponse audio = next(received);
        assertEquals(10, audio.getMessageType());
        // Four bytes plus 800 two-byte samples.
        assertEquals(4 + 800 * 2, audio.getMessagePayload().length);
        // The first sample is nonzero, so the caller's microphone tone reaches the other phone.
        assertNotEquals(0, new GatewayResponseAudioData(audio).getAudioData()[0]);

        // The other phone hangs up.
        other.sendGatewayStreamRequest(new GatewayMessage((byte) 15));
        waitFor(() -> output.getText().toString().endsWith("Audio stream is closing\n"));
        // The other phone's connection is closed before the caller hangs up.
        other.close();
        hangUp(call);
    }

    @Test
    public void answerMobilePollsAndAnswersTheCall() throws Exception {
        // Both screens are open at once, each from its own main menu.
        AnswerMobileActivity answer = openFromMainMenu("Answer Mobile Device", AnswerMobileActivity.class);
        CallMobileActivity call = openFromMainMenu("Call Mobile Device", CallMobileActivity.class);
        TextView answerStatus = answer.findViewById(R.id.call_status);
        TextView answerOutput = answer.findViewById(R.id.call_output);
        TextView callStatus = call.findViewById(R.id.call_status);
        TextView callOutput = call.findViewById(R.id.call_output);
        assertEquals("Answer", ((Button) answer.findViewById(R.id.call_button)).getText().toString());

        // MainSettings holds one client id for the app, so each id is set just before its own
        // screen's button is pressed.
        MainSettings.setClientUserID(2017);
        answer.findViewById(R.id.call_button).performClick();
        // The answering screen polls; the first poll's line shows it is waiting before the caller
        // dials.
        waitFor(() -> answerOutput.getText().toString().contains("Waiting for Further Action 0\n"));

        MainSettings.setClientUserID(1017);
        MainSettings.setTargetUserID(2017);
        call.findViewById(R.id.call_button).performClick();
        waitFor(() -> answerStatus.getText().toString().equals("(Connected - In Call)")
                && callStatus.getText().toString().equals("(Connected - In Call)"));
        assertTrue(answerOutput.getText().toString(), answerOutput.getText().toString()
                .matches("(?s).*: Further Action Requested\n\\d+: Audio stream established\n"));
        // Answered within one poll period, the caller still sees the wait before the connection.
        assertEquals("1: Waiting for peer connection\n2: Audio stream established\n", callOutput.getText().toString());

        // The caller hangs up first, and the answering screen reports that its stream is closing
        // before it is closed too.
        hangUp(call);
        waitFor(() -> answerOutput.getText().toString().endsWith("Audio stream is closing\n"));
        hangUp(answer);
    }

    /** A microphone that gives a quiet tone (below the level that mutes playback) in real time. */
    private static void microphoneOn() {
        // Turned on after openFromMainMenu, which set it off.
        MainSettings.setEnableClientMic(true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeps one millisecond for every 32 bytes: a 1600-byte read takes 50 ms, so
                    // blocks come at a capture pace instead of as fast as the loop runs.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    // Reports nothing read instead of throwing.
                    return 0;
                }
                // Writes each 16-bit sample of 400 low byte first; the loop stops before an odd
                // trailing byte.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    audioData[i] = (byte) 400;
                    audioData[i + 1] = (byte) (400 >> 8);
                }
                return sizeInBytes;
            }
        });
    }

    /**
     * Fails the test when no response arrives within 10 s.
     */
    private static GatewayResponse next(BlockingQueue<GatewayResponse> received) throws InterruptedException {
        GatewayResponse response = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        return response;
    }

    /** Close: the screen finishes and its connection ends. */
    private static void hangUp(CallTempoActivity screen) throws InterruptedException {
        TextView status = screen.findViewById(R.id.call_status);
        screen.findViewById(R.id.call_close_button).performClick();
        // The screen finishes at once on the click, but its connection reports its end later, so
        // the status is waited for.
        assertTrue(screen.isFinishing());
        waitFor(() -> !status.getText().toString().startsWith("(Connected"));
    }
}
