/*
 * Stand-in for the app's backend, which cannot be had: the IDrivers SOAP service at
 * R.string.weburl (http://cabs.example/Drivers.svc), the driver photos, the upload page
 * SaveDriverImage.aspx (https://upload.example) and the receipt pages spot/BookingProofs.aspx
 * (http://cabs.example) and DeleteProof.aspx (https://receipts.example). It keeps devices,
 * drivers and receipts in memory and answers every call from that state. Names reach this machine
 * through stubs/hosts.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's HTTP calls from in-memory maps of devices, drivers, photos and receipts, using
 * one handler for both servers. SOAP posts to /Drivers.svc are parsed so that the body's first
 * element names the method and its child elements give the parameters by local name. answer() acts
 * on the maps and returns text, which soap() escapes and wraps in a methodResponse/methodResult
 * envelope. A driver must be registered in order: AddCabDriverInitial gives a four-digit code
 * printed to standard output, IsValidVerificationCode marks the driver verified,
 * UpdateCabDriverDetails sets the name and PIN, and only then can DriverLogin succeed and record
 * the device. Multipart posts store photos and receipts, and receipt keys have '$' replaced by
 * '-'. Any other path gives 404, and any exception gives 500.
 */
public class Backend {

    /** A driver as the server knows it, by mobile number. */
    public static class Driver {
        public final int uid;
        public final String mobile;
        public String code, name, pin, language, device;
        public boolean verified, onDuty;
        public String vehicle;
        byte[] photo;

        Driver(int uid, String mobile) {
            this.uid = uid;
            this.mobile = mobile;
        }
    }

    public final Map<String, Driver> drivers = new ConcurrentHashMap<>();
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** Receipts by their keys, OID-SID-RID-Y-M-D_receiptId: type, amount and photo. */
    public final Map<String, Object[]> receipts = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUid = 100;
    private HttpServer http;
    private HttpsServer https;

    public static void main(String[] args) throws Exception {
        new Backend().start();
    }

    /** HTTP on port 80 (cabs.example) and HTTPS on 443 (upload.example, receipts.example). */
    public Backend start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/Drivers.svc")) {
                soap(exchange, body);
            } else if (path.equals("/SaveDriverImage.aspx")) {
                Map<String, byte[]> parts = multipart(exchange, body);
                photos.put(new String(parts.get("FileName"), StandardCharsets.UTF_8), parts.get("uploadedfile"));
                reply(exchange, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/spot/BookingProofs.aspx")) {
                Map<String, byte[]> parts = multipart(exchange, body);
                if (!parts.keySet().containsAll(java.util.Arrays.asList("Type", "Amount", "RKeys", "uploadedfile"))) {
                    reply(exchange, 400, "text/plain", new byte[0]);
                    return;
                }
                receipts.put(new String(parts.get("RKeys"), StandardCharsets.UTF_8).replace('$', '-'), new Object[]{
                        new String(parts.get("Type"), StandardCharsets.UTF_8), new String(parts.get("Amount"), StandardCharsets.UTF_8),
                        parts.get("uploadedfile")});
                reply(exchange, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/DeleteProof.aspx")) {
                Map<String, String> query = new LinkedHashMap<>();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    query.put(pair.substring(0, pair.indexOf('=')), java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
                boolean deleted = receipts.remove(query.get("RKeys")) != null;
                reply(exchange, 200, "text/plain", (deleted ? "1" : "0").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/DriverImage/") && photos.containsKey(path.substring(13))) {
                reply(exchange, 200, "image/jpeg", photos.get(path.substring(13)));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private void soap(HttpExchange exchange, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelopeBody = (Element) factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        Element call = next(envelopeBody.getFirstChild());
        Map<String, String> p = new LinkedHashMap<>();
        for (Element e = next(call.getFirstChild()); e != null; e = next(e.getNextSibling())) {
            p.put(e.getLocalName(), e.getTextContent());
        }
        String method = call.getLocalName();
        String result = answer(method, p);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response></s:Body></s:Envelope>";
        reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized String answer(String method, Map<String, String> p) {
        Driver driver;
        switch (method) {
            case "AddUserDevice":
                devices.put(p.get("deviceNo_"), p.get("mobileNo_"));
                return "<root><Result>1</Result></root>";
            case "UpdateGCMByDeviceID":
                return "<root><Result>" + (devices.containsKey(p.get("deviceID_")) ? 1 : 0) + "</Result></root>";
            case "AddCabDriverInitial":
                driver = drivers.computeIfAbsent(p.get("DM_"), mobile -> new Driver(nextUid++, mobile));
                if (driver.pin != null) {
                    return "<root><UID>" + driver.uid + "</UID><Exists>1</Exists></root>";
                }
                if (driver.verified) {
                    return "<root><UID>" + driver.uid + "</UID><Exists>2</Exists></root>";
                }
                driver.code = String.valueOf(1000 + random.nextInt(9000));
                System.out.println("Backend: verification code for " + driver.mobile + " is " + driver.code);
                return "<root><UID>" + driver.uid + "</UID><Exists>0</Exists></root>";
            case "IsValidVerificationCode":
                driver = drivers.get(p.get("DM_"));
                boolean valid = driver != null && driver.code != null && driver.code.equals(p.get("VC_"));
                if (valid) {
                    driver.verified = true;
                }
                return "<root><IsValid>" + (valid ? 1 : 0) + "</IsValid></root>";
            case "UpdateCabDriverDetails":
                driver = drivers.get(p.get("DM_"));
                if (driver == null || !driver.verified) {
                    return "<root><Result>0</Result></root>";
                }
                driver.name = p.get("UN_");
                driver.pin = p.get("PWD_");
                driver.language = p.get("language_");
                return "<root><Result>" + driver.uid + "</Result></root>";
            case "DriverLogin":
                driver = drivers.get(p.get("userName_"));
                if (driver == null || driver.pin == null) {
                    return "<root><UID>0</UID><Name>-</Name><LoginStatus>0</LoginStatus><Language>-</Language><DI>-</DI></root>";
                }
                if (!driver.pin.equals(p.get("password_"))) {
                    return "<root><UID>0</UID><Name>" + driver.name + "</Name><LoginStatus>Wrong PIN, please try again.</LoginStatus>"
                            + "<Language>" + driver.language + "</Language><DI>-</DI></root>";
                }
                driver.device = p.get("deviceNo");
                return "<root><UID>" + driver.uid + "</UID><Name>" + driver.name + "</Name><LoginStatus>1</LoginStatus><Language>"
                        + driver.language + "</Language><DI>http://cabs.example/DriverImage/" + driver.mobile + ".jpg</DI></root>";
            case "ForgetPassword":
                driver = drivers.get(p.get("DM_"));
                if (driver == null || driver.pin == null) {
                    return "The number " + p.get("DM_") + " is not registered.";
                }
                System.out.println("Backend: PIN for " + driver.mobile + " is " + driver.pin);
                return "Your PIN has been sent to " + driver.mobile + ".";
            case "DriverLogout":
                driver = byUid(p.get("UID_"));
                if (driver == null || driver.device == null) {
                    return "<root><DriverLogout>0</DriverLogout></root>";
                }
                driver.device = null;
                return "<root><DriverLogout>1</DriverLogout></root>";
            case "DriverDuty":
                driver = byUid(p.get("driverID_"));
                if (driver == null) {
                    return "<root><DriverDuty>0</DriverDuty></root>";
                }
                driver.onDuty = !"0".equals(p.get("dutyStatus_"));
                driver.vehicle = driver.onDuty ? p.get("vehicleNo_") : null;
                return "<root><DriverDuty>1</DriverDuty></root>";
            case "CallEmployee":
                return "Calling employee " + p.get("RDID_") + " of roster " + p.get("RID_") + ".";
            case "CallQRTByDriver":
                return "Calling the QRT desk for roster " + p.get("RID_") + ".";
            default:
                return "<root><error>Error</error></root>";
        }
    }

    private Driver byUid(String uid) {
        for (Driver d : drivers.values()) {
            if (String.valueOf(d.uid).equals(uid)) {
                return d;
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Element next(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
