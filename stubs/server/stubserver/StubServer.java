/*
 * Stand-in for the app's backend server, which can't be had here. A JDK HttpServer on 127.0.0.1
 * with an in-memory store seeded from seed.json beside this file. Each handler computes its
 * answer from the request and the store, in the shapes the app's parsers read. The app reaches
 * it through its own server-address setting; tests and the start command run it in-process, and
 * main() runs it alone (see README).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    static final String CONTROLLER = "/ecommerce/control";

    final JsonObject store;
    private final HttpServer http;
    /** Every address asked for, with its query, in order. */
    public final List<String> addresses = new CopyOnWriteArrayList<>();
    /** accessToken → user */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();

    /** What a handler is given: method, query and form parameters, body and headers. */
    public static class Request {
        public final String method;
        public final String body;
        public final Map<String, String> params = new HashMap<>();
        /** Every value of each parameter, in order: repeated keys carry lists and low/high bounds. */
        public final Map<String, List<String>> values = new HashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) throws Exception {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(params.get(key));
            }
        }

        public List<String> params(String name) {
            return values.getOrDefault(name, new ArrayList<>());
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** A status and a body. */
    public static class Response {
        final int status;
        final String body;
        String type = "application/json;charset=UTF-8";

        public Response(int status, Object body) {
            this.status = status;
            this.body = body == null ? "" : body.toString();
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private StubServer(int port) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route(CONTROLLER + "/cotGetAppConfiguration", this::appConfig);
        route(CONTROLLER + "/loadSensitiveWords", this::sensitiveWords);
        route(CONTROLLER + "/cotGeneralImSetting", r -> success().put("isIMEnabled",
                store.get("imEnabled").getAsBoolean() ? "1" : "0").done());
        route(CONTROLLER + "/cotGetMessages", this::messages);
        route("/api/user-app/user/oauth", this::oauth);
        route("/api/user-app/user", this::register);
        route("/api/product-app/products/main-data", this::updateBatches);
        route(CONTROLLER + "/cotFindProduct", this::batches);
        route(CONTROLLER + "/cotFindBatchSummary", this::batchSummary);
        route("/cotton/control/findAllGeoArea", this::geoAreas);
        route(CONTROLLER + "/cotGetFavorSession", this::collection);
        route(CONTROLLER + "/cotAddToFavorSession", r -> changeCollection(r, true));
        route(CONTROLLER + "/cotRemoveToFavorSession", r -> changeCollection(r, false));
        route("/api/user-app/user/", this::existence);
        route("/api/user-app/user/sms-code", r -> smsCode(r.param("mobileNumber"), "") == null
                ? new Response(400, "手机号格式不正确") : success().done());
        route("/api/user-app/user/sms-code/verify", this::verifySmsCode);
        route(CONTROLLER + "/cotLogin", this::oldLogin);
        route(CONTROLLER + "/cotMobileVerify", this::companyNameTaken);
        route(CONTROLLER + "/cotRegister", this::oldRegister);
        route(CONTROLLER + "/cotSendSms", r -> smsCode(r.param("cellPhone"), r.param("clientId")) == null
                ? new Json().put("responseMessage", "error").done() : success().done());
        route(CONTROLLER + "/cotVerifySms", this::verifyOldSms);
        route(CONTROLLER + "/cotChangeMobile", this::changeMobile);
        route(CONTROLLER + "/cotUpdateCompanyInfo", this::updateCompany);
        route("/api/product-app/products/properties", this::applications);
        route("/api/product-app/products/properties/", this::application);
        route("/api/product-app/warehouses/recent-options/", this::recentWarehouses);
        http.createContext("/files/", this::file);
        for (String path : store.getAsJsonObject("productPropPages").keySet()) {
            route(path, r -> html(store.getAsJsonObject("productPropPages").getAsJsonObject(path)));
        }
        route("/cotton/control/cotGetContactInfo", this::contact);
        services.put("cotBatchDetailQuery", this::packageQuality);
        route(CONTROLLER + "/cotFindBundleDetail", this::bundleDetail);
        route(CONTROLLER + "/cotFindBatchPackage", this::scanInfo);
        route(CONTROLLER + "/cotFindImUserByBatchNoWithToken", this::imUserOfBatch);
        for (String path : store.getAsJsonObject("pages").keySet()) {
            route(path, r -> html(store.getAsJsonObject("pages").getAsJsonObject(path)));
        }
        route(CONTROLLER + "/cotBatchUpdateMessagesWithToken", this::updateMessages);
        route(CONTROLLER + "/cotGetHTMLMessageContent", this::htmlMessage);
        route(CONTROLLER + "/cotGetMessageDetail", this::messageDetail);
        route(CONTROLLER + "/cotSendFeedback", this::feedback);
        route(CONTROLLER + "/restcall", this::restcall);
        services.put("getPostalAddressListByCurrentUser", this::postalAddresses);
        services.put("cotGetCompanyDetail", r -> {
            JsonObject company = find("companies", "partyId", r.param("IN_partyId"));
            return new Json().put("result", company.size() == 0 ? null : company).done();
        });
        route("/api/user-app/party/", this::party);
        route("/api/order-app/intention-orders", this::createOrder);
        route("/web/app/intentionOrders/orderSummary", this::orderSummary);
        route("/mobile/control/wechatShare", this::sharePage);
        route("/mobile/control/wechatShareList", this::sharePage);
        route(CONTROLLER + "/cotFindSubStore", this::subStores);
        route(CONTROLLER + "/cotFindAreaWarehouseWithBatchCount", this::areaWarehouses);
        route(CONTROLLER + "/cotFindOwnerProduct", this::ownerBatches);
        route(CONTROLLER + "/cotGetYearCodeOptions", this::yearCodes);
        route(CONTROLLER + "/cotFindWarehouse", this::findWarehouses);
        route(CONTROLLER + "/saveWechatShare", this::saveShare);
        route("/api/product-app/warehouses/promote-options", this::promoteWarehouses);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds the handler of one path (a path ending in / also takes the paths under it). */
    public void route(String path, Route route) {
        http.createContext(path, exchange -> {
            addresses.add(exchange.getRequestURI().toString());
            Response response;
            Request request = null;
            try {
                request = new Request(exchange);
                String asked = exchange.getRequestURI().getPath();
                response = asked.equals(path) || path.endsWith("/") && asked.startsWith(path)
                        ? route.handle(request) : new Response(404, "");
            } catch (Exception e) {
                response = new Response(500, e.toString());
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String session = cookie == null ? null : cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
            if (session == null || !sessions.contains(session)) {
                session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            }
            remember(session, request);
            byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    // ---- helpers shared by the handlers ----

    /** Builds a JSON object answer. */
    public static class Json {
        final JsonObject object = new JsonObject();

        public Json put(String key, Object value) {
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else {
                object.addProperty(key, value == null ? null : value.toString());
            }
            return this;
        }

        public Response done() {
            return new Response(200, object);
        }
    }

    public static Json success() {
        return new Json().put("responseMessage", "success");
    }

    public JsonArray list(String name) {
        return store.getAsJsonArray(name);
    }

    public static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Items start..start+rows of a list; rows 0 gives none. */
    public static JsonArray page(JsonArray all, Request request) {
        int start = request.intParam("start", 0);
        int rows = request.intParam("rows", all.size());
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && i < start + rows; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    public JsonObject user(String userLoginId) {
        JsonObject user = find("users", "userLoginId", userLoginId);
        return user.size() == 0 ? null : user;
    }

    /** The first item of a store list whose key holds value, or an empty object. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement item : list(name)) {
            if (str(item.getAsJsonObject(), key).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The area of the warehouse a batch lies in. */
    public JsonObject area(JsonObject batch) {
        return find("areas", "id", str(find("warehouses", "facilityId", str(batch, "warehouseId")), "areaId"));
    }

    /** Whose favourites, compares and cart a request means: a known user's login, else userLoginId, partyId, clientId. */
    /** Adds or removes the batches of productId (one, or several joined by ",") to or from the holder's usage list. */
    Response changeCollection(Request request, boolean add) {
        JsonObject collections = store.getAsJsonObject("collections");
        if (!collections.has(holder(request))) {
            collections.add(holder(request), new JsonObject());
        }
        JsonObject lists = collections.getAsJsonObject(holder(request));
        if (!lists.has(request.param("usage"))) {
            lists.add(request.param("usage"), new JsonArray());
        }
        JsonArray ids = lists.getAsJsonArray(request.param("usage"));
        for (String id : request.param("productId").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (find("batches", "productId", id).size() == 0) {
                return new Json().put("result", 0).put("message", "批次" + id + "不存在").done();
            }
            ids.remove(new JsonPrimitive(id));
            if (add) {
                ids.add(id);
            }
        }
        return new Json().put("result", 1).done();
    }

    public String holder(Request request) {
        for (JsonElement user : list("users")) {
            if (str(user.getAsJsonObject(), "userLoginId").equals(request.param("userLoginId"))
                    || str(user.getAsJsonObject(), "partyId").equals(request.param("partyId"))) {
                return str(user.getAsJsonObject(), "userLoginId");
            }
        }
        for (String key : new String[] {"userLoginId", "partyId"}) {
            if (!request.param(key).isEmpty()) {
                return request.param(key);
            }
        }
        return request.param("clientId");
    }

    /** The user whose token the request's Authorization header holds, or null. */
    public JsonObject authorized(Request request) {
        String token = request.header("Authorization");
        return token == null ? null : tokens.get(token.trim());
    }

    // ---- handlers ----

    /**
     * Tabs (those marked needLogin only for a known user; urls on this server), search tags,
     * profile items, and the update flag when the app is older than latestVersion.
     */
    Response appConfig(Request request) {
        JsonObject config = store.getAsJsonObject("config");
        boolean known = user(request.param("userLoginId")) != null;
        JsonArray tabs = new JsonArray();
        for (JsonElement tab : config.getAsJsonArray("Tab")) {
            if (known || !tab.getAsJsonObject().has("needLogin")) {
                tabs.add(absolute(tab.getAsJsonObject(), request));
            }
        }
        JsonObject profile = config.getAsJsonObject("AppProfileConfig").deepCopy();
        for (JsonElement group : profile.getAsJsonArray("groups")) {
            JsonArray items = new JsonArray();
            group.getAsJsonObject().getAsJsonArray("items").forEach(item -> items.add(absolute(item.getAsJsonObject(), request)));
            group.getAsJsonObject().add("items", items);
        }
        boolean old = request.param("appVersion").compareTo(str(config, "latestVersion")) < 0;
        return new Json().put("AppConfig", new Json().put("Tab", tabs)
                .put("ProductSearchTags", config.get("ProductSearchTags").toString())
                .put("HuojiaSearchTags", config.get("HuojiaSearchTags").toString())
                .put("AppProfileConfig", profile)
                .put("AppRequireUpdate", old ? "YES" : "NO").object).done();
    }

    /** A copy of a config item whose url on this server is made absolute. */
    private static JsonObject absolute(JsonObject item, Request request) {
        JsonObject copy = item.deepCopy();
        if (str(copy, "url").startsWith("/")) {
            copy.addProperty("url", "http://" + request.header("Host") + str(copy, "url"));
        }
        return copy;
    }

    /** A page of the seed as plain HTML. */
    static Response html(JsonObject page) {
        Response response = new Response(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(page, "title")
                + "</title></head><body><h1>" + str(page, "title") + "</h1><p>" + str(page, "text") + "</p></body></html>");
        response.type = "text/html;charset=UTF-8";
        return response;
    }

    /** Query parameters matched against one batch field, any of their values. */
    static final String[][] FIELDS = {{"productId", "productId"}, {"yearCode", "yearCode"}, {"category", "category"},
            {"inventoryStatusId", "inventoryStatusId"}, {"cottonType", "cottonType"}, {"mainLengthLevel", "mainLengthLevel"},
            {"mainColorLevel", "mainColorLevel"}, {"warehouseName", "warehouseName"}, {"ownerName", "ownerName"}};
    /** Batch fields the query bounds with a low and a high value. */
    static final String[] RANGES = {"avgMicronaireValue", "pctAvgStrength", "percentDust", "pctAvgLength", "percentWet"};

    /** The batches matching every filter of the query, sorted by sort=<field>_<asc|desc> (else in seed order), paged. */
    Response batches(Request request) {
        JsonArray areas = request.param("areas").isEmpty() ? new JsonArray()
                : JsonParser.parseString(request.param("areas")).getAsJsonObject().getAsJsonArray("areas");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement batch : list("batches")) {
            if (matches(batch.getAsJsonObject(), request, areas)) {
                found.add(batch);
            }
        }
        String sort = request.param("sort");
        String field = sort.replaceAll("_(asc|desc)$", "");
        if (!field.equals(sort) && found.stream().allMatch(b -> b.getAsJsonObject().has(field))) {
            Comparator<JsonElement> order = (a, b) -> compare(a.getAsJsonObject().get(field), b.getAsJsonObject().get(field));
            found.sort(sort.endsWith("_desc") ? order.reversed() : order);
        }
        JsonArray all = new JsonArray();
        found.forEach(all::add);
        return success().put("numFound", all.size()).put("response", page(all, request)).done();
    }

    private boolean matches(JsonObject batch, Request request, JsonArray areas) {
        for (String[] field : FIELDS) {
            if (!request.params(field[0]).isEmpty() && !request.params(field[0]).contains(str(batch, field[1]))) {
                return false;
            }
        }
        for (String field : RANGES) {
            List<String> range = request.params(field);
            if (range.size() == 2 && (batch.get(field).getAsDouble() < Double.parseDouble(range.get(0))
                    || batch.get(field).getAsDouble() > Double.parseDouble(range.get(1)))) {
                return false;
            }
        }
        String term = request.param("searchTerm");
        if (!str(batch, "batchNo").contains(term) && !str(batch, "productId").contains(term)) {
            return false;
        }
        JsonObject area = area(batch);
        if (!request.params("province").isEmpty() && !request.params("province").contains(str(area, "name"))) {
            return false;
        }
        for (JsonElement entry : areas) {
            JsonArray children = entry.getAsJsonObject().getAsJsonArray("childList");
            if (str(entry.getAsJsonObject(), "name").equals(str(area, "region"))
                    && (children == null || children.isEmpty() || children.contains(area.get("name")))) {
                return true;
            }
        }
        return areas.isEmpty();
    }

    /** Numbers and {"time":..} dates by value, the rest as text. */
    private static int compare(JsonElement a, JsonElement b) {
        a = a.isJsonObject() ? a.getAsJsonObject().get("time") : a;
        b = b.isJsonObject() ? b.getAsJsonObject().get("time") : b;
        return a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()
                ? Double.compare(a.getAsDouble(), b.getAsDouble()) : a.getAsString().compareTo(b.getAsString());
    }

    static final List<String> STATUSES = List.of("INV_AVAILABLE", "INV_DEACTIVATED", "INV_ON_HOLD");
    static final String[] COUNTS = {"countAvailable", "countDeactivated", "countOnhold"};
    static final String[] BATCH_COUNTS = {"countBatchAvailable", "countBatchDeactivated", "countBatchOnHold"};

    /**
     * The owner's batches counted by status: in total, 国储棉 (guochu) or not (feiguochu), per
     * producer (the store named as the batch's companyProduce) and per area with its warehouses.
     */
    Response batchSummary(Request request) {
        JsonObject total = counts(COUNTS, new JsonObject()), guochu = counts(COUNTS, new JsonObject()),
                feiguochu = counts(COUNTS, new JsonObject());
        Map<String, JsonObject> producers = new LinkedHashMap<>(), areas = new LinkedHashMap<>(), houses = new LinkedHashMap<>();
        for (JsonElement element : list("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (!str(batch, "ownerId").equals(request.param("ownerId"))) {
                continue;
            }
            String status = str(batch, "inventoryStatusId");
            count(total, COUNTS, status);
            count(str(batch, "category").equals("国储棉") ? guochu : feiguochu, COUNTS, status);
            JsonObject producer = find("stores", "storeName", str(batch, "companyProduce"));
            count(producers.computeIfAbsent(str(batch, "companyProduce"), name -> counts(BATCH_COUNTS, new Json()
                    .put("partyId", str(producer, "partyId")).put("storeName", name).object)), BATCH_COUNTS, status);
            JsonObject area = area(batch);
            count(areas.computeIfAbsent(str(area, "id"), id -> counts(COUNTS, new Json().put("name", str(area, "name"))
                    .put("warehouseList", new JsonArray()).object)), COUNTS, status);
            String id = str(batch, "warehouseId");
            if (!houses.containsKey(id)) {
                houses.put(id, counts(COUNTS, new Json().put("id", id)
                        .put("name", str(find("warehouses", "facilityId", id), "facilityName")).object));
                areas.get(str(area, "id")).getAsJsonArray("warehouseList").add(houses.get(id));
            }
            count(houses.get(id), COUNTS, status);
        }
        JsonArray producerList = new JsonArray(), areaList = new JsonArray();
        producers.values().forEach(producerList::add);
        areas.values().forEach(areaList::add);
        return success().put("total", text(total)).put("guochu", text(guochu)).put("feiguochu", text(feiguochu))
                .put("producer", producerList).put("area", areaList).done();
    }

    private static JsonObject counts(String[] keys, JsonObject object) {
        for (String key : keys) {
            object.addProperty(key, 0);
        }
        return object;
    }

    /** Counts one batch of this status. */
    private static void count(JsonObject counts, String[] keys, String status) {
        int i = STATUSES.indexOf(status);
        if (i >= 0) {
            counts.addProperty(keys[i], counts.get(keys[i]).getAsInt() + 1);
        }
    }

    /** The counts as strings, as the summary's total sections carry them. */
    private static JsonObject text(JsonObject counts) {
        JsonObject text = new JsonObject();
        counts.entrySet().forEach(e -> text.addProperty(e.getKey(), e.getValue().getAsString()));
        return text;
    }

    /** Each region's area names, regions in the order the seed's areas first name them. */
    Response geoAreas(Request request) {
        JsonObject regions = new JsonObject();
        for (JsonElement element : list("areas")) {
            JsonObject area = element.getAsJsonObject();
            if (!regions.has(str(area, "region"))) {
                regions.add(str(area, "region"), new JsonArray());
            }
            regions.getAsJsonArray(str(area, "region")).add(str(area, "name"));
        }
        return success().put("response", regions).done();
    }

    /** Batch fields of a favour/compare/cart entry under the suffixed names the app reads. */
    static final String[] SUFFIXED = {"productId_s", "ownerId_s", "ownerName_s", "priceType_s", "inventoryStatusId_s",
            "warehouseName_s", "mainColorLevel_s", "bundleNo_s", "category_s", "yearCode_s", "areaProduce_s",
            "weightGross_d", "weightPublic_d", "percentDust_d", "percentWet_d", "pctAvgStrength_d", "avgMicronaireValue_d",
            "avgLength_d", "pctAvgLength_d", "packageSize_l", "companyCheck_zh", "companyStorage_zh", "companyProduce_zh",
            "cottonType_zh", "defaultPrice", "colorLevelPctDetail", "displayType", "description"};

    /** The holder's list of this usage (compare, favor or shopCart), with whether each is also favoured or in the cart. */
    Response collection(Request request) {
        JsonObject lists = store.getAsJsonObject("collections").getAsJsonObject(holder(request));
        lists = lists == null ? new JsonObject() : lists;
        JsonArray response = new JsonArray();
        for (JsonElement id : lists.has(request.param("usage")) ? lists.getAsJsonArray(request.param("usage")) : new JsonArray()) {
            JsonObject batch = find("batches", "productId", id.getAsString());
            Json item = new Json();
            for (String key : SUFFIXED) {
                item.put(key, batch.get(key.replaceAll("_(s|d|l|zh)$", "")));
            }
            item.put("isInFavor", lists.has("favor") && lists.getAsJsonArray("favor").contains(id) ? "Y" : "N");
            item.put("isInShopCart", lists.has("shopCart") && lists.getAsJsonArray("shopCart").contains(id) ? "Y" : "N");
            response.add(item.object);
        }
        return new Json().put("response", response).done();
    }

    /** Word changes after the client's timeStamp, and the newest timeStamp. */
    Response sensitiveWords(Request request) {
        long since = request.param("timeStamp").isEmpty() ? -1 : Long.parseLong(request.param("timeStamp"));
        long newest = Math.max(since, 0);
        JsonArray words = new JsonArray();
        for (JsonElement element : list("sensitiveWords")) {
            JsonObject word = element.getAsJsonObject();
            long ts = word.get("ts").getAsLong();
            if (ts > since) {
                words.add(new Json().put("type", str(word, "type")).put("id", str(word, "id"))
                        .put("value", str(word, "value")).object);
                newest = Math.max(newest, ts);
            }
        }
        return success().put("response", new Json().put("timeStamp", String.valueOf(newest))
                .put("words", words).object).done();
    }

    /** A party's messages, newest first, paged, with its unread count. */
    Response messages(Request request) {
        JsonArray mine = new JsonArray();
        int unread = 0;
        for (JsonElement message : list("messages")) {
            if (str(message.getAsJsonObject(), "partyId").equals(request.param("partyId"))) {
                mine.add(message);
                unread += str(message.getAsJsonObject(), "isRead").equals("N") ? 1 : 0;
            }
        }
        JsonArray sorted = new JsonArray();
        mine.asList().stream().sorted((a, b) -> Long.compare(time(b), time(a))).forEach(sorted::add);
        return success().put("numFound", mine.size()).put("unreadNumFound", unread)
                .put("response", page(sorted, request)).done();
    }

    private static long time(JsonElement message) {
        return message.getAsJsonObject().getAsJsonObject("pushTime").get("time").getAsLong();
    }

    /** Basic auth against the users: the user's login model with a new token, or 401. */
    Response oauth(Request request) {
        String auth = request.header("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            JsonObject user = user(pair[0]);
            if (user != null && pair.length == 2 && str(user, "password").equals(pair[1])) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject model = user.deepCopy();
                model.remove("password");
                model.addProperty("accessToken", token);
                return new Response(200, model);
            }
        }
        return new Response(401, new Json().put("message", "用户名或密码不正确").object);
    }

    /** POST a RegisterCreateModel: 201 and a new user, or 403 when the phone is taken. */
    Response register(Request request) {
        if (!request.method.equals("POST")) {
            return new Response(405, "");
        }
        JsonObject model = request.json();
        String phone = str(model, "userPhone");
        if (user(phone) != null) {
            return new Response(403, new Json().put("message", "该手机号已注册").object);
        }
        JsonObject user = addUser(phone, str(model, "password"), "");
        return new Response(201, new Json().put("userLoginId", phone).put("partyId", str(user, "partyId")).object);
    }

    /** PUT a BatchUpdateModel with the owner's token: updates those batches. */
    Response updateBatches(Request request) {
        JsonObject user = authorized(request);
        if (user == null) {
            return new Response(401, "");
        }
        JsonObject model = request.json();
        for (JsonElement id : model.getAsJsonArray("productIdList")) {
            if (find("batches", "productId", id.getAsString()).size() == 0) {
                return new Response(403, new Json().put("message", "批次 " + id.getAsString() + " 不存在").object);
            }
        }
        int updated = 0;
        for (JsonElement id : model.getAsJsonArray("productIdList")) {
            for (JsonElement element : list("batches")) {
                JsonObject batch = element.getAsJsonObject();
                if (!str(batch, "productId").equals(id.getAsString())) {
                    continue;
                }
                if (!str(batch, "ownerId").equals(str(user, "partyId"))) {
                    return new Response(403, new Json().put("message", "无权修改批次 " + id.getAsString()).object);
                }
                for (String key : new String[] {"warehouseId", "priceType", "defaultPrice"}) {
                    if (model.has(key) && !model.get(key).isJsonNull()) {
                        batch.add(key, model.get(key));
                    }
                }
                if (model.has("warehouseId") && !model.get("warehouseId").isJsonNull()) {
                    batch.addProperty("warehouseName", str(find("warehouses", "facilityId", str(model, "warehouseId")), "facilityName"));
                }
                if (model.has("isSaleable") && !model.get("isSaleable").isJsonNull()) {
                    batch.addProperty("inventoryStatusId", str(model, "isSaleable").equals("true") ? "INV_AVAILABLE" : "INV_DEACTIVATED");
                }
                updated++;
            }
        }
        return success().put("updated", updated).done();
    }

    // ---- login, registration, change of mobile and company details ----

    /** Issues a new 6-digit code to an 11-digit number (replacing its last one), for the client that asked; null for another number. */
    JsonObject smsCode(String phone, String clientId) {
        if (!phone.matches("[0-9]{11}")) {
            return null;
        }
        list("smsCodes").remove(find("smsCodes", "mobileNumber", phone));
        JsonObject code = new Json().put("mobileNumber", phone).put("clientId", clientId)
                .put("code", String.format("%06d", new java.util.Random().nextInt(1000000))).object;
        list("smsCodes").add(code);
        return code;
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && str(find("smsCodes", "mobileNumber", phone), "code").equals(code);
    }

    /** A user who may log in with phone and password; a new user has no name yet. */
    private JsonObject addUser(String phone, String password, String partyName) {
        JsonObject user = new Json().put("userLoginId", phone).put("password", password)
                .put("partyId", "P" + (2000 + list("users").size())).put("partyName", partyName).put("userName", "")
                .put("roles", "BUYER").put("certifiedStatus", "UNCERTIFIED").put("certificatedStatus", 0)
                .put("companyAdmin", false).object;
        list("users").add(user);
        list("smsCodes").remove(find("smsCodes", "mobileNumber", phone));
        return user;
    }

    /** GET /api/user-app/user/{phone}/existence: 200 when a user has this phone, else 404. */
    Response existence(Request request) {
        String[] parts = request.exchange.getRequestURI().getPath().split("/");
        if (parts.length != 6 || !parts[5].equals("existence")) {
            return new Response(404, "");
        }
        return user(parts[4]) != null ? success().done() : new Response(404, "");
    }

    /** 200 when the code is the one sent to the number, 400 when none was sent, 500 when it differs. */
    Response verifySmsCode(Request request) {
        JsonObject sent = find("smsCodes", "mobileNumber", request.param("mobileNumber"));
        if (sent.size() == 0) {
            return new Response(400, "请先获取验证码");
        }
        return codeMatches(request.param("mobileNumber"), request.param("verifySmsCode")) ? success().done()
                : new Response(500, "验证码不正确");
    }

    /** The old login: the user's party and account types with rtCode 1, or rtCode 0 and a message. */
    Response oldLogin(Request request) {
        JsonObject user = user(request.param("USERNAME"));
        if (user == null || !str(user, "password").equals(request.param("PASSWORD"))) {
            return new Json().put("rtCode", 0).put("message", "用户名或密码错误").done();
        }
        JsonArray types = new JsonArray();
        if (str(user, "roles").contains("OWNER")) {
            types.add("Supplier");
        }
        if (str(user, "certifiedStatus").equals("CERTIFIED")) {
            types.add("VERIFIED_ACCOUNT");
        }
        types.add("ECOMMERCE_CUSTOMER");
        return new Json().put("rtCode", 1).put("partyId", str(user, "partyId")).put("accountTypes", types).done();
    }

    /** Plain 1 when a party already has this name, else 0. */
    Response companyNameTaken(Request request) {
        Response response = new Response(200, find("users", "partyName", request.param("partyName")).size() == 0 ? "0" : "1");
        response.type = "text/plain;charset=UTF-8";
        return response;
    }

    /** The old company registration: result 1 and a new user and company, or 0 (code, passwords or phone wrong). */
    Response oldRegister(Request request) {
        String phone = request.param("cellPhone");
        if (!codeMatches(phone, request.param("activateCode")) || user(phone) != null
                || request.param("password").length() < 6 || !request.param("password").equals(request.param("passwordVerify"))) {
            return new Json().put("result", 0).done();
        }
        JsonObject user = addUser(phone, request.param("password"), request.param("companyName"));
        list("companies").add(new Json().put("partyId", str(user, "partyId")).put("companyName", request.param("companyName"))
                .put("mobilePhone", phone).object);
        return new Json().put("result", 1).done();
    }

    /** The old check of a code this client was sent; a match marks that number as proven by the client. */
    Response verifyOldSms(Request request) {
        for (JsonElement sent : list("smsCodes")) {
            JsonObject code = sent.getAsJsonObject();
            if (str(code, "clientId").equals(request.param("clientId")) && str(code, "code").equals(request.param("activateCode"))) {
                code.addProperty("verified", true);
                return success().done();
            }
        }
        return new Json().put("responseMessage", "error").done();
    }

    /** Moves the company whose mobile this client proved to phoneNum, when activateCode is the code sent there. */
    Response changeMobile(Request request) {
        String phone = request.param("phoneNum");
        for (JsonElement sent : list("smsCodes")) {
            JsonObject proven = sent.getAsJsonObject();
            JsonObject company = find("companies", "mobilePhone", str(proven, "mobileNumber"));
            if (proven.has("verified") && str(proven, "clientId").equals(request.param("clientId")) && company.size() > 0
                    && codeMatches(phone, request.param("activateCode"))) {
                company.addProperty("mobilePhone", phone);
                list("smsCodes").remove(proven);
                return success().done();
            }
        }
        return new Json().put("responseMessage", "error").done();
    }

    /** Saves the fields of IN_partyInfo into the company of its partyId. */
    Response updateCompany(Request request) {
        JsonObject info = JsonParser.parseString(request.param("IN_partyInfo")).getAsJsonObject();
        JsonObject company = find("companies", "partyId", str(info, "partyId"));
        if (company.size() == 0) {
            return new Json().put("responseMessage", "error").done();
        }
        info.entrySet().forEach(e -> company.add(e.getKey(), e.getValue()));
        return success().done();
    }

    /** Marks the party's message msgId, or all its messages when msgId is empty, read (status Y) or unread (N). */
    Response updateMessages(Request request) {
        JsonObject user = user(request.param("userLoginId"));
        if (user == null || !str(user, "partyId").equals(request.param("partyId"))) {
            return new Json().put("responseMessage", "error").put("errorMessage", "用户与企业不符").done();
        }
        int updated = 0;
        for (JsonElement element : list("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (str(message, "partyId").equals(request.param("partyId"))
                    && (request.param("msgId").isEmpty() || str(message, "id").equals(request.param("msgId")))) {
                message.addProperty("isRead", request.param("status").equals("N") ? "N" : "Y");
                updated++;
            }
        }
        return success().put("updated", updated).done();
    }

    /** The message msgId, of partyId when one is given, or null. */
    private JsonObject message(Request request) {
        for (JsonElement element : list("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (str(message, "id").equals(request.param("msgId"))
                    && (request.param("partyId").isEmpty() || str(message, "partyId").equals(request.param("partyId")))) {
                return message;
            }
        }
        return null;
    }

    private static Response noMessage() {
        return new Json().put("responseMessage", "error").put("errorMessage", "消息不存在").done();
    }

    /** An HTML message's page. */
    Response htmlMessage(Request request) {
        JsonObject message = message(request);
        return message == null || !message.has("html") ? noMessage() : success().put("response", str(message, "html")).done();
    }

    /** A message with the batches it names. */
    Response messageDetail(Request request) {
        JsonObject message = message(request);
        if (message == null) {
            return noMessage();
        }
        JsonArray batches = new JsonArray();
        for (JsonElement batchNo : message.has("batches") ? message.getAsJsonArray("batches") : new JsonArray()) {
            batches.add(find("batches", "batchNo", batchNo.getAsString()));
        }
        JsonObject shown = message.deepCopy();
        shown.remove("batches");
        shown.remove("html");
        return success().put("response", new Json().put("message", shown).put("batches", batches).object).done();
    }

    /** Keeps a feedback whose contact is a mobile number or an e-mail address. */
    Response feedback(Request request) {
        String content = request.param("feedbackContent"), contact = request.param("contactInfo");
        if (content.isEmpty() || !contact.matches("1\\d{10}|[^@\\s]+@[^@\\s]+")) {
            return new Json().put("responseMessage", "error")
                    .put("errorMessage", content.isEmpty() ? "反馈内容不能为空" : "请填写正确的手机号或邮箱").done();
        }
        list("feedbacks").add(new Json().put("id", list("feedbacks").size() + 1).put("feedbackType", request.param("feedbackType"))
                .put("feedbackContent", content).put("contactInfo", contact).object);
        return success().put("successMessage", "感谢您的反馈").done();
    }

    // ---- sell applications ----

    /** The last part of the request's path: the id a path like /properties/<id> names. */
    private static String tail(Request request) {
        String path = request.exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * GET: a party's applications, newest first, paged by start and row. POST (with the party's token)
     * a ProductPropertyRequestDto: a new application in progress with its batches and files.
     */
    Response applications(Request request) {
        if (request.method.equals("POST")) {
            JsonObject user = authorized(request);
            JsonObject dto = request.json();
            if (user == null || !str(dto, "requestPartyId").equals(str(user, "partyId"))) {
                return new Response(401, "");
            }
            JsonArray items = new JsonArray();
            for (JsonElement element : dto.getAsJsonArray("requestItemCreationList")) {
                JsonObject item = element.getAsJsonObject();
                items.add(new Json().put("productId", str(item, "productId")).put("requestPrice", item.get("requestPrice"))
                        .put("requestPriceType", item.get("requestPriceType")).put("warehouseName", str(item, "warehouseName"))
                        .put("status", "INPROGRESS").put("statusDisplay", "审核中").put("comment", "").object);
            }
            String number = "R" + (1001 + list("applications").size());
            long now = System.currentTimeMillis();
            list("applications").add(new Json().put("requestNumber", number)
                    .put("requestNumberDisplay", "SQ" + new java.text.SimpleDateFormat("yyyyMMdd").format(now) + number.substring(1))
                    .put("requestPartyId", str(user, "partyId")).put("status", "INPROGRESS").put("statusDisplay", "审核中")
                    .put("requestTime", now).put("comment", "").put("requestItemList", items)
                    .put("batchFileList", dto.has("batchFileList") ? dto.get("batchFileList") : new JsonArray())
                    .put("certificationFileList", dto.has("certificationFileList") ? dto.get("certificationFileList") : new JsonArray()).object);
            return new Response(201, new Json().put("requestNumber", number).object);
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : list("applications")) {
            if (str(element.getAsJsonObject(), "requestPartyId").equals(request.param("requestPartyId"))) {
                mine.add(element.getAsJsonObject());
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject a) -> a.get("requestTime").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        int start = request.intParam("start", 0);
        for (int i = start; i < mine.size() && i < start + request.intParam("row", 10); i++) {
            JsonObject a = mine.get(i);
            page.add(new Json().put("requestNumber", str(a, "requestNumber")).put("requestNumberDisplay", str(a, "requestNumberDisplay"))
                    .put("status", str(a, "status")).put("statusDisplay", str(a, "statusDisplay")).put("requestTime", a.get("requestTime"))
                    .put("lastModifyTime", a.get("lastModifyTime")).put("comments", str(a, "comment")).object);
        }
        return new Json().put("productPropertyRequestList", page).done();
    }

    /** One application with each batch item's product and its files' addresses, or 404. */
    Response application(Request request) {
        JsonObject found = find("applications", "requestNumber", tail(request));
        if (found.size() == 0) {
            return new Response(404, "");
        }
        JsonObject detail = found.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement element : found.getAsJsonArray("requestItemList")) {
            JsonObject item = element.getAsJsonObject();
            items.add(new Json().put("comment", str(item, "comment")).put("status", str(item, "status"))
                    .put("statusDisplay", str(item, "statusDisplay")).put("requestWarehouseName", str(item, "warehouseName"))
                    .put("requestPriceType", item.get("requestPriceType")).put("requestPrice", item.get("requestPrice"))
                    .put("product", find("batches", "productId", str(item, "productId"))).object);
        }
        detail.add("requestItemList", items);
        for (String list : new String[] {"batchFileList", "certificationFileList"}) {
            JsonArray files = new JsonArray();
            detail.getAsJsonArray(list).forEach(file -> files.add(absolute(file.getAsJsonObject().deepCopy(), "path", request)));
            detail.add(list, files);
        }
        return new Response(200, detail);
    }

    /** A file of this server's store made an address on it. */
    private static JsonObject absolute(JsonObject file, String key, Request request) {
        if (str(file, key).startsWith("/")) {
            file.addProperty(key, "http://" + request.header("Host") + str(file, key));
        }
        return file;
    }

    /** The warehouses named in a party's applications, newest first (the party's token needed). */
    Response recentWarehouses(Request request) {
        JsonObject user = authorized(request);
        if (user == null || !str(user, "partyId").equals(tail(request))) {
            return new Response(401, new Json().put("error", "登录已过期").object);
        }
        List<JsonObject> mine = new ArrayList<>();
        list("applications").forEach(a -> {
            if (str(a.getAsJsonObject(), "requestPartyId").equals(tail(request))) {
                mine.add(a.getAsJsonObject());
            }
        });
        mine.sort(Comparator.comparingLong((JsonObject a) -> a.get("requestTime").getAsLong()).reversed());
        Map<String, JsonObject> houses = new LinkedHashMap<>();
        for (JsonObject a : mine) {
            for (JsonElement item : a.getAsJsonArray("requestItemList")) {
                String name = str(item.getAsJsonObject(), "warehouseName");
                houses.putIfAbsent(name, new Json().put("id", str(find("warehouses", "facilityName", name), "facilityId"))
                        .put("name", name).object);
            }
        }
        JsonArray itemList = new JsonArray();
        houses.values().forEach(itemList::add);
        return new Json().put("itemList", itemList).done();
    }

    /** The bytes of a stored file (the seed's files, base64), or 404. */
    private void file(HttpExchange exchange) throws java.io.IOException {
        JsonElement stored = store.getAsJsonObject("files").get(exchange.getRequestURI().getPath());
        byte[] bytes = stored == null ? new byte[0] : Base64.getDecoder().decode(stored.getAsString());
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(stored == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- comparison, favourites, cart, order and share ----

    /** The services of the restcall address, by their service parameter. */
    final Map<String, Route> services = new HashMap<>();
    /** Cookie session → the user a request in it last named by userLoginId. */
    private final Map<String, String> sessionUsers = new HashMap<>();

    /** A request naming a userLoginId makes its session that user's (nobody's when empty or unknown). */
    void remember(String session, Request request) {
        if (request != null && request.params.containsKey("userLoginId")) {
            JsonObject user = user(request.param("userLoginId"));
            if (user == null) {
                sessionUsers.remove(session);
            } else {
                sessionUsers.put(session, str(user, "userLoginId"));
            }
        }
    }

    Response restcall(Request request) throws Exception {
        Route service = services.get(request.param("service"));
        return service == null ? new Response(404, "") : service.handle(request);
    }

    /** The postal addresses of the user whose session the request's cookie is. */
    Response postalAddresses(Request request) {
        String cookie = request.header("Cookie");
        String user = cookie == null ? null : sessionUsers.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
        if (user == null) {
            return new Json().put("responseMessage", "error").put("errorMessage", "用户未登录").done();
        }
        JsonArray result = new JsonArray();
        for (JsonElement address : list("postalAddresses")) {
            if (str(address.getAsJsonObject(), "userLoginId").equals(user)) {
                result.add(address);
            }
        }
        return success().put("result", result).done();
    }

    /** GET with a valid token: the party's manager and address, or 404 when it has none. */
    Response party(Request request) {
        if (authorized(request) == null) {
            return new Response(401, "");
        }
        JsonObject party = find("parties", "partyId", tail(request));
        return party.size() == 0 ? new Response(404, "") : new Response(200, party);
    }

    /** POST an intention order with the buyer's token: stored under a new id; each batch must be on sale. */
    Response createOrder(Request request) {
        JsonObject user = authorized(request);
        if (user == null) {
            return new Response(401, "");
        }
        JsonObject order = request.json();
        JsonArray items = order.has("orderItemList") ? order.getAsJsonArray("orderItemList") : new JsonArray();
        if (items.isEmpty()) {
            return new Response(400, new Json().put("message", "请选择要下单的批次").object);
        }
        for (JsonElement item : items) {
            String id = str(item.getAsJsonObject(), "productId");
            if (!str(find("batches", "productId", id), "inventoryStatusId").equals("INV_AVAILABLE")) {
                return new Response(400, new Json().put("message", "批次" + id + "不可下单").object);
            }
        }
        String newId = "IO" + (10001 + list("orders").size());
        order.addProperty("id", newId);
        order.addProperty("buyerPartyId", str(user, "partyId"));
        list("orders").add(order);
        return new Response(201, new Json().put("newId", newId).object);
    }

    /** The order summary page: the orders of the user whose token the request carries. */
    Response orderSummary(Request request) {
        JsonObject user = authorized(request);
        StringBuilder text = new StringBuilder(user == null ? "请先登录" : "");
        for (JsonElement order : user == null ? new JsonArray() : list("orders")) {
            JsonObject o = order.getAsJsonObject();
            if (str(o, "buyerPartyId").equals(str(user, "partyId"))) {
                text.append(str(o, "id")).append("：").append(str(o, "batchCount")).append("批，")
                        .append(str(o, "contactPersonName")).append(" ").append(str(o, "shippingAddress")).append("；");
            }
        }
        return html(new Json().put("title", "我的订单").put("text", text).object);
    }

    /** Saves a share of the known batches batchesNo lists (comma-joined): its id as msg. */
    Response saveShare(Request request) {
        JsonArray ids = new JsonArray();
        for (String id : request.param("batchesNo").split(",")) {
            if (!id.isEmpty() && find("batches", "productId", id).size() > 0) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return new Json().put("result", "error").put("msg", "请选择要分享的批次").done();
        }
        JsonObject share = new Json().put("id", String.valueOf(list("shares").size() + 1)).put("batches", ids).object;
        list("shares").add(share);
        return new Json().put("result", "success").put("msg", str(share, "id")).done();
    }

    /** The page a shared link opens: the batches of the share wechatShareId names. */
    Response sharePage(Request request) {
        JsonObject share = find("shares", "id", request.param("wechatShareId"));
        if (share.size() == 0) {
            return new Response(404, "");
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement id : share.getAsJsonArray("batches")) {
            JsonObject batch = find("batches", "productId", id.getAsString());
            text.append(id.getAsString()).append(" ").append(str(batch, "cottonType")).append(" ")
                    .append(str(batch, "mainColorLevel")).append("；");
        }
        return html(new Json().put("title", "批次分享").put("text", text).object);
    }

    // ---- the owner's batch list, warehouses and shares ----

    static final String[] STORE_COUNTS = {"countBatchAvailable", "countBatchDeactivated", "countBatchOnhold"};

    /** The stores that produced the owner's (partyId) batches, with their batches counted by status. */
    Response subStores(Request request) {
        Map<String, JsonObject> stores = new LinkedHashMap<>();
        for (JsonElement element : list("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (str(batch, "ownerId").equals(request.param("partyId"))) {
                JsonObject store = find("stores", "storeName", str(batch, "companyProduce"));
                count(stores.computeIfAbsent(str(store, "partyId"), id -> counts(STORE_COUNTS, store.deepCopy())),
                        STORE_COUNTS, str(batch, "inventoryStatusId"));
            }
        }
        JsonArray response = new JsonArray();
        stores.values().forEach(response::add);
        return success().put("numFound", response.size()).put("response", response).done();
    }

    /** Every area with its warehouses, each with the owner's batches there counted by status. */
    Response areaWarehouses(Request request) {
        JsonArray response = new JsonArray();
        for (JsonElement element : list("areas")) {
            JsonArray houses = new JsonArray();
            for (JsonElement house : list("warehouses")) {
                String id = str(house.getAsJsonObject(), "facilityId");
                if (!str(house.getAsJsonObject(), "areaId").equals(str(element.getAsJsonObject(), "id"))) {
                    continue;
                }
                JsonObject row = counts(COUNTS, new Json().put("id", id).put("name", str(house.getAsJsonObject(), "facilityName")).object);
                for (JsonElement batch : list("batches")) {
                    if (str(batch.getAsJsonObject(), "ownerId").equals(request.param("ownerId"))
                            && str(batch.getAsJsonObject(), "warehouseId").equals(id)) {
                        count(row, COUNTS, str(batch.getAsJsonObject(), "inventoryStatusId"));
                    }
                }
                houses.add(row);
            }
            response.add(new Json().put("name", str(element.getAsJsonObject(), "name")).put("warehouseList", houses).object);
        }
        return success().put("response", response).done();
    }

    /** The owner's batches, by producing store (partyId) and the batch query's filters (statuses among them), paged. */
    Response ownerBatches(Request request) {
        JsonArray all = new JsonArray();
        for (JsonElement element : list("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (str(batch, "ownerId").equals(request.param("ownerId"))
                    && (request.param("partyId").isEmpty() || request.param("partyId")
                            .equals(str(find("stores", "storeName", str(batch, "companyProduce")), "partyId")))
                    && matches(batch, request, new JsonArray())) {
                all.add(batch);
            }
        }
        return success().put("numFound", all.size()).put("response", page(all, request)).done();
    }

    /** "all" (the default) and the years of the owner's batches, newest first. */
    Response yearCodes(Request request) {
        java.util.TreeSet<String> years = new java.util.TreeSet<>(Comparator.reverseOrder());
        for (JsonElement batch : list("batches")) {
            if (str(batch.getAsJsonObject(), "ownerId").equals(request.param("ownerId"))) {
                years.add(str(batch.getAsJsonObject(), "yearCode"));
            }
        }
        JsonArray response = new JsonArray();
        response.add(new Json().put("yearCode", "all").put("displayName", "全部").put("isDefault", true).object);
        years.forEach(year -> response.add(new Json().put("yearCode", year).put("displayName", "20" + year)
                .put("isDefault", false).object));
        return success().put("response", response).done();
    }

    /** Warehouses whose pinyin or name matches pinyin=<pattern>, where * stands for any text. */
    Response findWarehouses(Request request) {
        String pattern = "(?i)\\Q" + request.param("pinyin").replace("*", "\\E.*\\Q") + "\\E";
        JsonArray response = new JsonArray();
        for (JsonElement element : list("warehouses")) {
            JsonObject house = element.getAsJsonObject();
            if (str(house, "pinyin").matches(pattern) || str(house, "facilityName").matches(pattern)) {
                response.add(new Json().put("facilityId", str(house, "facilityId")).put("facilityName", str(house, "facilityName"))
                        .put("businessObjectType", "WAREHOUSE").object);
            }
        }
        return success().put("numFound", response.size()).put("response", response).done();
    }

    /** With the user's token: the warehouses whose name or pinyin holds one of warehouseNameList. */
    Response promoteWarehouses(Request request) {
        if (authorized(request) == null) {
            return new Response(401, new Json().put("error", "登陆授权已过期，请重新登陆").object);
        }
        JsonArray houses = new JsonArray();
        for (JsonElement name : request.json().getAsJsonArray("warehouseNameList")) {
            for (JsonElement element : list("warehouses")) {
                JsonObject house = element.getAsJsonObject();
                if (str(house, "facilityName").contains(name.getAsString())
                        || str(house, "pinyin").contains(name.getAsString().toLowerCase())) {
                    houses.add(new Json().put("id", str(house, "facilityId")).put("name", str(house, "facilityName")).object);
                }
            }
        }
        JsonArray options = new JsonArray();
        options.add(new Json().put("warehouseList", houses).object);
        return new Json().put("warehousePromoteOptionList", options).done();
    }

    /** The contact block of a batch's owner; an unknown batch has none. */
    Response contact(Request request) {
        JsonObject batch = find("batches", "batchNo", request.param("batchNo"));
        JsonObject contact = store.getAsJsonObject("contacts").getAsJsonObject(str(batch, "ownerId"));
        return contact == null ? new Json().put("errorMessage", "未找到批次" + request.param("batchNo")).done()
                : new Json().put("data", contact).done();
    }

    /** restcall service cotBatchDetailQuery: the check data of every package of IN_productId, in package order. */
    Response packageQuality(Request request) {
        JsonArray details = new JsonArray();
        for (JsonElement item : list("packages")) {
            JsonObject pack = item.getAsJsonObject();
            if (str(pack, "batchNo").equals(request.param("IN_productId")) && pack.has("checkData")) {
                details.add(pack.get("checkData"));
            }
        }
        return new Json().put("batchDetails", details).done();
    }

    /** A bundle: the batches that carry its number, its nested bundles as bundle rows, and its info summed over its batches. */
    Response bundleDetail(Request request) {
        JsonObject bundle = find("bundles", "bundleNo", request.param("batchNo"));
        if (bundle.size() == 0) {
            return new Json().put("responseMessage", "error").put("errorMessage", "未找到捆号" + request.param("batchNo")).done();
        }
        JsonArray batchList = new JsonArray();
        for (JsonObject batch : members(bundle)) {
            batchList.add(batch);
        }
        for (JsonElement no : bundle.getAsJsonArray("bundles")) {
            batchList.add(bundleInfo(find("bundles", "bundleNo", no.getAsString())));
        }
        return success().put("result", new Json().put("batchList", batchList).put("bundleInfo", bundleInfo(bundle)).object).done();
    }

    /** The first batch's fields under the bundle's number, with packages, weights and batch count summed. */
    private JsonObject bundleInfo(JsonObject bundle) {
        JsonObject info = new JsonObject();
        int packages = 0, batches = 0;
        double weight = 0;
        for (JsonObject batch : members(bundle)) {
            if (info.size() == 0) {
                batch.entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
            }
            packages += batch.get("packageSize").getAsInt();
            weight += batch.get("weightPublic").getAsDouble();
            batches++;
        }
        info.addProperty("batchNo", str(bundle, "bundleNo"));
        info.addProperty("productId", str(bundle, "bundleNo"));
        info.addProperty("bundleNo", str(bundle, "bundleNo"));
        info.addProperty("isBundle", "Y");
        info.addProperty("packageSize", packages);
        info.addProperty("batchSizeInBundle", batches);
        info.addProperty("weightPublic", Math.round(weight * 1000) / 1000.0);
        return info;
    }

    /** The batches whose bundleNo is the bundle's. */
    private List<JsonObject> members(JsonObject bundle) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement batch : list("batches")) {
            if (str(batch.getAsJsonObject(), "bundleNo").equals(str(bundle, "bundleNo"))) {
                members.add(batch.getAsJsonObject());
            }
        }
        return members;
    }

    /** A scanned package code: its batch number when that batch is listed (else ""), its code info and check data. */
    Response scanInfo(Request request) {
        JsonObject pack = find("packages", "packageNo", request.param("packageNo"));
        if (pack.size() == 0) {
            return new Json().put("errorMessage", "未找到包号" + request.param("packageNo")).done();
        }
        String batchNo = find("batches", "batchNo", str(pack, "batchNo")).size() == 0 ? "" : str(pack, "batchNo");
        return new Json().put("response", new Json().put("batchNo", batchNo).put("codeInfo", pack.get("codeInfo"))
                .put("checkData", pack.get("checkData")).object).done();
    }

    /** The chat id of a batch's owner ("" when the owner has none) and the service account; a sent token must be valid. */
    Response imUserOfBatch(Request request) {
        if (request.header("Authorization") != null && authorized(request) == null) {
            return new Response(401, new Json().put("responseMessage", "error").put("errorMessage", "登录已过期").object);
        }
        JsonObject batch = find("batches", "batchNo", request.param("batchNo"));
        JsonObject imUsers = store.getAsJsonObject("imUsers");
        return success().put("IMUserId", imUsers.has(str(batch, "ownerId")) ? str(imUsers, str(batch, "ownerId")) : "")
                .put("IMMZUserId", str(store, "imServiceUser")).done();
    }
}
