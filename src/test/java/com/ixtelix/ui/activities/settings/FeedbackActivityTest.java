/*
 * Checks the feedback screen against a Parse server. A send with no feedback type chosen is
 * refused with a toast and the screen stays open, while a send with the problem type closes the
 * screen and stores a row carrying the text, the type and the email. The test polls the server's
 * REST query until that row appears, so the server must be running for the test to pass.
 */
package com.ixtelix.ui.activities.settings;

import android.content.Intent;
import android.widget.EditText;

import com.ixtelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackActivityTest {

    /** Feedback rows on the Parse server with that content. */
    private static String stored(String content) throws Exception {
        // The where clause is a URL-encoded JSON equality match on the Content column, so only
        // rows with exactly that text come back.
        String where = URLEncoder.encode("{\"Content\":\"" + content + "\"}", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/Feedback?where=" + where).openConnection();
        // The master key header lets the query read Feedback rows whatever their access rules.
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
        c.setRequestProperty("X-Parse-Master-Key", "LOCAL_STAND_IN_MASTER_KEY");
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole response body as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void sendsAProblemToParseButNotWithoutAType() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The nanoTime suffix makes the text unique for each run, so rows left by earlier runs
        // can't satisfy the polling check.
        String content = "Icons vanish " + System.nanoTime();
        FeedbackActivity screen = Home.<FeedbackActivity>open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).get();
        ((EditText) screen.findViewById(R.id.feedback_edit_text)).setText(content);
        ((EditText) screen.findViewById(R.id.feedback_edit_text_mail)).setText("me@example.com");
        screen.findViewById(R.id.send_feedback).performClick();
        assertFalse("no type chosen: not sent", screen.isFinishing());
        assertEquals(screen.getString(R.string.choose), ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_view)).getText().toString());

        screen.findViewById(R.id.radioButtonProblem).performClick();
        screen.findViewById(R.id.send_feedback).performClick();
        assertTrue(screen.isFinishing());
        String row = "";
        // Polls up to 40 times. Each round runs 100 ms of main-looper time and sleeps 250 ms of
        // wall time, which gives the save about 10 seconds to reach the server before the
        // assertion fails with the last response as its message.
        for (int i = 0; i < 40 && !row.contains(content); i++) {
            Home.idle(100);
            Thread.sleep(250);
            row = stored(content);
        }
        assertTrue(row, row.contains(content));
        assertTrue(row, row.contains("\"Type\":\"problem\"") && row.contains("\"Email\":\"me@example.com\""));
    }
}
