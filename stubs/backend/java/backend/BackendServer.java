// Stands in for the app's servers, which can't be had here: its REST backend (every
// https://<host>.example/api/..., .../fileup.aspx and http://<host>.example/images/<folder>/<file>;
// all the host names are this one server), the SMS gateway
// https://www.sms.mascoinfocom.com/api/api_http.php, and the SQL Server database the app reaches
// through JDBC (in.melnotix.gaadi.SqlServerConnector), here H2 in MSSQLServer mode over TCP.
//
// Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, same handlers) and localhost:9092 (H2).
// System properties:
//   backend.keystore          PKCS12 key store made by stubs/backend/make-cert.sh (required for HTTPS)
//   backend.keystorePassword  its password (default gaadi-backend, as make-cert.sh makes it)
//   backend.files             where uploads are kept (default <java.io.tmpdir>/gaadi-backend-files)
//   backend.httpPort, backend.httpsPort, backend.h2Port   (defaults 80, 443, 9092)
//   backend.verbose=true      one line per request on stdout
//   backend.fault=drop|error  /api/ requests fail (read per request; see faulty())
//   h2.bindAddress            set to 127.0.0.1 when not given (see start())
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.h2.tools.Server;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {

    /** Password of the key and trust stores make-cert.sh makes. */
    public static final String KEYSTORE_PASSWORD = "gaadi-backend";

    /**
     * Set (JVM-wide) once the servers run. A system property rather than a static field, because
     * Robolectric loads this class again in each of its sandbox class loaders.
     */
    public static final String RUNNING_PROPERTY = "backend.running";

    private static boolean verbose;
    private static Server h2;
    private static HttpServer http;
    private static HttpsServer https;

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: running; stop it with Ctrl-C");
        new CountDownLatch(1).await();
    }

    /** Starts the database and the HTTP and HTTPS servers, once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (System.getProperty(RUNNING_PROPERTY) != null) {
            return;
        }
        verbose = Boolean.getBoolean("backend.verbose");
        String h2Port = System.getProperty("backend.h2Port", Db.DEFAULT_TCP_PORT);
        int httpPort = Integer.getInteger("backend.httpPort", 80);
        int httpsPort = Integer.getInteger("backend.httpsPort", 443);
        Path files = Paths.get(System.getProperty("backend.files",
                Paths.get(System.getProperty("java.io.tmpdir"), "gaadi-backend-files").toString()));
        try {
            SSLContext tls = tlsContext();

            // H2 names its server by the machine's address (InetAddress.getLocalHost) unless it has a
            // bind address; under -Djdk.net.hosts.file the machine's own name does not resolve.
            // Read once, when H2 loads: give -Dh2.bindAddress=127.0.0.1 where the app's JDBC may load
            // H2 before this runs.
            if (System.getProperty("h2.bindAddress") == null) {
                System.setProperty("h2.bindAddress", "127.0.0.1");
            }
            h2 = Server.createTcpServer("-tcp", "-tcpPort", h2Port, "-ifNotExists", "-tcpDaemon").start();
            Db.useTcpPort(h2Port);
            try (Connection db = Db.connect()) {
                Db.runScript(db, "backend/schema.sql");
                Db.runScript(db, "backend/data.sql");
            }

            Files.createDirectories(files);
            FileStore store = new FileStore(files);
            ExecutorService workers = Executors.newFixedThreadPool(16, daemonThreads());
            InetAddress loopback = InetAddress.getByName("127.0.0.1");

            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 64);
            route(http, store);
            http.setExecutor(workers);

            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            route(https, store);
            https.setExecutor(workers);

            startOnDaemonThread(http, https);
            System.setProperty(RUNNING_PROPERTY, "http://127.0.0.1:" + httpPort + " https://127.0.0.1:" + httpsPort);
            System.out.println("backend: HTTP  on http://127.0.0.1:" + httpPort
                    + "\nbackend: HTTPS on https://127.0.0.1:" + httpsPort
                    + "\nbackend: H2    on " + Db.url()
                    + " (user " + Db.USER + ", empty password)"
                    + "\nbackend: files in " + store.root());
        } catch (Exception e) {
            stopQuietly();
            throw new IllegalStateException("backend: could not start: " + e, e);
        }
    }

    private static void route(HttpServer server, FileStore store) {
        server.createContext("/api/user/", faulty(UserApi.api()));
        server.createContext("/api/listing/", faulty(ListingApi.api()));
        server.createContext("/api/api_http.php", SmsGateway.handler());
        server.createContext("/fileup.aspx", store.uploadHandler());
        server.createContext("/images/", store.imageHandler());
        server.createContext("/", exchange -> {
            Reply reply = Reply.error(404, "NOT FOUND: " + exchange.getRequestURI().getPath());
            log(exchange, reply.httpStatus);
            Http.sendJson(exchange, reply);
        });
    }

    /**
     * The system property backend.fault (a test sets it, read per request) makes /api/ requests
     * fail: "drop" closes the connection unanswered, as a lost network would (the client sees an
     * IOException); "error" answers an error reply with no data, as a failing server would.
     */
    private static HttpHandler faulty(HttpHandler handler) {
        return exchange -> {
            String fault = System.getProperty("backend.fault", "");
            if (fault.equals("drop")) {
                exchange.close();
            } else if (fault.equals("error")) {
                Http.sendJson(exchange, Reply.error(503, "SERVICE UNAVAILABLE"));
            } else {
                handler.handle(exchange);
            }
        };
    }

    /**
     * A server's dispatcher thread takes its daemon flag from the thread that starts it: started
     * from a daemon thread, the servers do not keep a test JVM alive once its tests are done.
     */
    private static void startOnDaemonThread(HttpServer... servers) throws InterruptedException {
        RuntimeException[] failure = new RuntimeException[1];
        Thread starter = new Thread(() -> {
            try {
                for (HttpServer server : servers) {
                    server.start();
                }
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static SSLContext tlsContext() throws Exception {
        String keystore = System.getProperty("backend.keystore");
        if (keystore == null || keystore.isEmpty()) {
            throw new IllegalStateException("no -Dbackend.keystore=<PKCS12 file>: make one with "
                    + "stubs/backend/make-cert.sh <dir> (it writes <dir>/backend-keystore.p12)");
        }
        char[] password = System.getProperty("backend.keystorePassword", KEYSTORE_PASSWORD).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static java.util.concurrent.ThreadFactory daemonThreads() {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, "backend-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    private static void stopQuietly() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (h2 != null) {
            h2.stop();
            h2 = null;
        }
    }

    static void log(HttpExchange exchange, int status) {
        if (verbose) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            System.out.println("backend: " + exchange.getRequestMethod() + " " + (host == null ? "" : host)
                    + exchange.getRequestURI() + " -> " + status);
        }
    }
}
