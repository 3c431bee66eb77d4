// Stands in for the network the app talks to: one HTTPS server (okhttp mockwebserver) on 127.0.0.1:443 whose
// dispatcher routes on the request's host name to the provisioning portal stand-in or the BroadWorks XSI-Actions
// stand-in. Host names reach it through the test JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts); its certificate
// (target/stubs/server.p12, made by stubs/make-certs.sh) is trusted through -Djavax.net.ssl.trustStore.
// JUnit rule: starts the server before each test and stops it after, once the app's background work has ended.
package com.ralmerix.unity.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import android.os.AsyncTask;

import androidx.work.impl.WorkManagerImpl;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

public final class StandIns extends ExternalResource {

    /** The XSI host name the portal stand-in hands out in branding (listed in stubs/hosts). */
    public static final String XSI_HOST = "xsi.stub.example";
    public static final String XSI_APPLICATION_ID = "com.broadsoft";
    /** The IM relay's host name, as a licence answer stores it (mobileMessagingServerHost; listed in stubs/hosts). */
    public static final String IM_HOST = "im.stub.example";

    private static final String PASSWORD = "unity-stubs"; // as in stubs/make-certs.sh
    private static final long STEP_MS = 20;

    public final ProvisioningPortalStandIn portal = new ProvisioningPortalStandIn();
    public final XsiActionsStandIn xsi = new XsiActionsStandIn(XSI_HOST, XSI_APPLICATION_ID);
    public final SalesforceStandIn salesforce = new SalesforceStandIn();
    public final ImRelayStandIn im = new ImRelayStandIn(IM_HOST);

    private MockWebServer server;

    @Override
    protected void before() throws Throwable {
        // Statics outlive a Robolectric test: a snackbar the last test left on screen (its timeout gone with the
        // looper's reset) would hold this test's snackbars back, so material's SnackbarManager starts afresh.
        Field snackbarManager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbarManager.setAccessible(true);
        snackbarManager.set(null, null);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String host = hostOf(request);
                if (ProvisioningPortalStandIn.HOSTS.contains(host)) {
                    return portal.dispatch(request);
                }
                if (xsi.host().equals(host)) {
                    return xsi.dispatch(request);
                }
                if (SalesforceStandIn.HOSTS.contains(host)) {
                    return salesforce.dispatch(request);
                }
                if (im.host().equals(host)) {
                    return im.dispatch(request);
                }
                return new MockResponse().setResponseCode(421).setBody("No stand-in for host " + host + "\n");
            }
        });
        server.useHttps(sslContext().getSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @Override
    protected void after() {
        // A call still on its way would reach the next test's stand-ins, or its answer would run in the next test.
        waitUntilQuiet(10);
        try {
            server.shutdown();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A user known to both stand-ins: branded by the portal to the XSI stand-in (https, IM domain = the user id's
     * domain), with this XSI password and no documents yet.
     */
    public XsiActionsStandIn.User addUser(String userId, String password) {
        String domain = userId.contains("@") ? userId.substring(userId.indexOf('@') + 1) : XSI_HOST;
        portal.brand(userId, new ProvisioningPortalStandIn.Branding(XSI_HOST, XSI_APPLICATION_ID, XSI_APPLICATION_ID, "1",
                domain, null));
        return xsi.addUser(userId, password);
    }

    /** Requests the stand-ins have answered so far. */
    public int requestCount() {
        return server.getRequestCount();
    }

    /**
     * Runs the main looper until condition holds or seconds pass; the app answers the stand-ins on OkHttp and
     * AsyncTask threads and posts to the main looper. The looper's clock moves with real time, so that delayed
     * messages and animations (snackbars, dialogs) run as on a phone. Returns the condition's last value.
     */
    public static boolean waitUntil(BooleanSupplier condition, long seconds) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        long last = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            ShadowLooper.idleMainLooper(Math.max(STEP_MS, TimeUnit.NANOSECONDS.toMillis(now - last)), TimeUnit.MILLISECONDS);
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > deadline) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    /**
     * Runs the main looper until the app's background work has ended for 100 ms: no OkHttp call running (OkHttp
     * names its thread after the call's URL while it runs one), no AsyncTask, no work in WorkManager's processor.
     */
    public static boolean waitUntilQuiet(long seconds) {
        long[] quietSince = {0};
        return waitUntil(() -> {
            if (!quiet()) {
                quietSince[0] = 0;
                return false;
            }
            if (quietSince[0] == 0) {
                quietSince[0] = System.nanoTime();
            }
            return System.nanoTime() - quietSince[0] >= TimeUnit.MILLISECONDS.toNanos(100);
        }, seconds);
    }

    private static boolean quiet() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return false;
            }
        }
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty()) {
            return false;
        }
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        return workManager == null || !workManager.getProcessor().hasWork();
    }

    private static String hostOf(RecordedRequest request) {
        String host = request.getHeader(":authority"); // HTTP/2
        if (host == null) {
            host = request.getHeader("Host");
        }
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        return host.toLowerCase(Locale.ROOT);
    }

    private static SSLContext sslContext() throws Exception {
        String trustStore = System.getProperty("javax.net.ssl.trustStore", "target/stubs/truststore.p12");
        File keyStoreFile = new File(new File(trustStore).getAbsoluteFile().getParentFile(), "server.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", PASSWORD).toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
