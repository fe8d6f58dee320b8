package pushserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the push server behind https://push.example/sysmgr/index.php/: okhttp's
 * MockWebServer over HTTPS on 127.0.0.1:443 with a certificate for push.example, which this JVM is
 * told to trust. Device/register answers {"_device": id} with an id it assigns for each device_id;
 * Device/update and Message/read answer a plain success body. Each request received is kept as its
 * form fields, with its endpoint (such as Device/register) under "path".
 */
public final class PushServer extends Dispatcher {
    private static PushServer started;

    public final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
    private final Map<String, String> devices = new HashMap<>();

    /** Starts the server once for this JVM; push.example must resolve to 127.0.0.1. */
    public static synchronized PushServer start() throws Exception {
        if (started == null) {
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("push.example").build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("push.example", certificate.certificate());
            Path file = Files.createTempFile("push", ".p12");
            try (OutputStream out = new FileOutputStream(file.toFile())) {
                trustStore.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            MockWebServer server = new MockWebServer();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
            started = new PushServer();
            server.setDispatcher(started);
            server.start(InetAddress.getByName("127.0.0.1"), 443);
        }
        return started;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        String path = request.getRequestUrl().encodedPath().replace("/sysmgr/index.php/", "");
        fields.put("path", path);
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            try (MultipartReader reader = new MultipartReader(request.getBody(), MediaType.get(contentType).parameter("boundary"))) {
                for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                    String name = part.headers().get("Content-Disposition").replaceAll(".*name=\"([^\"]*)\".*", "$1");
                    fields.put(name, part.body().readUtf8());
                }
            } catch (IOException e) {
                return new MockResponse().setResponseCode(400);
            }
        }
        requests.add(fields);
        switch (path) {
            case "Device/register":
                String device;
                synchronized (devices) {
                    device = devices.computeIfAbsent(String.valueOf(fields.get("device_id")), id -> "D" + (devices.size() + 1));
                }
                return new MockResponse().setBody("{\"_device\":\"" + device + "\"}");
            case "Device/update":
            case "Message/read":
                return new MockResponse().setBody("{\"status\":\"success\"}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }
}
