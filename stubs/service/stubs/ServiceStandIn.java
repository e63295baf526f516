// Stand-in for the company's web service (Service1.svc): answers the app's GET calls from an in-memory
// store seeded from a JSON file, and serves the bill images uploaded by FTP under /Images/.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers HTTP requests from in-memory state: /Images/<name> serves a file from imagesDir only
 * when the name has no slash or "..", /Service1.svc/<call> goes through answer, and anything else
 * gets 404. The constructor maps every non-null call name in MODULES, case-insensitively, to its
 * row and column, and seeds each module's entry list from the data file's "entries", filling a
 * missing ID from the shared counter nextId and Submitted with "0". answer serves a few calls from
 * the JSON data, then dispatches routed calls by column. handle, entries and images share one
 * lock.
 */
public class ServiceStandIn {
    // module, fields (Name:ParamLetter), list key, then its calls: insert, list, rejection remarks, submit,
    // delete, image insert, image list, image delete
    private static final String[][] MODULES = {
        {"Conveyance", "Year:Y Month:M Amount:A Remarks:R", "Conveyances", "InsertConveyance", "GetConveyancesByEmpID",
            "GetRejectionRemarksByID", "SubmitConveyance", "DeleteConveyance", "InsertConveyanceImages",
            "GetConveyanceImages", null},
        {"Expense", "Year:Y Month:M Amount:A Remarks:R", null, "InsertExpense", null, null, null, null, null, null, null},
        {"Advance", "Site:S Amount:A Remarks:R", "Advances", "INSERTAdvance", "GetAdvancesByEmpID",
            "GetAdvanceRejectionRemarksByID", "SubmitAdvance", "DeleteAdvance", null, null, null},
        {"Misc", "Site:S Amount:A Remarks:R", "Misc", "INSERTMisc", "GetMiscByEmpID",
            "GetMiscRejectionRemarksByID", "SubmitMisc", "DeleteMisc", null, null, null},
        {"Purchase", "Site:S Amount:A Remarks:R", "Purchases", "INSERTPurchases", "GetPurchasesByEmpID",
            "GetPurchaseRejectionRemarksByID", "SubmitPurchases", "DeletePurchases", "InsertPurchaseImages",
            "GetPurchaseImages", null},
        {"Travel", "Site:S From:F To:T Amount:A Remarks:R", "Travels", "InsertTravel", "GetTravelsByEmpID",
            "GetTravelRejectionRemarksByID", "SubmitTravel", "DeleteTravels", "InsertTravelImages",
            "GetTravelImages", "DeleteTravelImages"},
        {"Hotel", "Site StartDate EndDate Amount Remarks", "HotelExpenses", null, "GetHotelExpensesByEmpID",
            "GetHotelRejectionRemarksByID", "SubmitHotelExpenses", "DeleteHotelExpenses", "InsertHotelBillImages",
            "GetHotelBillImages", null},
        {"Leave", "LeaveType:L SDate:D EDate:ED RDate:DR Remarks:R DayType:DT", null, "INSERTLeave2",
            null, null, null, null, null, null, null},
    };
    private static final int INSERT = 3, LIST = 4, REMARKS = 5, SUBMIT = 6, DELETE = 7, IMAGE = 8, IMAGES = 9,
        IMAGE_DELETE = 10;

    private final Map<String, int[]> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // call -> {row, column}
    private final Map<String, List<Map<String, String>>> entries = new HashMap<>();
    private final Map<String, List<Map<String, String>>> images = new HashMap<>();
    private final JSONObject data;
    private final File imagesDir;
    private int nextId = 100;
    private HttpServer server;

    public ServiceStandIn(File dataFile, File imagesDir) {
        this.imagesDir = imagesDir;
        try {
            data = new JSONObject(Files.readString(dataFile.toPath()));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + dataFile, e);
        }
        for (int m = 0; m < MODULES.length; m++) {
            entries.put(MODULES[m][0], new ArrayList<>());
            images.put(MODULES[m][0], new ArrayList<>());
            for (int c = INSERT; c < MODULES[m].length; c++) {
                if (MODULES[m][c] != null) {
                    routes.put(MODULES[m][c], new int[] {m, c});
                }
            }
        }
        JSONObject seed = data.optJSONObject("entries");
        for (String module : entries.keySet()) {
            JSONArray list = seed == null ? null : seed.optJSONArray(module);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                Map<String, String> e = new LinkedHashMap<>();
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    e.put(key, o.optString(key));
                }
                if (!e.containsKey("ID")) {
                    e.put("ID", String.valueOf(nextId++));
                }
                e.putIfAbsent("Submitted", "0");
                entries.get(module).add(e);
            }
        }
    }

    public void start(String host, int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String ftpPassword() {
        return data.optString("ftpPassword");
    }

    public synchronized List<Map<String, String>> entries(String module) {
        return copy(entries.get(module));
    }

    public synchronized List<Map<String, String>> images(String module) {
        return copy(images.get(module));
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        if (list != null) {
            for (Map<String, String> e : list) {
                out.add(new LinkedHashMap<>(e));
            }
        }
        return out;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (ex) {
            if (path.regionMatches(true, 0, "/Images/", 0, 8)) {
                String name = path.substring(8);
                File file = new File(imagesDir, name);
                boolean ok = !name.isEmpty() && !name.contains("/") && !name.contains("..") && file.isFile();
                send(ex, ok ? 200 : 404, "image/jpeg", ok ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            String body = path.regionMatches(true, 0, "/Service1.svc/", 0, 14) ? answer(ex, path.substring(14)) : null;
            send(ex, body == null ? 404 : 200, "application/json; charset=utf-8",
                body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    // The reply body for "/Service1.svc/<rest>", or null for an unknown call.
    private String answer(HttpExchange ex, String rest) {
        String[] parts = rest.split("/");
        String call = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String id = q.get("ID");
        switch (call.toLowerCase()) {
            case "checkpassword" -> {
                JSONObject emp = employee(q.get("U"));
                return JSONObject.quote(emp != null && emp.optString("Password").equals(q.get("P")) ? "1" : "0");
            }
            case "getftppassword" -> {
                return JSONObject.quote(ftpPassword());
            }
            case "getsitebystatename" -> {
                return named("Sites", data.optJSONObject("sites").optJSONArray(q.getOrDefault("S", "")));
            }
            case "getleavetypes" -> {
                return named("LeaveTypes", data.optJSONArray("leaveTypes"));
            }
            case "getleaveavailablebycardnoleavetype" -> {
                JSONObject emp = employee(q.get("C"));
                JSONObject leave = emp == null ? null : emp.optJSONObject("Leave");
                return JSONObject.quote(leave == null ? "0" : leave.optString(q.getOrDefault("L", ""), "0"));
            }
            default -> { }
        }
        int[] route = routes.get(call);
        if (route == null) {
            return null;
        }
        String[] module = MODULES[route[0]];
        String[] fields = module[1].split(" ");
        List<Map<String, String>> list = entries.get(module[0]);
        List<Map<String, String>> imgs = images.get(module[0]);
        Map<String, String> entry = find(list, id);
        switch (route[1]) {
            case INSERT -> {
                for (String need : module[0].equals("Leave") ? new String[] {"E", "L", "D"} : new String[] {"E", "A"}) {
                    if (q.getOrDefault(need, "").isEmpty()) {
                        return JSONObject.quote("");
                    }
                }
                Map<String, String> e = new LinkedHashMap<>();
                e.put("ID", String.valueOf(nextId++));
                e.put("EmpID", q.get("E"));
                for (String f : fields) {
                    String[] nameLetter = f.split(":");
                    e.put(nameLetter[0], q.getOrDefault(nameLetter[1], ""));
                }
                e.put("Submitted", "0");
                list.add(e);
                return JSONObject.quote(e.get("ID"));
            }
            case LIST -> {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> e : list) {
                    if (e.getOrDefault("EmpID", "").equals(q.get("E"))) {
                        Map<String, String> o = new LinkedHashMap<>();
                        o.put("ID", e.get("ID"));
                        for (String f : fields) {
                            String name = f.split(":")[0];
                            o.put(name, e.getOrDefault(name, ""));
                        }
                        o.put("Submitted", e.get("Submitted"));
                        out.add(o);
                    }
                }
                return new JSONObject(Map.of(module[2], out)).toString();
            }
            case REMARKS -> {
                return entry == null ? "" : entry.getOrDefault("RejectionRemarks", "");
            }
            case SUBMIT -> {
                if (entry != null) {
                    entry.put("Submitted", "1");
                }
                return JSONObject.quote(entry == null ? "0" : "1");
            }
            case DELETE -> {
                if (entry != null) {
                    list.remove(entry);
                    imgs.removeIf(img -> img.get("EntryID").equals(id));
                }
                return JSONObject.quote(entry == null ? "0" : "1");
            }
            case IMAGE -> {
                if (entry == null || q.getOrDefault("I", "").isEmpty()) {
                    return JSONObject.quote("");
                }
                Map<String, String> img = new LinkedHashMap<>();
                img.put("ID", String.valueOf(nextId++));
                img.put("EntryID", id);
                img.put("File", q.get("I"));
                imgs.add(img);
                return JSONObject.quote(img.get("ID"));
            }
            case IMAGES -> {
                String host = ex.getRequestHeaders().getFirst("Host");
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> img : imgs) {
                    if (img.get("EntryID").equals(arg)) {
                        out.add(Map.of("rank", img.get("ID"),
                            "flag", "http://" + (host == null ? "127.0.0.1" : host) + "/Images/" + img.get("File")));
                    }
                }
                return new JSONObject(Map.of("worldpopulation", out)).toString();
            }
            case IMAGE_DELETE -> {
                Map<String, String> img = find(imgs, id);
                if (img != null) {
                    imgs.remove(img);
                    new File(imagesDir, new File(img.get("File")).getName()).delete();
                }
                return JSONObject.quote(img == null ? "0" : "1");
            }
            default -> {
                return null;
            }
        }
    }

    private JSONObject employee(String empId) {
        JSONArray all = data.optJSONArray("employees");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject emp = all.optJSONObject(i);
            if (emp.optString("EmpID").equals(empId)) {
                return emp;
            }
        }
        return null;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String id) {
        for (Map<String, String> e : list) {
            if (e.get("ID").equals(id)) {
                return e;
            }
        }
        return null;
    }

    // {"<key>":[{"Name":"..."},...]}
    private static String named(String key, JSONArray names) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            out.add(Map.of("Name", names.optString(i)));
        }
        return new JSONObject(Map.of(key, out)).toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%' the app didn't encode
            return s;
        }
    }
}
