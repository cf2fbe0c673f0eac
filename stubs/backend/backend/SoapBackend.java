/*
 * Stand-in for the university back end, which can't be had here: a small SOAP 1.1 web service in
 * the .NET style on the JDK's HTTP server. It answers the five methods that CallWebService calls,
 * computing each answer from stubs/backend/data.tsv and the request, and keeps the device tokens
 * and notification statuses it is sent in memory.
 *
 * Start: java -cp target/test-classes backend.SoapBackend [port]  (the app's URL is then
 * http://127.0.0.1:port/, which HttpM.ipConfig takes from the "server" setting).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapBackend {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://tempuri.org/";

    final List<String[]> records = new ArrayList<>();
    /** "DbName/StudId" to the last token saved for that student. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Each saved status as "DbName/StudId/NotificationID/HireDate". */
    public final List<String> notificationStatuses = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public SoapBackend(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) records.add(line.split("\t"));
        }
    }

    /** Listens on 127.0.0.1 at the given port (0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element soapBody = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(soapBody);
            String method = call.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (action == null || !action.replace("\"", "").equals(NAMESPACE + method)) {
                throw new IllegalArgumentException("SOAPAction does not name " + method);
            }
            Map<String, String> params = new HashMap<>();
            for (Element e = firstElement(call); e != null; e = nextElement(e)) {
                params.put(e.getLocalName(), e.getTextContent());
            }
            String result = answer(method, params);
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + escape(result)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    String answer(String method, Map<String, String> p) {
        List<String> rows = new ArrayList<>();
        switch (method) {
            case "getSections":
                for (String[] r : records("section")) {
                    rows.add(object("CatId", r[1], "CatNameAr", r[2], "WebAppName", r[3], "CatDescAr", r[4]));
                }
                return array(rows);
            case "getAllUniversities":
                for (String[] r : records("university")) {
                    if (!r[1].equals(require(p, "catID"))) continue;
                    rows.add("{\"SiteId\":" + quote(r[2]) + ",\"SiteNameAr\":" + quote(r[3]) + ",\"DbName\":" + quote(r[4])
                            + ",\"Logo\":" + quote(r[10]) + ",\"IdentPass\":" + r[5] + ",\"EnNamePass\":" + r[6]
                            + ",\"PhonePass\":" + r[7] + ",\"WebSite\":" + quote(r[8]) + ",\"Phone\":" + quote(r[9]) + "}");
                }
                return array(rows);
            case "LoginToMyUniversity":
                require(p, "identities");
                for (String[] a : records("account")) {
                    if (a[1].equals(require(p, "DbName")) && a[2].equals(require(p, "loginType"))
                            && a[3].equals(require(p, "rollNo")) && a[4].equals(require(p, "password"))) {
                        rows.add("{\"StudId\":" + a[5] + ",\"StudArName\":" + quote(a[6]) + ",\"RollNo\":" + a[3] + "}");
                        break;
                    }
                }
                return array(rows);
            case "saveMyDeviceToken":
                if (!isStudent(require(p, "DBName"), require(p, "userID"))) return result("0");
                tokens.put(p.get("DBName") + "/" + p.get("userID"), require(p, "token"));
                return result("1");
            case "saveNotificationStatus":
                if (!isStudent(require(p, "DBName"), require(p, "StudID"))) return result("0");
                notificationStatuses.add(p.get("DBName") + "/" + p.get("StudID") + "/"
                        + require(p, "NotificationID") + "/" + require(p, "HireDate"));
                return result("1");
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private boolean isStudent(String dbName, String studId) {
        for (String[] a : records("account")) {
            if (a[1].equals(dbName) && a[5].equals(studId)) return true;
        }
        return false;
    }

    private List<String[]> records(String type) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) if (r[0].equals(type)) found.add(r);
        return found;
    }

    private static String require(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new IllegalArgumentException("missing parameter " + name);
        return value;
    }

    private static String result(String value) {
        return "[{\"result\":\"" + value + "\"}]";
    }

    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String array(List<String> rows) {
        return "[" + String.join(",", rows) + "]";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = new SoapBackend("stubs/backend/data.tsv").start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SOAP back end at http://127.0.0.1:" + port + "/");
    }
}
