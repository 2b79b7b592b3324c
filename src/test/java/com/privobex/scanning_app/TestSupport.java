package com.privobex.scanning_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import app.pass.TicketVerifier;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ServersStandIn;

/** Shared by the tests: the servers' stand-in, waiting on the main looper, and ticket codes. */
final class TestSupport {
    private TestSupport() {
    }

    static void startServers() throws Exception {
        ServersStandIn.start();
    }

    /**
     * Has the stand-in answer one path with this status and body, as a server in that state would,
     * until the returned context is removed.
     */
    static HttpContext serve(String path, int status, String body) {
        HttpServer server = ReflectionHelpers.getStaticField(ServersStandIn.class, "server");
        return server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The live network threads of all Volley request queues. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Creates the manifest's FirebaseInitProvider as Android does at start (Robolectric does not),
     * with no FirebaseApp left from an earlier test.
     */
    static void startFirebase() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.privobex.scanning_app.firebaseinitprovider");
    }

    /**
     * The application's JobScheduler, with JobIntentService's static cache emptied: it keeps the
     * scheduler of the first application that enqueued work, and each test has its own.
     */
    static JobScheduler jobScheduler(Context context) {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The message of the dialog shown last. */
    static String latestDialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 10);
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** A scanned ticket code: the plain fields encrypted with the verifier's key, as Base64. */
    static String ticket(String plain) throws Exception {
        byte[] key = ReflectionHelpers.getStaticField(TicketVerifier.class, "KEY");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
