/*
 * Serves an HTTP API from memory on okhttp's MockWebServer, which the constructor seeds with
 * users, students, places and twelve deposits before setting this object as its dispatcher. In
 * dispatch, a stored photo under a foto path is returned before any header check; every other
 * request needs the Security header, then its body is parsed as a URL-encoded or multipart form.
 * login.php and list_bank.php need no token, while the other endpoints look up the session that a
 * login token opened. Each answer is a JSON object whose status string carries its own code, and
 * the synchronized methods serialize access to the shared maps and lists.
 */
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's PHP backend (the real one can't be reached from here): a small HTTP server on
 * okhttp's MockWebServer that keeps its state in memory, seeded with a few users, students, places and
 * deposits, and computes every answer from that state. JSON field names are those of the app's api/callbacks
 * and api/models. Run alone: main serves on 127.0.0.1:8080 (or the port given as the first argument).
 */
public class BankSampahServer extends Dispatcher {

    static final int PAGE_SIZE = 10;
    private static final String SECURITY = "com.polkesyo.banksampah";

    record Upload(String name, byte[] bytes) {
    }

    static class User {
        final String id, username, nama, level, dept;
        String password;

        User(String id, String username, String password, String nama, String level, String dept) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.nama = nama;
            this.level = level;
            this.dept = dept;
        }
    }

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final List<Map<String, String>> students = new ArrayList<>();
    private final List<Map<String, String>> banks = new ArrayList<>();
    /**
     * Deposits in the order they were stored: the newest last.
     */
    private final List<Map<String, String>> deposits = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    public BankSampahServer() {
        addUser(new User("1", "petugas", "petugas123", "Budi Santoso", "petugas", "Kesehatan Lingkungan"));
        addUser(new User("2", "admin", "admin123", "Admin Bank Sampah", "admin", "Bank Sampah"));
        addUser(new User("3", "baru", "baru123", "Siti Aminah", "petugas", "Gizi"));
        String[][] mhs = {{"P0001", "Andi Wijaya"}, {"P0002", "Dewi Lestari"}, {"P0003", "Rudi Hartono"}};
        for (String[] m : mhs) {
            students.add(row("nim", m[0], "nama", m[1]));
        }
        String[] places = {"Kampus Utama", "Kampus Gizi", "Asrama Putri"};
        for (int i = 0; i < places.length; i++) {
            banks.add(row("id", String.valueOf(i + 1), "tempat", places[i]));
        }
        String[] jenis = {"Kertas", "Botol/ Cup Plastik", "Besi/ Logam"};
        for (int i = 1; i <= 12; i++) {
            Map<String, String> d = row("id_user", "1", "tgl_input", String.format("2026-11-%02d", i),
                    "tempat_sampah", places[i % places.length], "jenis_sampah", jenis[i % jenis.length],
                    "keterangan", "Setoran ke-" + i, "status", i > 9 ? "menunggu" : "diterima", "grup", "P0001");
            addDeposit(d, d.get("tgl_input"));
        }
        server.setDispatcher(this);
    }

    private void addUser(User u) {
        users.put(u.username, u);
    }

    private void addDeposit(Map<String, String> d, String stamp) {
        d.put("id", String.valueOf(deposits.size() + 1));
        d.put("created", stamp);
        d.put("updated", stamp);
        deposits.add(d);
    }

    private static Map<String, String> row(String... keyValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            r.put(keyValues[i], keyValues[i + 1]);
        }
        return r;
    }

    public void start(InetAddress address, int port) throws IOException {
        server.start(address, port);
    }

    public String url() {
        return server.url("/").toString();
    }

    /**
     * How many requests have come in.
     */
    public int requestCount() {
        return server.getRequestCount();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * The deposit with this id, as stored.
     */
    public synchronized Map<String, String> deposit(String id) {
        for (Map<String, String> d : deposits) {
            if (d.get("id").equals(id)) {
                return new HashMap<>(d);
            }
        }
        return null;
    }

    public synchronized Map<String, String> newestDeposit() {
        return new HashMap<>(deposits.get(deposits.size() - 1));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        List<String> path = request.getRequestUrl().pathSegments();
        String endpoint = path.get(path.size() - 1);
        if (path.size() > 1 && path.get(path.size() - 2).equals("foto") && photos.containsKey(endpoint)) {
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new Buffer().write(photos.get(endpoint)));
        }
        if (!SECURITY.equals(request.getHeader("Security"))) {
            return json(403, answer("403", "message", "Akses ditolak"));
        }
        try {
            Map<String, String> form = new HashMap<>();
            List<Upload> files = new ArrayList<>();
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                readMultipart(request, type, form, files);
            } else {
                readForm(request.getBody().readUtf8(), form);
            }
            switch (endpoint) {
                case "login.php":
                    return json(200, login(form));
                case "list_bank.php":
                    return json(200, answer("200", "data", banks));
                default:
            }
            User user = sessions.get(form.get("token"));
            if (user == null) {
                String key = endpoint.startsWith("list_") ? "message" : "data";
                return json(200, answer("401", key, "Sesi tidak valid, silahkan login kembali"));
            }
            switch (endpoint) {
                case "list_mhs.php":
                    return json(200, answer("200", "data", students));
                case "list_transaksi.php":
                    return json(200, listTransaksi(user, form));
                case "post_menabung.php":
                    return json(200, postMenabung(user, form, files));
                case "verify_transaksi.php":
                    return json(200, verify(user, form));
                case "ubah_password.php":
                    return json(200, ubahPassword(user, form));
                default:
                    return json(404, answer("404", "message", "Tidak ditemukan"));
            }
        } catch (IOException | RuntimeException e) {
            return json(400, answer("400", "message", "Permintaan tidak valid: " + e.getMessage()));
        }
    }

    private Map<String, Object> login(Map<String, String> form) {
        User u = users.get(form.get("username"));
        if (u == null || !u.password.equals(form.get("password"))) {
            return answer("401", "message", "Username atau password salah");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        Map<String, Object> a = answer("200", "message", "Login berhasil");
        a.put("data", row("auth", token, "nama", u.nama, "level", u.level, "id_dept", u.id, "dept", u.dept));
        return a;
    }

    /**
     * An admin sees every deposit, others their own; newest first, PAGE_SIZE a page from page 1.
     */
    private Map<String, Object> listTransaksi(User user, Map<String, String> form) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (int i = deposits.size() - 1; i >= 0; i--) {
            if (user.level.equals("admin") || deposits.get(i).get("id_user").equals(user.id)) {
                mine.add(deposits.get(i));
            }
        }
        int page = Integer.parseInt(form.get("page"));
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        List<Map<String, String>> rows = mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE_SIZE, mine.size()));
        Map<String, Object> a = answer(rows.isEmpty() ? "404" : "200", "data", new ArrayList<>(rows));
        a.put("total", mine.size());
        return a;
    }

    private Map<String, Object> postMenabung(User user, Map<String, String> form, List<Upload> files) {
        String stamp = now();
        Map<String, String> d = row("id_user", user.id, "tgl_input", stamp.substring(0, 10),
                "tempat_sampah", form.get("tempat"), "jenis_sampah", form.get("jenis"),
                "keterangan", form.get("keterangan"), "status", "menunggu", "grup", form.get("grup"));
        addDeposit(d, stamp);
        for (int i = 0; i < files.size(); i++) {
            String name = d.get("id") + "_" + i + "_" + files.get(i).name();
            photos.put(name, files.get(i).bytes());
            if (i == 0) {
                d.put("foto", server.url("/foto/" + name).toString());
            }
        }
        return answer("200", "data", "Setoran berhasil dikirim, menunggu verifikasi");
    }

    private Map<String, Object> verify(User user, Map<String, String> form) {
        if (!user.level.equals("admin")) {
            return answer("403", "data", "Hanya admin yang dapat memverifikasi setoran");
        }
        String status = form.get("status");
        if (!"diterima".equals(status) && !"ditolak".equals(status)) {
            return answer("400", "data", "Status tidak dikenal");
        }
        for (Map<String, String> d : deposits) {
            if (d.get("id").equals(form.get("id")) && d.get("status").equals("menunggu")) {
                d.put("status", status);
                d.put("nominal", form.get("nominal"));
                d.put("updated", now());
                return answer("200", "data", "Setoran " + status);
            }
        }
        return answer("400", "data", "Setoran tidak menunggu verifikasi");
    }

    private Map<String, Object> ubahPassword(User user, Map<String, String> form) {
        if (!user.password.equals(form.get("password"))) {
            return answer("400", "data", "Password lama salah");
        }
        String baru = form.get("new_password");
        if (baru == null || baru.isEmpty()) {
            return answer("400", "data", "Password baru kosong");
        }
        user.password = baru;
        return answer("200", "data", "Password berhasil diubah");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> answer(String status, String key, Object value) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", status);
        a.put(key, value);
        return a;
    }

    private MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(body));
    }

    private static void readForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Text parts go into form, file parts into files.
     */
    private static void readMultipart(RecordedRequest request, String type, Map<String, String> form,
                                      List<Upload> files) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = param(disposition, "name");
                String file = param(disposition, "filename");
                if (file != null) {
                    files.add(new Upload(file, part.body().readByteArray()));
                } else {
                    form.put(name, part.body().readUtf8());
                }
            }
        }
    }

    private static String param(String disposition, String key) {
        for (String p : disposition.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        BankSampahServer s = new BankSampahServer();
        s.start(InetAddress.getByName("127.0.0.1"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Bank sampah stand-in API on " + s.url() + " (users petugas/petugas123, admin/admin123, baru/baru123)");
        Thread.currentThread().join();
    }
}
