/*
 * Launches StartActivity under Robolectric and presses the buttons of the dialog it shows.
 * Agreeing starts MainActivity and finishes, leaving finishes without storing consent, and the
 * privacy link opens WebViewActivity on the policy URL. Started activities are read from the
 * shadow's queue, so each call to next() consumes one intent.
 */
package com.galrizo.old.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrizo.old.flashlight.Activity.WebViewActivity;
import com.galrizo.old.flashlight.b.ServerUrls;
import com.galrizo.old.flashlight.util.ProtocolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity activity;

    private void launch() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Returns the class name of the next queued started activity, or null when none was started.
     */
    private String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksOnceThenGoesStraightToMain() {
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // No activity starts until the dialog is answered.
        assertEquals(null, next());
        click(R.id.protocol_btn);
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(activity.isFinishing());

        launch();
        // Robolectric keeps the shown-dialog list for the whole test, so a count still at 1 means
        // the second launch showed no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leaveFinishesWithoutConsent() {
        launch();
        click(R.id.protocol_return);
        assertTrue(activity.isFinishing());
        assertFalse(ProtocolUtils.isProtocolAccepted(activity));
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        launch();
        click(R.id.privacy_protocol);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the page from the captured intent so that its extras reach WebViewActivity.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The expected URL is the policy URL followed directly by the source and aidx parameters.
        assertEquals(ServerUrls.getPrivacyPolicyUrl() + "source=official&aidx=36", shadowOf(web).getLastLoadedUrl());
        assertEquals("隐私政策", page.getTitle().toString());
    }
}
