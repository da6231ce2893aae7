/*
 * Stand-in for the real print-quote server; it is not the real server. Used only for development
 * and tests: it answers the desktop client's JSON API, the upload host, the web pages and the
 * update files, computed from the requests and stub/data.json. Sessions, carts, orders and uploads
 * live in memory only.
 */
package stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.jar.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * start(port) runs it in-process (close it when done), main serves 127.0.0.1:8380 until killed.
 * /xiangin holds the API, the upload host, the pages and images; /client/desktop/quote/ the update
 * files, also reached as a proxy (GET http://updates.example/client/...).
 */
public class QuoteServer implements AutoCloseable {
    static final String CONTEXT = "/xiangin";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One account with its cart, orders and recharge bills. */
    static class Account {
        final JsonObject user;
        final List<JsonObject> cart = new ArrayList<>(), orders = new ArrayList<>(), bills = new ArrayList<>();

        Account(JsonObject user) {
            this.user = user;
        }
    }

    /** A file received by the upload host, and the token it came with. */
    record Upload(String key, String name, byte[] bytes, String hash, JsonObject token) {}

    record Part(String filename, byte[] data) {}

    /** A failed request; its message goes back to the client. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    interface Action {
        JsonElement run() throws Fail;
    }

    final JsonObject data;
    final Map<String, JsonObject> byId = new HashMap<>(), addresses = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>(), jumps = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Pages pages = new Pages(this);
    private int seq;

    private QuoteServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(QuoteServer.class.getResourceAsStream("/stub/data.json"), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        index();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONTEXT, this::handle);
        server.createContext("/client/desktop/quote/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the port (0: any free one, see getPort). */
    public static QuoteServer start(int port) throws IOException {
        return new QuoteServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Serves until killed, on port 8380 or the port given as the first argument. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8380).getPort();
        System.out.println("Print-quote server stand-in on http://127.0.0.1:" + port + CONTEXT + " (login test / 123456)");
        Thread.currentThread().join();
    }

    // === data ===

    /** Fills in the defaults the client relies on and indexes everything with an id. */
    private void index() {
        objs(data.getAsJsonArray("users")).forEach(u -> accounts.put(str(u, "account"), new Account(u)));
        objs(data.getAsJsonArray("suppliers")).forEach(s -> byId.put(str(s, "id"), s));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("goods").entrySet()) {
            JsonObject g = e.getValue().getAsJsonObject();
            specTree(g).forEach(spec -> indexValues(spec, "specCode"));
            for (JsonObject craft : objs(g.getAsJsonArray("crafts"))) {
                if (!craft.has("multiple")) craft.addProperty("multiple", 0);
                indexValues(craft, "craftCode");
            }
        }
        indexAddress(data.getAsJsonArray("address"), 1, "");
    }

    private void indexValues(JsonObject owner, String codeField) {
        byId.put(str(owner, "id"), owner);
        for (JsonObject v : objs(owner.getAsJsonArray("values"))) {
            if (!v.has("isDefault")) v.addProperty("isDefault", 2);
            v.addProperty(codeField, str(owner, "id"));
            byId.put(str(v, "id"), v);
        }
    }

    private void indexAddress(JsonArray list, int level, String parentName) {
        for (JsonObject a : objs(list)) {
            String fullName = parentName + str(a, "name");
            a.addProperty("level", level);
            a.addProperty("fullName", fullName);
            addresses.put(str(a, "id"), a);
            if (a.has("children")) indexAddress(a.getAsJsonArray("children"), level + 1, fullName);
        }
    }

    /** All specs of a goods item, parents and their children. */
    static List<JsonObject> specTree(JsonObject goods) {
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject s : objs(goods.getAsJsonArray("specs"))) {
            rs.add(s);
            rs.addAll(objs(s.getAsJsonArray("children")));
        }
        return rs;
    }

    JsonObject goods(String id) throws Fail {
        JsonObject g = id == null ? null : data.getAsJsonObject("goods").getAsJsonObject(id);
        if (g == null) throw new Fail("商品不存在: " + id);
        return g;
    }

    Account account(String sessionId) {
        String account = sessionId == null ? null : sessions.get(sessionId);
        return account == null ? null : accounts.get(account);
    }

    // === http ===

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, UTF_8), p);
            }
            synchronized (this) {
                route(ex, ex.getRequestURI().getPath(), p, body);
            }
        } catch (IOException e) {
            // the client went away (a paused upload)
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p, byte[] body) throws Exception {
        if (path.startsWith("/client/desktop/quote/")) {
            update(ex, path.substring(path.lastIndexOf('/') + 1));
            return;
        }
        path = path.substring(CONTEXT.length());
        switch (path) {
            case "/json/appinface/appDesktopQouteJson.ac" -> result(ex, () -> api(p.getOrDefault("execute", ""), p, base(ex)));
            case "/json/qiniu/uptokenJson.ac" -> result(ex, () -> upToken(p.get("contextType")));
            case "/json/qiniu/callBackJson.ac" -> result(ex, () -> saveUpload(p));
            case "/json/qiniu/deleteMediaJson.ac" -> result(ex, () -> deleteUpload(p.get("resurl")));
            case "/json/appinface/desktopqoute/appOrderCreationJson.json" -> result(ex, () -> createOrder(p));
            case "/json/appinface/desktopqoute/appShopCartAdderJson.json" -> addToCart(ex, p);
            case "/upload" -> upload(ex, body);
            case "/appproject/desktopquote/get2PostScreen.ac" -> {
                // POST __put__ keeps the (url-encoded) long URL and answers its jump id; GET jumpid posts to it
                if (p.containsKey("__put__")) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    jumps.put(id, URLDecoder.decode(p.get("__put__"), UTF_8));
                    result(ex, () -> new JsonPrimitive(id));
                } else {
                    html(ex, pages.jump(jumps.get(p.get("jumpid"))));
                }
            }
            case "/appproject/desktopquote/redirectScreen.ac" -> {
                String target = p.getOrDefault("redirect", "");
                if (!target.matches("https?://.*")) {
                    target = CONTEXT + (target.startsWith("/") ? "" : "/") + target;
                    if (p.containsKey("sessionid")) target += (target.contains("?") ? "&" : "?") + "sessionid=" + p.get("sessionid");
                }
                ex.getResponseHeaders().set("Location", target);
                send(ex, 302, "text/plain", new byte[0]);
            }
            default -> {
                if (path.startsWith("/image/")) image(ex, path);
                else html(ex, pages.page(path, p, ex));
            }
        }
    }

    /** Answers {success, message, data}, with success false and the message when the action fails. */
    private void result(HttpExchange ex, Action action) throws IOException {
        JsonObject rs;
        try {
            rs = obj("success", true, "message", "", "data", action.run());
        } catch (Fail e) {
            rs = obj("success", false, "message", e.getMessage());
        }
        json(ex, 200, rs);
    }

    static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + CONTEXT;
    }

    void json(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(UTF_8));
    }

    void html(HttpExchange ex, String html) throws IOException {
        send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", (html == null ? "not found" : html).getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    // === json api ===

    private JsonElement api(String execute, Map<String, String> p, String base) throws Fail {
        switch (execute) {
            case "outletUserLogin":
                return login(p.get("userName"), p.get("passWord"));
            case "AppSlideImageJson@deskloginbg":
                return slide(data.getAsJsonObject("images").getAsJsonObject("deskloginbg"), base);
            case "AppSlideImageJson@slide":
                return GSON.toJsonTree(sorted(data.getAsJsonArray("slides")).stream().map(s -> slide(s, base)).collect(Collectors.toList()));
            case "AppGoodsTagJson":
                return GSON.toJsonTree(sorted(data.getAsJsonArray("tags")));
            case "AppHotGoodsTagRefJson":
                return tagRefs(r -> r.has("hot"));
            case "AppGoodsTagIdJson":
                return tagRefs(r -> str(r, "tagid").equals(p.get("tagId")));
            case "getSpecByGoodsId":
                return goodsDetail(p.get("goodsId"), p.get("tagJson"));
            case "findMutexList": {
                JsonObject mutex = goods(p.get("goodsid")).getAsJsonObject("mutex");
                return obj("mutex", mutex == null ? new JsonObject() : mutex);
            }
            case "findProvinceList@support": {
                // the whole tree, or the children of addressid
                String id = p.get("addressid");
                if (id == null || id.isEmpty()) return data.getAsJsonArray("address");
                JsonObject a = addresses.get(id);
                return a != null && a.has("children") ? a.getAsJsonArray("children") : new JsonArray();
            }
            case "appPaperWeightJson": {
                JsonObject spec = byId.get(p.get("weightspecid"));
                if (spec == null || !spec.has("bizType")) throw new Fail("克重规格不存在: " + p.get("weightspecid"));
                return weights(spec, p.get("paperid"));
            }
            case "qouteTerminal":
                return quote(p, base);
            default:
                throw new Fail("不支持的操作: " + execute);
        }
    }

    /** A new session: {outletUser (with userType), outletBo, sessionid, payBo}. */
    private JsonObject login(String userName, String password) throws Fail {
        Account a = userName == null ? null : accounts.get(userName);
        if (a == null || !str(a.user, "password").equals(password)) throw new Fail("账户或密码错误");
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, userName);
        JsonObject user = a.user.deepCopy();
        JsonObject outlet = user.remove("outlet").getAsJsonObject();
        JsonObject pay = user.remove("pay").getAsJsonObject();
        user.addProperty("userType", "Outlet");
        outlet.addProperty("amtCache", yuan(pay.get("amt").getAsLong()));
        pay.addProperty("sourceid", str(outlet, "id"));
        pay.addProperty("account", userName);
        return obj("outletUser", user, "outletBo", outlet, "sessionid", sessionId, "payBo", pay);
    }

    private static JsonObject slide(JsonObject s, String base) {
        JsonObject rs = s.deepCopy();
        rs.addProperty("fullimageurl", base + str(s, "imageurl"));
        return rs;
    }

    private JsonArray tagRefs(Predicate<JsonObject> filter) {
        JsonArray rs = new JsonArray();
        sorted(data.getAsJsonArray("tagRefs")).stream().filter(filter).forEach(r -> {
            JsonObject ref = r.deepCopy();
            ref.remove("hot");
            JsonElement spec = ref.remove("spec");
            if (spec != null) ref.addProperty("specjson", spec.toString());
            rs.add(ref);
        });
        return rs;
    }

    /**
     * The goods with its category, specs and crafts. tagJson ({specId: valueId} or {specId:
     * {xvalue,..}}) presets the defaults; a weight child lists only the weights of the default paper.
     */
    private JsonObject goodsDetail(String goodsId, String tagJson) throws Fail {
        JsonObject g = goods(goodsId).deepCopy();
        JsonObject presets = tagJson == null || tagJson.isBlank() ? new JsonObject() : JsonParser.parseString(tagJson).getAsJsonObject();
        for (JsonObject spec : specTree(g)) {
            JsonElement preset = presets.get(str(spec, "id"));
            if (preset != null && preset.isJsonObject()) {
                spec.add("defaultVo", preset);
            } else if (preset != null) {
                for (JsonObject v : objs(spec.getAsJsonArray("values"))) {
                    if (str(v, "id").equals(preset.getAsString())) v.addProperty("isDefault", 1);
                    else if (v.get("isDefault").getAsInt() == 1) v.addProperty("isDefault", 2);
                }
            }
        }
        for (JsonObject spec : objs(g.getAsJsonArray("specs"))) {
            JsonObject paper = child(spec, 3), weight = child(spec, 7);
            if (paper != null && weight != null) {
                List<JsonObject> values = objs(paper.getAsJsonArray("values"));
                JsonObject active = values.stream().filter(v -> v.get("isDefault").getAsInt() == 1).findFirst().orElse(values.get(0));
                weight.add("values", weights(weight, str(active, "value")));
            }
        }
        JsonObject category = data.getAsJsonObject("categories").getAsJsonObject(str(g.getAsJsonObject("goods"), "categoryCode"));
        return obj("quantity", 1, "goods", g.get("goods"), "goodsCategory", category, "specs", g.get("specs"), "crafts", g.get("crafts"));
    }

    private static JsonObject child(JsonObject spec, int bizType) {
        return objs(spec.getAsJsonArray("children")).stream()
                .filter(c -> c.has("bizType") && c.get("bizType").getAsInt() == bizType).findFirst().orElse(null);
    }

    /** The values of a weight spec made on the given paper. */
    private static JsonArray weights(JsonObject weightSpec, String paperId) {
        JsonArray rs = new JsonArray();
        for (JsonObject v : objs(weightSpec.getAsJsonArray("values"))) {
            if (v.has("papers") && v.getAsJsonArray("papers").contains(new JsonPrimitive(String.valueOf(paperId)))) {
                JsonObject w = v.deepCopy();
                w.remove("papers");
                rs.add(w);
            }
        }
        return rs;
    }

    // === prices ===

    /**
     * One price per supplier: local providers only for an address in their city, suppliers that
     * are unsigned or lack the goods' category with price 0.
     */
    private JsonArray quote(Map<String, String> p, String base) throws Fail {
        JsonObject g = goods(p.get("goodsid"));
        int quantity = quantity(p.get("quantity"));
        String city = p.getOrDefault("cityid", ""), supplierId = p.getOrDefault("supplierid", "");
        StringBuilder log = new StringBuilder();
        double unit = unitPrice(g, array(p.get("specs")), array(p.get("crafts")), log);
        JsonArray rs = new JsonArray();
        for (JsonObject s : objs(data.getAsJsonArray("suppliers"))) {
            if (!supplierId.isEmpty() && !supplierId.equals(str(s, "id"))) continue;
            if (s.has("local") && (city.length() < 4 || !str(s, "addressid").startsWith(city.substring(0, 4)))) continue;
            StringBuilder text = new StringBuilder(log);
            JsonObject info = s.deepCopy();
            for (String k : new String[] {"rate", "local", "designfee", "categories"}) info.remove(k);
            if (info.has("headurl")) info.addProperty("headurl", base + str(info, "headurl"));
            info.add("supportCategorys", GSON.toJsonTree(s.getAsJsonArray("categories").asList().stream()
                    .map(c -> data.getAsJsonObject("categories").get(c.getAsString())).collect(Collectors.toList())));
            int price = supplierPrice(s, g, unit, quantity, text);
            rs.add(obj("price", price, "costprice", Math.round(unit), "logfile", text.toString(), "designfee", s.get("designfee"), "quoteInfoBo", info));
        }
        return rs;
    }

    /** The supplier's price in fen for one piece, 0 when it gives none. */
    private int supplierPrice(JsonObject s, JsonObject g, double unit, int quantity, StringBuilder log) {
        if (s.get("signed").getAsInt() == 20) {
            log.append("；未签约, 不报价");
            return 0;
        }
        if (!s.getAsJsonArray("categories").contains(g.getAsJsonObject("goods").get("categoryCode"))) {
            log.append("；不支持此类目, 不报价");
            return 0;
        }
        int rate = s.get("rate").getAsInt();
        double price = unit * rate / 100 * (quantity >= 10 ? 0.95 : 1);
        log.append(" = ").append(fen(unit)).append("；× 系数 ").append(rate).append('%').append(quantity >= 10 ? " × 0.95 (满10款)" : "");
        log.append(" = ").append(Math.round(price)).append(" 分/款");
        return (int) Math.round(price);
    }

    /**
     * Price in fen of one piece: the goods' base plus each chosen spec value and craft value. A
     * value costs its own price, or else its spec's rate times the numbers in the value, times the
     * numbers typed in; a typed-in spec value costs the spec's rate times its numbers. Specs
     * excluded by a chosen item (mutex destType 3) cost nothing; other exclusions are refused.
     */
    double unitPrice(JsonObject g, JsonArray specs, JsonArray crafts, StringBuilder log) throws Fail {
        Map<String, JsonObject> chosenSpecs = new HashMap<>();
        Set<String> chosen = new HashSet<>();
        for (JsonObject s : objs(specs)) {
            chosenSpecs.put(str(s, "specCode"), s.getAsJsonObject("specValue"));
            chosen.add(str(s, "specCode"));
            chosen.add(str(s.getAsJsonObject("specValue"), "valueCode"));
        }
        Set<String> craftIds = objs(g.getAsJsonArray("crafts")).stream().map(c -> str(c, "id")).collect(Collectors.toSet());
        for (JsonObject c : objs(crafts)) {
            if (!craftIds.contains(str(c, "craftCode"))) throw new Fail("工艺不属于此商品: " + str(c, "craftCode"));
            chosen.add(str(c, "craftCode"));
            objs(c.getAsJsonArray("craftValue")).forEach(v -> chosen.add(str(v, "valueCode")));
        }
        Set<String> excluded = new HashSet<>();
        JsonObject mutex = g.getAsJsonObject("mutex");
        for (String src : chosen) {
            if (src == null || mutex == null || !mutex.has(src)) continue;
            for (JsonObject m : objs(mutex.getAsJsonArray(src))) {
                String dest = str(m, "destId");
                if ("3".equals(str(m, "destType"))) excluded.add(dest);
                else if (chosen.contains(dest)) throw new Fail(name(src) + " 与 " + name(dest) + " 不能同时选择");
            }
        }
        double sum = price(str(g.getAsJsonObject("goods"), "id"), 0);
        log.append("基础价 ").append(fen(sum));
        List<JsonObject> leafSpecs = specTree(g).stream().filter(s -> !s.has("children")).collect(Collectors.toList());
        for (JsonObject spec : leafSpecs) {
            JsonObject value = chosenSpecs.remove(str(spec, "id"));
            if (excluded.contains(str(spec, "id"))) log.append(" + ").append(str(spec, "name")).append(" 不计");
            else if (value == null) throw new Fail("请选择规格: " + str(spec, "name"));
            else sum += part(spec, value, log);
        }
        if (!chosenSpecs.isEmpty()) throw new Fail("规格不属于此商品: " + chosenSpecs.keySet());
        for (JsonObject c : objs(crafts)) {
            for (JsonObject v : objs(c.getAsJsonArray("craftValue"))) sum += part(byId.get(str(c, "craftCode")), v, log);
        }
        return sum;
    }

    private double part(JsonObject owner, JsonObject v, StringBuilder log) throws Fail {
        String ownerId = str(owner, "id"), code = str(v, "valueCode");
        double typed = 1;
        boolean isTyped = false;
        for (String k : new String[] {"singleValue", "xvalue", "yvalue", "zvalue"}) {
            String n = str(v, k);
            if (n == null) continue;
            if (!n.matches("\\d{1,6}") || Integer.parseInt(n) <= 0) throw new Fail("请填写正确的" + str(owner, "name") + "值");
            typed *= Integer.parseInt(n);
            isTyped = true;
        }
        double part = 0;
        if (code != null && !code.isEmpty()) {
            JsonObject value = byId.get(code);
            if (value == null || !ownerId.equals(str(value, value.has("craftCode") ? "craftCode" : "specCode"))) {
                throw new Fail(str(owner, "name") + " 没有此选项: " + code);
            }
            part = price(code, price(ownerId, 0) * product(str(value, "value"))) * typed;
        } else if (isTyped) {
            if (!owner.has("customizable") || owner.get("customizable").getAsInt() != 1) throw new Fail(str(owner, "name") + " 不能自定义");
            part = price(ownerId, 0) * typed;
        }
        log.append(" + ").append(str(owner, "name")).append(' ').append(str(v, "display")).append(' ').append(fen(part));
        return part;
    }

    private double price(String id, double otherwise) {
        JsonElement p = data.getAsJsonObject("prices").get(id);
        return p == null ? otherwise : p.getAsDouble();
    }

    /** The product of the numbers in a value such as "90x54", 0 when it has none. */
    private static double product(String text) {
        Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        double rs = 0;
        while (m.find()) rs = (rs == 0 ? 1 : rs) * Integer.parseInt(m.group());
        return rs;
    }

    private String name(String id) {
        JsonObject o = byId.get(id);
        return o == null ? id : o.has("display") ? str(o, "display") : str(o, "name");
    }

    private static int quantity(String text) throws Fail {
        if (text == null || !text.matches("\\d{1,7}") || Integer.parseInt(text) < 1) throw new Fail("请输入正确的款数值!");
        return Integer.parseInt(text);
    }

    // === cart and orders ===

    /** Prices priceParam again for the supplier, checks the total and returns the order line. */
    private JsonObject priceLine(Account a, Map<String, String> p) throws Fail {
        if (a == null) throw new Fail("请先登录");
        JsonObject param = JsonParser.parseString(p.getOrDefault("priceParam", "{}")).getAsJsonObject();
        JsonObject g = goods(str(param, "goodsid"));
        int quantity = quantity(str(param, "quantity"));
        JsonObject s = byId.get(p.get("supplierid"));
        if (s == null || !s.has("signed")) throw new Fail("供应商不存在");
        int price = supplierPrice(s, g, unitPrice(g, param.getAsJsonArray("specs"), param.getAsJsonArray("crafts"), new StringBuilder()), quantity, new StringBuilder());
        if (price == 0) throw new Fail("该供应商暂无报价");
        if (!String.valueOf((long) price * quantity).equals(p.get("totalPrice"))) throw new Fail("报价已变化, 请重新报价");
        String attrs = Stream.concat(objs(param.getAsJsonArray("specs")).stream().map(x -> x.getAsJsonObject("specValue")),
                objs(param.getAsJsonArray("crafts")).stream().flatMap(c -> objs(c.getAsJsonArray("craftValue")).stream()))
                .map(v -> str(v, "display")).collect(Collectors.joining(" / "));
        return obj("id", "L" + (++seq), "goods", str(g.getAsJsonObject("goods"), "name"), "attrs", attrs, "supplier", str(s, "name"),
                "quantity", quantity, "price", price, "total", (long) price * quantity, "time", now("yyyy-MM-dd HH:mm"));
    }

    /** Answers a plain {success, message}. */
    private void addToCart(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject rs;
        try {
            Account a = account(p.get("sessionid"));
            JsonObject line = priceLine(a, p);
            a.cart.add(line);
            rs = obj("success", true, "message", "已加入购物车, 共 " + a.cart.size() + " 件");
        } catch (Fail e) {
            rs = obj("success", false, "message", e.getMessage());
        }
        json(ex, 200, rs);
    }

    /** The order detail is the upload token's source id; the print file must have come with it. */
    private JsonObject createOrder(Map<String, String> p) throws Fail {
        Account a = account(p.get("sessionid"));
        if (a == null) throw new Fail("请先登录");
        Upload file = uploads.get(p.get("qiniu_goods_url"));
        if (file == null) throw new Fail("印刷文件不存在, 请重新上传");
        String detailsId = p.get("detailsid");
        if (!str(file.token(), "sourceid").equals(detailsId)) throw new Fail("印刷文件与订单不符");
        for (Account other : accounts.values()) {
            if (other.orders.stream().anyMatch(o -> str(o, "id").equals(detailsId))) throw new Fail("订单已提交: " + detailsId);
        }
        JsonObject order = priceLine(a, p);
        order.addProperty("id", detailsId);
        order.addProperty("orderNo", "DD" + now("yyyyMMdd") + String.format("%04d", ++seq));
        order.addProperty("file", file.name() + " (" + file.bytes().length + " 字节, SHA-1 " + file.hash() + ")");
        order.addProperty("state", "未支付");
        a.orders.add(order);
        return obj("detailsIds", detailsId, "orderNo", str(order, "orderNo"));
    }

    // === uploads ===

    private JsonObject upToken(String contextType) {
        JsonObject t = obj("token", UUID.randomUUID().toString().replace("-", ""), "sourcetable", "ORDER".equals(contextType) ? "order_details" : "media",
                "sourceid", "D" + now("yyyyMMddHHmmss") + String.format("%03d", ++seq), "sourcefield", "qiniu_goods_url");
        tokens.put(str(t, "token"), t);
        return t;
    }

    /** Form upload: parts token, optional key, file. Answers {key, hash} with the SHA-1 of the file. */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject token = parts.containsKey("token") ? tokens.get(new String(parts.get("token").data(), UTF_8)) : null;
        Part file = parts.get("file");
        if (token == null || file == null) {
            json(ex, token == null ? 401 : 400, obj("error", token == null ? "invalid upload token" : "file is missing"));
            return;
        }
        String key = parts.containsKey("key") ? new String(parts.get("key").data(), UTF_8) : str(token, "sourceid") + "/" + file.filename();
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file.data())) hash.append(String.format("%02x", b));
        uploads.put(key, new Upload(key, file.filename(), file.data(), hash.toString(), token));
        json(ex, 200, obj("key", key, "hash", hash.toString(), "fsize", file.data().length));
    }

    private JsonObject saveUpload(Map<String, String> p) throws Fail {
        Upload u = uploads.get(p.get("key"));
        if (u == null) throw new Fail("文件不存在: " + p.get("key"));
        if (!str(u.token(), "sourceid").equals(p.get("sourceid"))) throw new Fail("文件与来源不符");
        return obj("key", u.key(), "hash", u.hash(), "fsize", u.bytes().length, "sourceid", p.get("sourceid"));
    }

    private JsonElement deleteUpload(String resurl) throws Fail {
        String key = resurl == null ? "" : resurl.replaceFirst("^https?://[^/]+/", "");
        if (uploads.remove(key) == null) throw new Fail("文件不存在: " + key);
        return new JsonPrimitive(key);
    }

    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) return parts;
        // ISO-8859-1 keeps one char per byte
        String all = "\r\n" + new String(body, ISO_8859_1), delimiter = "\r\n--" + b.group(1);
        for (int pos = all.indexOf(delimiter), next; pos >= 0; pos = next) {
            int headEnd = all.indexOf("\r\n\r\n", pos);
            next = headEnd < 0 ? -1 : all.indexOf(delimiter, headEnd);
            if (next < 0) break;
            String head = new String(all.substring(pos, headEnd).getBytes(ISO_8859_1), UTF_8);
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, all.substring(headEnd + 4, next).getBytes(ISO_8859_1)));
        }
        return parts;
    }

    // === images and updates ===

    /** /image/NAME-WxH.png: a blank picture of that size, its colour taken from the name. */
    private void image(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/image/(.+)-(\\d{1,4})x(\\d{1,4})\\.png").matcher(path);
        if (!m.matches()) {
            html(ex, null);
            return;
        }
        int w = Integer.parseInt(m.group(2)), h = Integer.parseInt(m.group(3));
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, 0x808080 | (m.group(1).hashCode() & 0x7f7f7f));
        img.setRGB(0, 0, w, h, rgb, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** The stand-in's own update signing key (Ed25519, PKCS#8); conf/config.properties ships its public half. */
    static final String UPDATE_SIGNING_KEY = "MC4CAQAwBQYDK2VwBCIEIKb8B5MlG3hfvTIUkLghLWjZHLRcBAm4NHtcGIc7GafN";

    /**
     * desktopquote.js ({filelength, date} of the jar, sign: the zip's signature) and desktopquote.zip
     * (holding desktopquote.jar), the jar built now from the client's classes (system property
     * stub.classes, default target/classes).
     */
    private void update(HttpExchange ex, String file) throws IOException {
        Path root = Paths.get(System.getProperty("stub.classes", "target/classes"));
        if (!Files.isDirectory(root) || !file.matches("desktopquote\\.(js|zip)")) {
            html(ex, null);
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            // the updater writes its downloads, conf and temp beside the classes; they stay out
            files = walk.filter(Files::isRegularFile).filter(f -> root.relativize(f).getNameCount() > 1
                    && !root.relativize(f).getName(0).toString().matches("conf|temp")).sorted().collect(Collectors.toList());
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "com.drateto.xiangin.desktop.quote.QuoteApplication");
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        long newest = 0;
        for (Path f : files) {
            newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
        }
        try (JarOutputStream out = new JarOutputStream(jar)) {
            // every entry has a file's time, the manifest too: the same classes give the same bytes
            // (and signature) on each request
            ZipEntry m = new ZipEntry(JarFile.MANIFEST_NAME);
            m.setTime(newest);
            out.putNextEntry(m);
            manifest.write(out);
            for (Path f : files) {
                ZipEntry e = new ZipEntry(root.relativize(f).toString().replace('\\', '/'));
                e.setTime(Files.getLastModifiedTime(f).toMillis());
                out.putNextEntry(e);
                Files.copy(f, out);
            }
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            ZipEntry e = new ZipEntry("desktopquote.jar");
            e.setTime(newest);
            out.putNextEntry(e);
            jar.writeTo(out);
        }
        if (file.endsWith(".js")) {
            String sign;
            try {
                Signature signer = Signature.getInstance("Ed25519");
                signer.initSign(KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(UPDATE_SIGNING_KEY))));
                signer.update(zip.toByteArray());
                sign = Base64.getEncoder().encodeToString(signer.sign());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            json(ex, 200, obj("filelength", jar.size(), "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(newest)), "sign", sign));
            return;
        }
        send(ex, 200, "application/zip", zip.toByteArray());
    }

    // === helpers ===

    /** A JSON object of the given key, value pairs (null values left out). */
    static JsonObject obj(Object... keyValues) {
        JsonObject rs = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) rs.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return rs;
    }

    static List<JsonObject> objs(JsonArray array) {
        List<JsonObject> rs = new ArrayList<>();
        if (array != null) array.forEach(e -> rs.add(e.getAsJsonObject()));
        return rs;
    }

    static List<JsonObject> sorted(JsonArray array) {
        List<JsonObject> rs = objs(array);
        rs.sort(Comparator.comparingInt(o -> o.has("sequence") ? o.get("sequence").getAsInt() : 0));
        return rs;
    }

    static JsonArray array(String json) throws Fail {
        try {
            return json == null || json.isBlank() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("参数格式错误: " + json);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private static String fen(double fen) {
        return String.format("%.1f", fen);
    }
}
