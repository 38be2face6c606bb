// Stands in for the app's server API (https://hotel-app.example/, the Retrofit interfaces LoginApi and
// UserdataApi), which cannot be reached here. It runs on this machine (127.0.0.1, a free port), answers
// only the endpoints the app's jobs call, and does the work on the data set in stubs/data (see each
// file's comment): PINs arrive AES-encrypted with the keys getKeys handed out, logins hand out tokens that
// later calls carry in "Authorization", redemptions use up vouchers, transfers move them, deletions
// delete. Messages an SMS gateway would send (OTPs, transfer links with their PIN) go to `outbox` and to
// stdout as "OUTBOX ..." lines.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** Messages "sent" by SMS, oldest first. */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    /** The live data: changes made through the API show here, and tests may read or change it. */
    public final JsonArray accounts, vouchers, transfers = new JsonArray(), leads = new JsonArray();
    public final JsonObject content, properties, voucherData;
    public final Path dataDir;

    static final String NO_RECORD = "We are not able to find any record from your search criteria, please update your criteria for more records";
    static final int MAX_TRIES = 5;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss");
    static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final LocalDate today = LocalDate.now();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // token -> account id
    private final Map<String, String[]> keys = new HashMap<>();     // deviceToken -> {key, iv}
    private String[] lastKeys;
    private String version;
    private int seq = 9000;

    interface Endpoint {
        JsonObject call(Req r);
    }

    /** A missing or unknown token: answered with HTTP 401, which the app treats as an expired session. */
    static class Unauthorized extends RuntimeException {
    }

    /** The form fields (and query parameters) of one request, and its token. */
    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        final String token;

        Req(HttpExchange ex) throws IOException {
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth == null ? "" : auth.replaceFirst("(?i)^Bearer ", "").trim();
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String f(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String k) {
            return params.getOrDefault(k, Collections.<String>emptyList());
        }

        String lang() {
            return f("languageId").isEmpty() ? "9" : f("languageId");
        }
    }

    /** Loads the data from system property stub.data or stubs/data under the working directory, and listens. */
    public static StubServer start() throws IOException {
        return new StubServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
    }

    public StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        accounts = load("members.json").getAsJsonArray("accounts");
        properties = load("properties.json");
        voucherData = load("vouchers.json");
        vouchers = voucherData.getAsJsonArray("vouchers");
        content = load("content.json");
        version = s(content, "appVersion");
        datesFromOffsets();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The app version the server expects; an app that sends an older deviceVersion must update. */
    public String version() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The account with this id, card number or mobile number, or null. */
    public synchronized JsonObject account(String idCardOrMobile) {
        String digits = idCardOrMobile == null ? "" : idCardOrMobile.replaceAll("[^0-9]", "");
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (!digits.isEmpty() && digits.equals(s(a, "mobile")) || s(a, "id").equals(idCardOrMobile)
                    || !s(a, "cardNo").isEmpty() && s(a, "cardNo").equals(idCardOrMobile))
                return a;
        }
        return null;
    }

    /** The voucher lines an account holds (live objects). */
    public synchronized List<JsonObject> vouchersOf(String idCardOrMobile) {
        return vouchersOf(account(idCardOrMobile));
    }

    /** The drawer menu ids in the order the account (null: a guest) gets them. */
    public synchronized List<String> menuOrder(String idCardOrMobile) {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : menuItems(idCardOrMobile == null ? null : account(idCardOrMobile))) ids.add(s(m, "menu_id"));
        return ids;
    }

    /** The notifications an account (null: a guest) has (live array). */
    public synchronized JsonArray notificationsOf(String idCardOrMobile) {
        return idCardOrMobile == null ? content.getAsJsonArray("notifications") : account(idCardOrMobile).getAsJsonArray("notifications");
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start();
        System.out.println("Stand-in server for the app's API, data from " + server.dataDir.toAbsolutePath());
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void routes() {
        routes.put("api/auth/getKeys", this::getKeys);
        routes.put("api/auth/login_v2", this::login);
        routes.put("api/auth/logout", this::logout);
        routes.put("api/auth/validatePIN_v2", this::validatePin);
        routes.put("api/auth/forgetPasswordStep1", this::forgotPin);
        routes.put("api/auth/forgetPasswordStep2_v2", this::forgotPinSubmit);
        routes.put("site/api/membership/activateNewMembershipGetOTP", this::activateGetOtp);
        routes.put("site/api/membership/activateNewMembershipStep2_v2", this::activate);
        routes.put("site/api/data/getForceUpdate", this::forceUpdate);
        routes.put("site/api/Home/submitMenuOrder", r -> menu(r, false));
        routes.put("site/api/data/resetMenu", r -> menu(r, true));
        routes.put("site/api/data/getUserVoucherStatement", r -> voucherList(r, null));
        routes.put("site/api/data/eVouchersActive", r -> voucherList(r, "Active"));
        routes.put("site/api/data/eVouchersRedeem", r -> voucherList(r, "Reedemed"));
        routes.put("site/api/data/eVouchersTransfer", r -> voucherList(r, "Transfered"));
        routes.put("site/api/data/getUserVoucherTerms", this::voucherTerms);
        routes.put("site/api/data/redemptionVoucher_v2", this::redeem);
        routes.put("site/api/membership/transferVoucherStep1_v2", this::transfer);
        routes.put("site/api/data/getTransferPin", this::transferPin);
        routes.put("site/api/data/transferPinMembers", r -> acceptTransfer(r, true));
        routes.put("site/api/data/transferPinNonMembers", r -> acceptTransfer(r, false));
        routes.put("site/api/notifications/transferVoucherNotification", this::transferNotification);
        routes.put("site/api/data/salutations", r -> result(content.get("salutations")));
        routes.put("site/api/data/getCountries", r -> result(content.get("countries")));
        routes.put("site/api/membership/nonmembersLead", this::joinNow);
        routes.put("site/api/membership/getCountryCityData", r -> data(regions(true)));
        routes.put("site/api/membership/planDetail", this::plans);
        routes.put("site/api/Page/pageDetail", this::page);
        routes.put("site/api/Property/hotelList", this::hotels);
        routes.put("site/api/Property/restaurantList", this::restaurants);
        routes.put("site/api/Property/hotelBenefits", this::benefits);
        routes.put("site/api/Property/offersList", this::offers);
        routes.put("site/api/data/transactionHistory", this::transactions);
        routes.put("site/api/data/notificationList", this::notifications);
        routes.put("site/api/Notifications/deleteNotification", this::deleteNotifications);
        routes.put("site/api/data/preferences", r -> result(withUser(r, content.get("preferences"))));
        routes.put("site/api/data/preferenceSummary", this::preferenceSummary);
        routes.put("site/api/data/preferencesUpdate", this::preferencesUpdate);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            Endpoint e = routes.get(ex.getRequestURI().getPath().replaceFirst("^/+", ""));
            Req r = new Req(ex);
            if (e == null) {
                code = 404;
                answer = fail(404, "Not found");
            } else {
                synchronized (this) {
                    answer = e.call(r);
                }
            }
        } catch (Unauthorized u) {
            code = 401;
            answer = fail(401, "Session expired or invalid");
        } catch (RuntimeException x) {
            x.printStackTrace();
            code = 500;
            answer = fail(500, String.valueOf(x));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in, PINs, sessions

    private JsonObject getKeys(Req r) {
        String[] k = {randomText(16), randomText(16)};
        keys.put(r.f("deviceToken"), k);
        lastKeys = k;
        JsonObject o = ok();
        o.addProperty("value1", k[0]);
        o.addProperty("value2", k[1]);
        return o;
    }

    /** Decrypts an encrypted PIN field as Encyrption.trytest made it (AES/CBC/PKCS5, Base64), or null. */
    private String decrypt(Req r, String field) {
        for (String[] k : Arrays.asList(keys.get(r.f("deviceToken")), lastKeys)) {
            if (k == null || r.f(field).isEmpty()) continue;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k[0].getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(k[1].getBytes(StandardCharsets.UTF_8), 0, 16));
                return new String(cipher.doFinal(Base64.getMimeDecoder().decode(r.f(field))), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not made with these keys: try the next
            }
        }
        return null;
    }

    private boolean pinOk(JsonObject a, Req r) {
        String pin = decrypt(r, "pin");
        return pin != null && !s(a, "pin").isEmpty() && pin.equals(s(a, "pin"));
    }

    private JsonObject optionalUser(Req r) {
        if (r.token.isEmpty()) return null;
        JsonObject a = sessions.containsKey(r.token) ? account(sessions.get(r.token)) : null;
        if (a == null) throw new Unauthorized();
        return a;
    }

    private JsonObject user(Req r) {
        JsonObject a = optionalUser(r);
        if (a == null) throw new Unauthorized();
        return a;
    }

    private JsonElement withUser(Req r, JsonElement answer) {
        user(r);
        return answer;
    }

    private JsonObject login(Req r) {
        JsonObject a = account(r.f("login"));
        if (a == null) return fail(401, "Not Authorized");
        if (!"active".equals(s(a, "status"))) return fail(403, "Inactive Member");
        int tries = n(a, "failedTries");
        if (tries >= MAX_TRIES) return fail(429, "Maximum amount of tries reached");
        if (!pinOk(a, r)) {
            a.addProperty("failedTries", tries + 1);
            return fail(401, tries + 1 >= MAX_TRIES ? "Maximum amount of tries reached" : "Not Authorized");
        }
        a.addProperty("failedTries", 0);
        if (!s(a, "deviceId").isEmpty() && !s(a, "deviceId").equals(r.f("deviceId"))) {
            JsonObject o = fail(1002, "This account is signed in on another device. "
                    + "Unlock it to sign in here: <a href=\"https://hotel-app.example/unlockDevice\">unlock</a>");
            o.addProperty("link", "https://hotel-app.example/unlockDevice?cardNo=" + s(a, "cardNo"));
            return o;
        }
        String token = randomText(32);
        sessions.put(token, s(a, "id"));
        JsonObject result = profile(a);
        result.addProperty("token", token);
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    private JsonObject logout(Req r) {
        user(r);
        sessions.remove(r.token);
        return ok();
    }

    private JsonObject validatePin(Req r) {
        return pinOk(user(r), r) ? ok() : fail(401, "Not Authorized");
    }

    /** The account as LoginResultData. */
    private JsonObject profile(JsonObject a) {
        String lang = s(a, "language").isEmpty() ? "9" : s(a, "language");
        JsonObject p = obj("id", s(a, "id"), "displayName", s(a, "firstName") + " " + s(a, "lastName"),
                "firstName", s(a, "firstName"), "middleName", "", "lastName", s(a, "lastName"), "email", s(a, "email"),
                "mobileNo", s(a, "mobile"), "BirthMonth", s(a, "birthMonth"), "BirthDay", s(a, "birthDay"),
                "weddingDate", s(a, "weddingDate"), "address", obj("city", s(a, "city")),
                "salutation", entry(content.getAsJsonObject("salutations"), s(a, "salutation")),
                "gender", entry(content.getAsJsonObject("genders"), s(a, "gender")),
                "maritalStatus", entry(content.getAsJsonObject("maritalStatuses"), s(a, "maritalStatus")));
        for (JsonElement l : content.getAsJsonArray("languages"))
            if (s(l.getAsJsonObject(), "language_id").equals(lang))
                p.add("language", obj(lang, s(l.getAsJsonObject(), "language_name")));
        if (isMember(a)) {
            String cardName = loc(cardType(a).get("name"), lang).getAsString();
            p.add("brandCard", obj(s(a, "cardType"), s(a, "cardNo")));
            p.add("membership", obj("expiryDate", s(a, "expiryDate"), "cardNo", s(a, "cardNo"), "memberShipName", obj(s(a, "cardType"), cardName)));
            BigDecimal spend = BigDecimal.ZERO, savings = BigDecimal.ZERO;
            for (JsonElement t : a.getAsJsonArray("transactions")) {
                spend = spend.add(new BigDecimal(s(t.getAsJsonObject(), "totalAmount")));
                savings = savings.add(new BigDecimal(s(t.getAsJsonObject(), "savings")));
            }
            JsonObject currency = region(s(a, "region")).getAsJsonObject("currency");
            p.add("transactions", obj("ltd", savings.setScale(2).toPlainString(), "ltv", spend.setScale(2).toPlainString(),
                    "currency", obj(s(currency, "code"), s(currency, "symbol"))));
        }
        return p;
    }

    private JsonObject forgotPin(Req r) {
        JsonObject a = account(r.f("cardNo").isEmpty() ? r.f("mobileNo") : r.f("cardNo"));
        if (a == null) return fail(404, "Customer not found");
        String otp = randomDigits(6), token = randomText(24);
        a.addProperty("resetOtp", otp);
        a.addProperty("resetToken", token);
        sms(s(a, "mobile"), "Your one-time password to reset your PIN is " + otp);
        JsonObject o = ok();
        o.addProperty("successMessage", "OTP sent");
        o.addProperty("token", token);
        o.addProperty("crmid", s(a, "id"));
        return o;
    }

    private JsonObject forgotPinSubmit(Req r) {
        JsonObject a = account(r.f("crmId"));
        if (a == null || !s(a, "id").equals(r.f("crmId")) || s(a, "resetToken").isEmpty() || !s(a, "resetToken").equals(r.f("token")))
            return fail(404, "Customer not found");
        if (!s(a, "resetOtp").equals(r.f("otp"))) return fail(403, "Invalid OTP");
        String pin = decrypt(r, "pin");
        if (pin == null || pin.isEmpty()) return fail(400, "Invalid PIN");
        a.addProperty("pin", pin);
        a.addProperty("failedTries", 0);
        a.remove("resetOtp");
        a.remove("resetToken");
        JsonObject o = ok();
        o.addProperty("successMessage", "PIN changed");
        return o;
    }

    private JsonObject activationAccount(Req r) {
        JsonObject a = account(r.f("cardNo"));
        return a != null && !s(a, "activationToken").isEmpty() && s(a, "activationToken").equals(r.f("token")) ? a : null;
    }

    private JsonObject activateGetOtp(Req r) {
        JsonObject a = activationAccount(r);
        if (a == null) return fail(404, "Not Authorized");
        if ("active".equals(s(a, "status"))) return fail(400, "Already Activated");
        String otp = randomDigits(6);
        a.addProperty("activationOtp", otp);
        sms(s(a, "mobile"), "Your one-time password to activate your membership is " + otp);
        return message(ok(), "OTP sent");
    }

    private JsonObject activate(Req r) {
        JsonObject a = activationAccount(r);
        if (a == null) return fail(404, "Not Authorized");
        if ("active".equals(s(a, "status"))) return fail(400, "Already Activated");
        if (s(a, "activationOtp").isEmpty() || !s(a, "activationOtp").equals(r.f("otp"))) return fail(403, "Invalid OTP");
        String pin = decrypt(r, "pin");
        if (pin == null || pin.isEmpty()) return fail(400, "Invalid PIN");
        a.addProperty("pin", pin);
        a.addProperty("status", "active");
        a.remove("activationOtp");
        return message(ok(), "Membership activated");
    }

    // ---------------------------------------------------------------------------------------------
    // App version and drawer menu

    /** True when the app's version is older than the server's (numeric parts compared in order). */
    private boolean outdated(String appVersion) {
        if (appVersion.isEmpty()) return false;
        String[] a = appVersion.split("\\."), b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private JsonObject updateNeeded() {
        JsonObject o = fail(1002, "A new version (" + version + ") of the app is available. Please update the app to continue.");
        o.add("topslider", new JsonArray());
        return o;
    }

    private JsonObject forceUpdate(Req r) {
        optionalUser(r);
        if (outdated(r.f("deviceVersion"))) return updateNeeded();
        JsonObject o = message(ok(), "The app is up to date");
        o.add("topslider", new JsonArray());
        return o;
    }

    private List<JsonObject> menuItems(JsonObject a) {
        String type = a == null ? "0" : isMember(a) ? "1" : "2";
        List<JsonObject> allowed = new ArrayList<>(), out = new ArrayList<>();
        for (JsonElement m : content.getAsJsonArray("menu"))
            if (m.getAsJsonObject().getAsJsonArray("for").contains(new JsonPrimitive(type))) allowed.add(m.getAsJsonObject());
        if (a != null && a.has("menuOrder"))
            for (JsonElement id : a.getAsJsonArray("menuOrder"))
                for (JsonObject m : allowed)
                    if (s(m, "menu_id").equals(id.getAsString()) && !out.contains(m)) out.add(m);
        for (JsonObject m : allowed) if (!out.contains(m)) out.add(m);
        return out;
    }

    /** submitMenuOrder (saves the order sent in menu_details[] when signed in) and resetMenu. */
    private JsonObject menu(Req r, boolean reset) {
        JsonObject a = reset ? user(r) : optionalUser(r);
        if (outdated(r.f("deviceVersion"))) return updateNeeded();
        String message = "Menu loaded";
        if (reset) {
            a.remove("menuOrder");
            message = "Menu order reset";
        } else if (a != null && !r.all("menu_details[]").isEmpty()) {
            JsonArray order = new JsonArray();
            for (String id : r.all("menu_details[]")) order.add(id);
            a.add("menuOrder", order);
            message = "Menu order saved";
        }
        String lang = r.lang();
        JsonArray menu = new JsonArray(), types = new JsonArray();
        for (JsonObject m : menuItems(a)) menu.add(pick(m, lang, "menu_id", "menu_name", "menu_icon"));
        for (JsonElement t : voucherData.getAsJsonArray("types"))
            types.add(pick(t.getAsJsonObject(), lang, "voucher_id", "voucher_type", "voucher_image", "voucher_icon", "voucher_type_language_name"));
        JsonObject card = a != null && isMember(a) ? cardType(a) : new JsonObject();
        JsonObject data = obj("menu", menu, "voucherdetail", types, "country", a == null ? "" : s(a, "region"),
                "userdetail", obj("card_image", s(card, "card_image"), "profile_image", a == null ? "" : s(a, "profile_image"), "card_title", s(card, "card_title")),
                "countrylanguage", regions(false));
        JsonObject o = message(ok(), message);
        o.add("data", data);
        o.add("topslider", topslider());
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // Vouchers: lists, terms, redemption, transfer

    private List<JsonObject> vouchersOf(JsonObject a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement v : vouchers)
            if (a != null && s(v.getAsJsonObject(), "owner").equals(s(a, "id"))) list.add(v.getAsJsonObject());
        return list;
    }

    private JsonObject voucherOf(JsonObject a, String id) {
        for (JsonObject v : vouchersOf(a)) if (s(v, "id").equals(id)) return v;
        return null;
    }

    /** A voucher line as VoucherStatementDataDetails; what is left of an expired line counts as expired. */
    private JsonObject voucherOut(JsonObject v, String status) {
        int active = n(v, "active"), expired = n(v, "expired");
        if (past(s(v, "expiryDate"))) {
            expired += active;
            active = 0;
        }
        if (status == null)
            status = active > 0 ? "Active" : n(v, "redeemed") > 0 ? "Reedemed" : n(v, "transferred") > 0 ? "Transfered" : "Expired";
        JsonObject o = pick(v, "9", "id", "ref", "Type", "value", "description", "descriptionLocal", "expiryDate", "transferable");
        o.addProperty("status", status);
        o.addProperty("active", String.valueOf(active));
        o.addProperty("redeemed", String.valueOf(n(v, "redeemed")));
        o.addProperty("Transfered", String.valueOf(n(v, "transferred")));
        o.addProperty("Expired", String.valueOf(expired));
        for (JsonElement t : voucherData.getAsJsonArray("types"))
            if (s(t.getAsJsonObject(), "voucher_type").equalsIgnoreCase(s(v, "Type"))) o.addProperty("voucher_image", s(t.getAsJsonObject(), "voucher_image"));
        return o;
    }

    /** The statement (status null: every line) or the lines with some vouchers in one status. */
    private JsonObject voucherList(Req r, String status) {
        JsonObject a = user(r);
        if (!"active".equals(s(a, "status"))) return fail(404, "Customer not found");
        JsonArray list = new JsonArray();
        for (JsonObject v : vouchersOf(a)) {
            JsonObject o = voucherOut(v, status);
            String count = "Active".equals(status) ? "active" : "Reedemed".equals(status) ? "redeemed" : "Transfered";
            if (status == null || !"0".equals(s(o, count))) list.add(o);
        }
        JsonObject o = ok();
        o.add("result", list);
        return o;
    }

    private JsonObject voucherTerms(Req r) {
        JsonObject v = voucherOf(user(r), r.f("voucherId"));
        if (v == null) return fail(404, "eVoucher not found");
        JsonObject o = ok();
        o.add("result", obj("id", s(v, "id"), "tnc", s(v, "tnc"), "tncLocal", s(v, "tncLocal")));
        return o;
    }

    private JsonObject redeem(Req r) {
        JsonObject a = user(r), v = voucherOf(a, r.f("voucherId"));
        if (!pinOk(a, r)) return fail(401, "Not Authorized");
        if (v == null) return fail(404, "eVoucher not found");
        JsonObject outlet = null, hotel = null;
        for (JsonObject h : list(properties, "hotels"))
            for (JsonObject o : list(h, "outlets"))
                if (s(o, "locationPin").equals(r.f("locationPin"))) {
                    outlet = o;
                    hotel = h;
                }
        if (outlet == null) return fail(404, "Location not found");
        if (isMember(a) && past(s(a, "expiryDate"))) return fail(403, "Customer membership currently inactive");
        if (past(s(v, "expiryDate"))) return fail(403, "eVoucher expired at " + s(v, "expiryDate"));
        if (v.has("outlets") && !v.getAsJsonArray("outlets").contains(outlet.get("id")))
            return fail(403, "eVoucher not valid at outlet " + s(outlet, "outlet_name"));
        int quantity = num(r.f("quantity"));
        if (quantity < 1 || quantity > n(v, "active")) return fail(403, "eVoucher has invalid status for quantity " + r.f("quantity"));
        v.addProperty("active", n(v, "active") - quantity);
        v.addProperty("redeemed", n(v, "redeemed") + quantity);
        JsonObject o = ok();
        o.add("result", obj("ref", "RD" + randomDigits(8), "timestamp", STAMP.format(LocalDateTime.now()),
                "location", s(outlet, "outlet_name") + ", " + s(hotel, "property_name")));
        return o;
    }

    /** transferVoucherStep1_v2: sends the recipient a link with a transfer token and a PIN. */
    private JsonObject transfer(Req r) {
        JsonObject a = user(r), v = voucherOf(a, r.f("voucherId"));
        String mobile = r.f("mobileNo").replaceAll("[^0-9]", ""), name = r.f("name").trim();
        int quantity = num(r.f("quantity"));
        if (v == null) return fail(404, "eVoucher not found");
        if (!pinOk(a, r)) return fail(401, "Not Authorized");
        if (!v.get("transferable").getAsBoolean()) return fail(403, "eVoucher not transferable");
        if (past(s(v, "expiryDate"))) return fail(403, "eVoucher expired at " + s(v, "expiryDate"));
        if (quantity < 1 || quantity > n(v, "active")) return fail(403, "eVoucher has invalid status for quantity " + r.f("quantity"));
        if (mobile.isEmpty() || name.isEmpty()) return fail(400, "Invalid parameter value(s)");
        v.addProperty("active", n(v, "active") - quantity);
        v.addProperty("transferred", n(v, "transferred") + quantity);
        String token = randomText(20), pin = randomDigits(6);
        transfers.add(obj("token", token, "pin", pin, "from", s(a, "id"), "voucher", s(v, "id"), "quantity", quantity,
                "name", name, "mobile", mobile, "used", false));
        JsonObject recipient = account(mobile);
        String lang = "6".equals(s(recipient == null ? a : recipient, "language")) ? "co" : "en";
        sms(mobile, name + ", " + s(a, "firstName") + " " + s(a, "lastName") + " has sent you " + quantity + " x "
                + s(v, "description") + ". Open https://hotel-app.example/acceptVoucher?transferToken=" + token
                + "&lang=" + lang + " to accept it. Your PIN: " + pin);
        JsonObject o = message(ok(), "eVoucher transferred");
        o.add("data", obj("ref", "TR" + randomDigits(8), "timestamp", STAMP.format(LocalDateTime.now()), "location", name));
        return o;
    }

    private JsonObject transferByToken(String token) {
        for (JsonElement t : transfers)
            if (s(t.getAsJsonObject(), "token").equals(token)) return t.getAsJsonObject();
        return null;
    }

    private JsonObject transferPin(Req r) {
        optionalUser(r);
        JsonObject t = transferByToken(r.f("securityToken"));
        if (t == null) return fail(404, "Invalid customer or transfer request");
        if (t.get("used").getAsBoolean()) return fail(400, "Transfer Request Already Used");
        JsonArray languages = new JsonArray();
        for (JsonElement l : content.getAsJsonArray("languages"))
            languages.add(obj("sf_language_sf_id", s(l.getAsJsonObject(), "language_id"), "sf_language_name", s(l.getAsJsonObject(), "language_name")));
        JsonObject o = ok();
        o.add("data", obj("transferPinDetail", obj("pin_key", s(t, "pin"), "pin_mobile", s(t, "mobile")), "languageDetail", languages));
        return o;
    }

    /** transferPinMembers (to the signed-in account) and transferPinNonMembers (signed in, or a new account). */
    private JsonObject acceptTransfer(Req r, boolean member) {
        JsonObject a = member ? user(r) : optionalUser(r), t = transferByToken(r.f("transferToken"));
        if (t == null) return fail(404, "Invalid customer or transfer request");
        if (t.get("used").getAsBoolean()) return fail(400, "Transfer Request Already Used");
        if (!s(t, "pin").equals(r.f("transferPin"))) return fail(403, "Invalid transfer PIN");
        if (a != null && s(a, "id").equals(s(t, "from"))) return fail(400, "Invalid parameter value(s)");
        if (a == null) {
            if (account(s(t, "mobile")) != null || r.f("pin").isEmpty() || r.f("email").isEmpty())
                return fail(400, "Invalid parameter value(s)");
            String[] birth = (r.f("birthDate") + "--").split("-");
            a = obj("id", next("CRM"), "type", "nonMember", "status", "active", "mobile", s(t, "mobile"), "pin", r.f("pin"),
                    "salutation", r.f("salutationId"), "firstName", r.f("firstName"), "lastName", r.f("lastName"), "gender", "",
                    "maritalStatus", "", "email", r.f("email"), "language", r.f("languageId"),
                    "birthMonth", birth.length > 1 ? String.valueOf(num(birth[1])) : "", "birthDay", birth.length > 2 ? String.valueOf(num(birth[2])) : "",
                    "marketingOptIn", r.f("marketingOptIn"), "weddingDate", "", "city", "", "region", "",
                    "transactions", new JsonArray(), "notifications", new JsonArray(), "preferences", new JsonArray());
            accounts.add(a);
        }
        JsonObject v = null;
        for (JsonElement e : vouchers) if (s(e.getAsJsonObject(), "id").equals(s(t, "voucher"))) v = e.getAsJsonObject().deepCopy();
        String id = next("V");
        v.addProperty("id", id);
        v.addProperty("ref", "EV-" + id.substring(1));
        v.addProperty("owner", s(a, "id"));
        v.addProperty("receivedFrom", s(t, "from"));
        v.addProperty("active", n(t, "quantity"));
        v.addProperty("redeemed", 0);
        v.addProperty("transferred", 0);
        v.addProperty("expired", 0);
        vouchers.add(v);
        t.addProperty("used", true);
        t.addProperty("to", s(a, "id"));
        return ok();
    }

    /** Tells the sender that the transfer was accepted (securityToken: the transfer's token or PIN). */
    private JsonObject transferNotification(Req r) {
        JsonObject t = null;
        for (JsonElement e : transfers) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("used").getAsBoolean() && (s(x, "token").equals(r.f("securityToken")) || s(x, "pin").equals(r.f("securityToken")))) t = x;
        }
        if (t == null) return fail(404, "Transfer request not found");
        JsonObject from = account(s(t, "from")), to = account(s(t, "to"));
        String text = s(to, "firstName") + " " + s(to, "lastName") + " accepted the " + n(t, "quantity") + " voucher(s) you sent.";
        from.getAsJsonArray("notifications").add(obj("notification_id", next("N"), "hotel", "", "notification_title", "Voucher accepted",
                "notification_comment", text, "notification_image", "", "notification_type", "7", "notification_order_id", "",
                "createdOn", CREATED.format(LocalDateTime.now())));
        return message(ok(), "Notification sent");
    }

    // ---------------------------------------------------------------------------------------------
    // Hotels, outlets, offers, benefits, pages, plans

    private boolean matches(String keyword, String... texts) {
        for (String t : texts) if (t.toLowerCase().contains(keyword.trim().toLowerCase())) return true;
        return false;
    }

    private boolean inPlace(JsonObject hotel, Req r) {
        String city = r.f("cityId"), cityName = "";
        for (JsonObject c : list(region(s(hotel, "region")), "cities"))
            if (s(c, "city_id").equals(s(hotel, "city"))) cityName = s(c, "city_name");
        return (r.f("countryId").isEmpty() || r.f("countryId").equals(s(hotel, "region")))
                && (city.isEmpty() || city.equals(s(hotel, "city")) || city.equalsIgnoreCase(cityName))
                && (r.f("propertyId").isEmpty() || r.f("propertyId").equals(s(hotel, "property_id")));
    }

    private JsonObject outletOut(JsonObject outlet, JsonObject hotel, String lang) {
        JsonObject o = pick(outlet, lang, "outlet_name", "outlet_cuisine", "outlet_image_thumb", "outlet_location", "image",
                "outlet_short_overview", "outlet_booknow_link_phone", "outlet_booknow_link", "outlet_overview", "outlet_operating_hours");
        o.addProperty("property_name", s(hotel, "property_name"));
        return o;
    }

    private JsonObject hotels(Req r) {
        optionalUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject h : list(properties, "hotels")) {
            if (!inPlace(h, r) || !matches(r.f("keyword"), s(h, "property_name"), s(h, "property_address"), s(h, "property_desc"))) continue;
            JsonObject o = pick(h, r.lang(), "property_id", "property_phone1", "property_fax", "property_website_link", "property_booknow_link_type",
                    "property_name", "property_image_thumb", "property_address", "property_logo", "property_email", "property_desc",
                    "property_booknow_link", "property_booknow_link_phone", "image", "social");
            JsonArray outlets = new JsonArray();
            for (JsonObject outlet : list(h, "outlets")) if (!"frontdesk".equals(s(outlet, "kind"))) outlets.add(outletOut(outlet, h, r.lang()));
            o.add("property_outlets", outlets);
            list.add(o);
        }
        return list.size() == 0 ? fail(404, NO_RECORD) : data(list);
    }

    private JsonObject restaurants(Req r) {
        optionalUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject h : list(properties, "hotels"))
            for (JsonObject o : list(h, "outlets"))
                if (inPlace(h, r) && ("restaurant".equals(s(o, "kind")) || "bar".equals(s(o, "kind")))
                        && (r.f("outletId").isEmpty() || r.f("outletId").equals(s(o, "id")))
                        && matches(r.f("keyword"), s(o, "outlet_name"), s(o, "outlet_cuisine"), s(h, "property_name")))
                    list.add(outletOut(o, h, r.lang()));
        return list.size() == 0 ? fail(404, NO_RECORD) : data(list);
    }

    private JsonObject benefits(Req r) {
        optionalUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject h : list(properties, "hotels"))
            if (inPlace(h, r) && h.getAsJsonArray("benefits").size() > 0 && matches(r.f("keyword"), s(h, "property_name")))
                list.add(obj("property_name", s(h, "property_name"), "property_address", s(h, "property_address"),
                        "image", h.getAsJsonArray("image").size() > 0 ? h.getAsJsonArray("image").get(0).getAsString() : "",
                        "property_benefit", h.get("benefits")));
        JsonObject o = data(list);
        o.add("topslider", topslider());
        return o;
    }

    private JsonObject offers(Req r) {
        optionalUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject f : list(properties, "offers")) {
            JsonObject h = hotel(s(f, "hotel")), outlet = null;
            for (JsonObject o : list(h, "outlets")) if (s(o, "id").equals(s(f, "outlet"))) outlet = o;
            if (past(s(f, "validUntil")) || !inPlace(h, r)
                    || !r.f("offerId").isEmpty() && !r.f("offerId").equals(s(f, "id"))
                    || !r.f("outletId").isEmpty() && !r.f("outletId").equals(s(f, "outlet"))
                    || !matches(r.f("keyword"), s(f, "offer_title"), s(f, "offer_short_desc"), s(h, "property_name"))) continue;
            JsonObject o = pick(f, r.lang(), "offer_title", "offer_title2", "offer_short_desc", "offer_desc", "offer_link",
                    "offer_booknow_link_phone", "offer_image_thumb", "image");
            o.addProperty("property_name", s(h, "property_name"));
            o.addProperty("outlet_name", outlet == null ? "" : s(outlet, "outlet_name"));
            o.addProperty("offer_validity", "Valid until " + LocalDate.parse(s(f, "validUntil")).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)));
            list.add(o);
        }
        return data(list);
    }

    private JsonObject page(Req r) {
        optionalUser(r);
        JsonObject p = content.getAsJsonObject("pages").getAsJsonObject(r.f("pageId"));
        if (p == null) return fail(404, "Page not found");
        JsonArray page = new JsonArray();
        page.add(pick(p, r.lang(), "title", "page_image", "description", "subdata"));
        JsonObject o = data(page);
        if ("2".equals(r.f("pageId"))) {
            JsonArray helplines = new JsonArray();
            for (JsonObject region : list(properties, "regions")) {
                JsonArray hotels = new JsonArray();
                for (JsonObject h : list(properties, "hotels"))
                    if (s(h, "region").equals(s(region, "region_id")) && !s(h, "property_phone1").isEmpty())
                        hotels.add(obj("name", s(h, "property_name"), "phone", arr(h.get("property_phone1"))));
                if (hotels.size() > 0) helplines.add(obj("country_name", s(region, "region_name"), "property", hotels));
            }
            o.add("regionHelplineData", helplines);
        }
        return o;
    }

    private JsonObject plans(Req r) {
        boolean city = false;
        for (JsonObject region : list(properties, "regions"))
            for (JsonObject c : list(region, "cities")) city |= s(c, "city_id").equals(r.f("cityId"));
        if (!city) return fail(404, "City not found");
        JsonArray list = new JsonArray();
        for (JsonObject p : list(content, "plans")) {
            if (!s(p, "city").equals(r.f("cityId"))) continue;
            JsonObject o = pick(p, r.lang(), "plan_id", "name", "duration", "price", "code", "symbol", "plan_description");
            o.addProperty("cardimage", s(properties.getAsJsonObject("cardTypes").getAsJsonObject(s(p, "cardType")), "card_image"));
            list.add(o);
        }
        return data(list);
    }

    /** The regions with their cities and languages (only those with cities: for the plans' city choice). */
    private JsonArray regions(boolean withCitiesOnly) {
        JsonArray list = new JsonArray();
        for (JsonObject region : list(properties, "regions")) {
            if (withCitiesOnly && region.getAsJsonArray("cities").size() == 0) continue;
            JsonArray languages = new JsonArray();
            for (JsonElement id : region.getAsJsonArray("languages"))
                for (JsonObject l : list(content, "languages")) if (s(l, "language_id").equals(id.getAsString())) languages.add(l);
            list.add(obj("region_id", s(region, "region_id"), "region_name", s(region, "region_name"), "city", region.get("cities"), "language", languages));
        }
        return list;
    }

    private JsonArray topslider() {
        JsonArray list = new JsonArray();
        for (JsonElement image : properties.getAsJsonArray("topslider")) list.add(obj("top_slider_image", image));
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // The account's own data: transactions, notifications, preferences; join-now leads

    private JsonObject transactions(Req r) {
        JsonObject a = user(r);
        List<JsonObject> own = list(a, "transactions");
        own.sort((x, y) -> s(y, "date").compareTo(s(x, "date")));
        JsonArray list = new JsonArray();
        for (JsonObject t : own) {
            JsonObject outlet = null, hotel = null;
            for (JsonObject h : list(properties, "hotels"))
                for (JsonObject o : list(h, "outlets"))
                    if (s(o, "id").equals(s(t, "outlet"))) {
                        outlet = o;
                        hotel = h;
                    }
            list.add(obj("id", s(t, "id"), "date", s(t, "date"), "property", s(hotel, "property_name"), "outlet", s(outlet, "outlet_name"),
                    "totalAmount", s(t, "totalAmount"), "currency", obj("code", s(region(s(hotel, "region")).getAsJsonObject("currency"), "code")),
                    "logo", s(hotel, "property_logo"), "referenceNo", s(t, "referenceNo"), "brand", s(hotel, "property_name"),
                    "memberNo", s(a, "cardNo").isEmpty() ? s(a, "mobile") : s(a, "cardNo")));
        }
        return list.size() == 0 ? fail(404, "No Record found") : data(list);
    }

    private JsonObject notifications(Req r) {
        JsonObject a = optionalUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject n : list(a == null ? content : a, "notifications")) {
            JsonObject o = pick(n, r.lang(), "notification_id", "notification_image", "notification_order_id", "notification_title",
                    "notification_comment", "createdOn", "notification_type");
            o.add("notification_language_description", n.get("notification_comment"));
            o.addProperty("hotelName", s(hotel(s(n, "hotel")), "property_name"));
            list.add(o);
        }
        return data(list);
    }

    private JsonObject deleteNotifications(Req r) {
        JsonArray own = user(r).getAsJsonArray("notifications");
        int deleted = 0;
        for (int i = own.size() - 1; i >= 0; i--)
            if (r.all("notificationids[]").contains(s(own.get(i).getAsJsonObject(), "notification_id"))) {
                own.remove(i);
                deleted++;
            }
        return deleted == 0 ? fail(404, "Notification not found") : message(ok(), deleted + " notification(s) deleted");
    }

    private JsonObject preferenceSummary(Req r) {
        JsonObject a = user(r), result = new JsonObject();
        for (Map.Entry<String, JsonElement> group : content.getAsJsonObject("preferences").entrySet()) {
            JsonObject items = new JsonObject();
            for (Map.Entry<String, JsonElement> item : group.getValue().getAsJsonObject().getAsJsonObject("items").entrySet())
                if (a.getAsJsonArray("preferences").contains(new JsonPrimitive(item.getKey()))) items.add(item.getKey(), item.getValue());
            if (items.size() > 0) result.add(group.getKey(), obj("description", group.getValue().getAsJsonObject().get("description"), "items", items));
        }
        return result(result);
    }

    private JsonObject preferencesUpdate(Req r) {
        JsonObject a = user(r);
        Set<String> known = new HashSet<>();
        for (Map.Entry<String, JsonElement> group : content.getAsJsonObject("preferences").entrySet())
            known.addAll(group.getValue().getAsJsonObject().getAsJsonObject("items").keySet());
        JsonArray chosen = new JsonArray();
        for (String id : r.f("itemId").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (!known.contains(id.trim())) return fail(400, "Invalid preference " + id.trim());
            chosen.add(id.trim());
        }
        a.add("preferences", chosen);
        JsonObject o = ok();
        o.addProperty("successMessage", "Preferences updated");
        return o;
    }

    private JsonObject joinNow(Req r) {
        if (r.f("ptxtfname").trim().isEmpty() || r.f("ptxtphone").trim().isEmpty() || r.f("txtemail").trim().isEmpty())
            return fail(400, "Please fill in the name, phone and e-mail");
        leads.add(obj("salutation", r.f("ptxtsalutation"), "firstName", r.f("ptxtfname"), "lastName", r.f("ptxtlname"),
                "phone", r.f("ptxtphone"), "email", r.f("txtemail"), "country", r.f("ptxtcountry"), "city", r.f("ptxtcity"),
                "languageId", r.f("languageId"), "createdOn", CREATED.format(LocalDateTime.now())));
        return message(ok(), "Thank you, " + r.f("ptxtfname").trim() + ". Our membership team will contact you soon.");
    }

    // ---------------------------------------------------------------------------------------------
    // Data loading and small helpers

    private JsonObject load(String file) throws IOException {
        try (Reader in = Files.newBufferedReader(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();   // lenient: the files start with a comment
        }
    }

    /** Turns the data's day offsets into dates relative to today. */
    private void datesFromOffsets() {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("membershipExpiresInDays")) a.addProperty("expiryDate", today.plusDays(n(a, "membershipExpiresInDays")).toString());
            for (JsonObject t : list(a, "transactions")) t.addProperty("date", today.minusDays(n(t, "daysAgo")) + " " + s(t, "time"));
            for (JsonObject t : list(a, "notifications")) t.addProperty("createdOn", today.minusDays(n(t, "daysAgo")) + " " + s(t, "time"));
        }
        for (JsonObject t : list(content, "notifications")) t.addProperty("createdOn", today.minusDays(n(t, "daysAgo")) + " " + s(t, "time"));
        for (JsonElement v : vouchers) v.getAsJsonObject().addProperty("expiryDate", today.plusDays(n(v.getAsJsonObject(), "expiresInDays")).toString());
        for (JsonObject f : list(properties, "offers")) f.addProperty("validUntil", today.plusDays(n(f, "validDays")).toString());
    }

    private void sms(String mobile, String text) {
        String message = "SMS to +" + mobile + ": " + text;
        outbox.add(message);
        System.out.println("OUTBOX " + message);
    }

    private boolean past(String date) {
        return !date.isEmpty() && LocalDate.parse(date).isBefore(today);
    }

    private static boolean isMember(JsonObject a) {
        return "member".equals(s(a, "type"));
    }

    private JsonObject cardType(JsonObject a) {
        return properties.getAsJsonObject("cardTypes").getAsJsonObject(s(a, "cardType"));
    }

    private JsonObject region(String id) {
        for (JsonObject region : list(properties, "regions")) if (s(region, "region_id").equals(id)) return region;
        return list(properties, "regions").get(0);
    }

    private JsonObject hotel(String id) {
        for (JsonObject h : list(properties, "hotels")) if (s(h, "property_id").equals(id)) return h;
        return null;
    }

    private String next(String prefix) {
        return prefix + (++seq);
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private String randomDigits(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(random.nextInt(10));
        return b.toString();
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A text field, "" when missing or null (also for a null object). */
    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static int n(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    /** A text given per language ({"9": ..., "6": ...}) in the request's language, English by default. */
    static JsonElement loc(JsonElement value, String lang) {
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has("9"))
            return value.getAsJsonObject().has(lang) ? value.getAsJsonObject().get(lang) : value.getAsJsonObject().get("9");
        return value;
    }

    static JsonObject pick(JsonObject src, String lang, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) if (src.has(f)) o.add(f, loc(src.get(f), lang));
        return o;
    }

    static JsonObject entry(JsonObject map, String key) {
        return map.has(key) ? obj(key, map.get(key)) : new JsonObject();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v == null) o.add(k, JsonNull.INSTANCE);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonObject ok() {
        return obj("success", true, "status", 200);
    }

    /** A refusal in every shape the app reads: status, message and errorMessages[0]. */
    static JsonObject fail(int status, String message) {
        JsonObject o = obj("success", false, "status", status, "message", message);
        o.add("errorMessages", arr(new JsonPrimitive(message)));
        return o;
    }

    static JsonObject message(JsonObject o, String message) {
        o.addProperty("message", message);
        return o;
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    static JsonObject result(JsonElement result) {
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }
}
