/*
 * Stand-in for the e-Patrolling ASMX web service (namespace http://tempuri.org/), which can't be
 * had here. It keeps its state in memory, loaded at start from patrol-data.txt beside it, answers
 * each SOAP 1.1 call from that state in the .NET shape that the app reads, and dispatches on the
 * SOAPAction header as ASMX does.
 *
 * Start it alone with: java stubs/service/PatrolService.java [port] [data file]
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads pipe-separated district, station, route, society and user records once in the constructor,
 * where a user record needs at least seven fields and an unknown record type aborts the start with
 * IOException, then answers every request on PATH from one synchronized handler, so calls never
 * interleave over the shared collections. The handler takes the method name from the SOAPAction
 * header after its last slash, requires the first element inside the SOAP Body to carry that local
 * name, and turns that element's child elements into a name-to-text map for answer. answer returns
 * a string, one row or a list of rows, which write renders as escaped text, as child elements, or
 * as repeated Table elements inside the methodResult element; a null answer becomes a status 500
 * Client fault. userRoutes, deviceIds, scans and scanned are public and hold what the calls have
 * changed, and Delete_Temp clears only the marks of the given user.
 */
public class PatrolService {

    public static final String PATH = "/EPatrolling_WebService.asmx";
    public static final Path DATA = Paths.get("stubs", "service", "patrol-data.txt");
    static final String NAMESPACE = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    final List<String[]> districts = new ArrayList<>();
    final List<String[]> stations = new ArrayList<>();
    final List<String[]> routes = new ArrayList<>();
    final List<String[]> societies = new ArrayList<>();
    final List<String[]> users = new ArrayList<>();
    /** The route set for each user id. */
    public final Map<String, String> userRoutes = new HashMap<>();
    /** The device id stored for each user name. */
    public final Map<String, String> deviceIds = new HashMap<>();
    /** Each recorded scan: its method and the parameters that came with it. */
    public final List<Map<String, String>> scans = new ArrayList<>();
    /** "uid|sid" of each society that a user has scanned since the last Delete_Temp. */
    public final Set<String> scanned = new HashSet<>();

    private final HttpServer server;

    public PatrolService(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] record = line.split("\\|", -1);
            String[] fields = java.util.Arrays.copyOfRange(record, 1, record.length);
            switch (record[0]) {
                case "district": districts.add(fields); break;
                case "station": stations.add(fields); break;
                case "route": routes.add(fields); break;
                case "society": societies.add(fields); break;
                case "user":
                    users.add(fields);
                    if (!fields[6].isEmpty()) {
                        userRoutes.put(fields[0], fields[6]);
                    }
                    break;
                default: throw new IOException("unknown record: " + line);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PatrolService service = new PatrolService(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("e-Patrolling web service stand-in at " + service.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("SOAPAction");
        method = method == null ? "" : method.replace("\"", "");
        method = method.substring(method.lastIndexOf('/') + 1);
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            call = firstElement(body);
        } catch (Exception e) {
            call = null;
        }
        Object answer = null;
        if (call != null && call.getLocalName().equals(method)) {
            Map<String, String> params = new HashMap<>();
            for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    params.put(child.getLocalName(), child.getTextContent());
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            answer = answer(method, params, "http://" + host + PATH);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body>");
        int status = 200;
        if (answer == null) {
            status = 500;
            xml.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>")
                    .append(escape("The request body is not a call of the SOAPAction method " + method))
                    .append("</faultstring></soap:Fault>");
        } else {
            xml.append('<').append(method).append("Response xmlns=\"").append(NAMESPACE).append("\"><")
                    .append(method).append("Result>");
            write(xml, answer);
            xml.append("</").append(method).append("Result></").append(method).append("Response>");
        }
        byte[] reply = xml.append("</soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** A text, one row of fields, or a list of rows; null for a method this service lacks. */
    Object answer(String method, Map<String, String> p, String selfUrl) {
        switch (method) {
            case "GetDistWeb": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] d : districts) {
                    rows.add(row("DID", d[0], "DDISTRICTNAME", d[1], "SERVICEURL", selfUrl));
                }
                return rows;
            }
            case "Login_USER": {
                String[] user = find(users, 1, p.get("Username"));
                if (user == null || !user[2].equals(p.get("Password"))) {
                    return row("Message", "Invalid UserName and Password !");
                }
                Map<String, String> fields = row("UID", user[0], "UUSERNAME", user[1], "UPASSWORD", user[2],
                        "UROLE", user[3]);
                if (!user[3].equals("SUPERUSER")) {
                    fields.put("PSID", user[5]);
                    fields.put("PSNAME", find(stations, 0, user[5])[1]);
                }
                fields.put("OFFICERNAME", user[4]);
                return fields;
            }
            case "GET_ROUTE_CHECK":
            case "GET_ROUTE_CHECKSUPER":
                return userRoutes.getOrDefault(p.get("stUID"), "Not Set Route");
            case "UpdateDeviceID":
            case "UpdateDeviceID_ForSuperUser": {
                String[] user = find(users, 1, p.get("stUUSERNAME"));
                if (user == null || !user[2].equals(p.get("stUPASSWORD"))) {
                    return "Invalid User";
                }
                deviceIds.put(user[1], p.get("stUUSERDID"));
                return "SuccessFully Updated";
            }
            case "GetpoliseStations": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] s : stations) {
                    rows.add(row("SRNO", String.valueOf(rows.size() + 1), "PSNAME", s[1], "PSID", s[0]));
                }
                return rows;
            }
            case "GET_ROUTE_MASTER_DATA": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] r : routes) {
                    if (r[1].equals(p.get("stPSID"))) {
                        rows.add(row("PSID", r[1], "PSNAME", find(stations, 0, r[1])[1], "RID", r[0], "RNAME", r[2]));
                    }
                }
                return rows;
            }
            case "SET_ROUTE":
            case "SET_ROUTESUPER":
                if (find(users, 0, p.get("stURID")) == null || find(routes, 0, p.get("stRID")) == null) {
                    return "Invalid Route";
                }
                return userRoutes.put(p.get("stURID"), p.get("stRID")) == null
                        ? "SuccessFully Inserted" : "SuccessFully Updated";
            case "Temp_GET_CURRENT_SOCIETIES":
            case "Temp_GET_CURRENT_SOCIETIES_Super": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] s : societies) {
                    if (s[1].equals(p.get("stRID")) && !scanned.contains(p.get("stUID") + "|" + s[0])) {
                        rows.add(row("SID", s[0], "SNAME", s[2]));
                    }
                }
                return rows;
            }
            case "GET_SOCIETYID_BY_NAME_DATA": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] s : societies) {
                    if (s[2].equals(p.get("stSNAME")) && (p.get("stRID") == null || s[1].equals(p.get("stRID")))) {
                        rows.add(row("SID", s[0], "SNAME", s[2], "RID", s[1]));
                    }
                }
                return rows;
            }
            case "SET_SCAN_QRCODE":
            case "SET_SCAN_QRCODEFOR_SUPERUSER": {
                String photo = p.get("stSCFILENAME");
                if (find(societies, 0, p.get("stSID")) == null || photo == null || photo.isEmpty()) {
                    return "invalid";
                }
                Map<String, String> scan = new HashMap<>(p);
                scan.put("method", method);
                scans.add(scan);
                return "SuccessFully Inserted";
            }
            case "Temp_SET_SCAN_QRCODE":
            case "Temp_SET_SCAN_QRCODEFOR_SUPERUSER":
                if (find(users, 0, p.get("stURID")) == null || find(societies, 0, p.get("stSID")) == null) {
                    return "2";
                }
                scanned.add(p.get("stURID") + "|" + p.get("stSID"));
                return "SuccessFully Inserted";
            case "Delete_Temp":
            case "Delete_Temp_Super":
                scanned.removeIf(mark -> mark.startsWith(p.get("UID") + "|"));
                return "SuccessFully Clear";
            default:
                return null;
        }
    }

    private static String[] find(List<String[]> records, int field, String value) {
        for (String[] record : records) {
            if (record[field].equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static Map<String, String> row(String... namesAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder xml, Object answer) {
        if (answer instanceof String) {
            xml.append(escape((String) answer));
        } else if (answer instanceof Map) {
            for (Map.Entry<String, String> field : ((Map<String, String>) answer).entrySet()) {
                xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                        .append("</").append(field.getKey()).append('>');
            }
        } else {
            for (Object row : (List<Object>) answer) {
                xml.append("<Table>");
                write(xml, row);
                xml.append("</Table>");
            }
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
