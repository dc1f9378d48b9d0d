/*
 * Checks the feedback form of SettingActivity. A send through a local HTTPS server gives the
 * success toast and a stored line, a send to a port with nothing on it gives the failure toast,
 * and the text box caps its input at 300 characters. The network tests reroute the app's HTTPS
 * through JVM-wide state: the proxy system properties and the default SSL socket factory. close()
 * restores that state so later tests in the same JVM see the system defaults.
 */
package com.galrizo.old.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.old.flashlight.Activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;
    private Process server;
    /**
     * Read when the test instance is built, before any test swaps the default factory, so that
     * close() can put it back.
     */
    private final SSLSocketFactory systemTrust = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void close() {
        if (server != null) {
            server.destroy();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTrust);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the OS pick a free port, and the socket closes on return so the
        // server can bind it; in the failure test nothing is started on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The app's requests go to this port on this machine, through the JVM's proxy setting. */
    private static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** The JVM trusts the certificate in the stand-in's keystore, as a phone trusts the real server's. */
    private static void trust(File keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "feedback".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null key managers and a null random source take the defaults, while the trust managers
        // come from this keystore alone, so connections accept the local server's certificate.
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private String send(String content) {
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("qq 12345");
        activity.findViewById(R.id.feedback_send).performClick();
        // Waits up to 10 s for any toast, since the result may arrive after the click returns,
        // then hands back the latest toast's text.
        Phone.await(10000, () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackLandsOnTheServerAndIsThanked() throws Exception {
        int port = freePort();
        File store = File.createTempFile("feedback", ".txt");
        // This keystore file does not exist yet; the server program creates it with keytool before
        // it opens its port.
        File keystore = new File(store.getPath() + ".p12");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FeedbackServer.java",
                String.valueOf(port), store.getPath(), keystore.getPath()).inheritIO().start();
        // Polls for up to 30 s until a TCP connect succeeds; once the port accepts, the keystore
        // has been written, so trust() can read it.
        assertTrue(Phone.await(30000, () -> {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }));
        trust(keystore);
        proxyTo(port);
        assertEquals(activity.getString(R.string.feedback_success), send("开关有时不灵"));
        assertEquals("", ((EditText) activity.findViewById(R.id.feedback_content)).getText().toString());
        String stored = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
        // The server writes the form fields tab-separated in the order they were posted, so this
        // pins content first, then contact, then androidVersion.
        assertTrue(stored, stored.startsWith("content=开关有时不灵\tcontact=qq 12345\tandroidVersion="));
        // trim() drops the trailing newline, and the stored line must hold exactly nine fields.
        assertEquals(stored, 9, stored.trim().split("\t").length);
    }

    @Test
    public void unreachableServerGivesTheFailure() throws Exception {
        proxyTo(freePort());
        assertEquals(activity.getString(R.string.feedback_failure), send("开关有时不灵"));
    }

    @Test
    public void feedbackIsCutAt300Characters() {
        EditText box = activity.findViewById(R.id.feedback_content);
        // A 305-char array of NUL characters, with each one replaced, gives 305 copies of one
        // character; the box keeps only 300.
        box.setText(new String(new char[305]).replace('\0', '光'));
        assertEquals(300, box.length());
        assertEquals("300/300", ((TextView) activity.findViewById(R.id.feedback_count)).getText().toString());
    }
}
