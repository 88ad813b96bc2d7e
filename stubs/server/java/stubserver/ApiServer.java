/*
 * Stand-in for the app's server (http://www.service.example/Api/...), which can't be had.
 * A small HTTP server on this machine that answers the app's proxy and list calls and keeps
 * real state: operators and passwords, the verification codes it makes up (printed, as a mail
 * or SMS gateway would deliver them), payout accounts and balance, integral, seller
 * applications, cards bound by SubmitCertification, rebates computed from product prices, and
 * update files served in base64 packs from a folder. Products, cards and a demo operator come
 * from stubs/server/data.json.
 * Run on its own, on port 8080 (README.md): mvn -B -q test-compile exec:java
 *   -Dexec.classpathScope=test -Dexec.mainClass=stubserver.ApiServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    public static final File DATA_FILE = new File("stubs/server/data.json");
    public static final File UPDATE_DIR = new File("stubs/server/update");
    /** Experience needed to become a seller, and what each bound card adds. */
    static final int INTEGRAL_STANDARD = 30;
    static final int EXPERIENCE_PER_CARD = 10;
    static final BigDecimal REBATE_RATE = new BigDecimal("0.05");

    static class Card {
        String guid;
        String uid;
        JsonObject product;
        Operator boundTo;
    }

    static class Operator {
        final String id = UUID.randomUUID().toString();
        final long createTime = System.currentTimeMillis();
        String phone;
        String email;
        String password;
        String realName;
        boolean shopOwner;
        final List<JsonObject> accounts = new ArrayList<JsonObject>();
        final List<Card> cards = new ArrayList<Card>();
        final List<Map<String, String>> payouts = new ArrayList<Map<String, String>>();
        BigDecimal paidOut = BigDecimal.ZERO;

        BigDecimal balance() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Card card : cards) {
                sum = sum.add(rebate(card));
            }
            return sum.subtract(paidOut);
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<JsonObject> products = new ArrayList<JsonObject>();
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    private final List<Operator> operators = new ArrayList<Operator>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<String> verified = new ArrayList<String>();
    private final JsonObject updateFile;

    public ApiServer(int port) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        updateFile = data.getAsJsonObject("UpdateFile");
        Map<String, JsonObject> byGuid = new HashMap<String, JsonObject>();
        for (JsonElement p : data.getAsJsonArray("Products")) {
            products.add(p.getAsJsonObject());
            byGuid.put(p.getAsJsonObject().get("Guid").getAsString(), p.getAsJsonObject());
        }
        for (JsonElement c : data.getAsJsonArray("Cards")) {
            Card card = new Card();
            card.guid = c.getAsJsonObject().get("Guid").getAsString();
            card.uid = c.getAsJsonObject().get("Uid").getAsString();
            card.product = byGuid.get(c.getAsJsonObject().get("Product").getAsString());
            cards.put(card.guid, card);
        }
        for (JsonElement o : data.getAsJsonArray("Operators")) {
            JsonObject json = o.getAsJsonObject();
            Operator op = new Operator();
            op.phone = text(json.get("PhoneNumber"));
            op.email = text(json.get("Email"));
            op.password = json.get("Password").getAsString();
            op.realName = text(json.get("RealName"));
            for (JsonElement a : json.getAsJsonArray("Accounts")) {
                addAccount(op, a.getAsJsonObject().get("Name").getAsString(),
                        a.getAsJsonObject().get("Value").getAsString(),
                        a.getAsJsonObject().get("Default_").getAsBoolean());
            }
            for (JsonElement guid : json.getAsJsonArray("Cards")) {
                bind(cards.get(guid.getAsString()), op);
            }
            operators.add(op);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/Api/", this::handle);
        http.start();
    }

    /** The base every URL of the app is pointed at, e.g. http://127.0.0.1:8080/Api/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/Api/";
    }

    /** Points every URL of the app (proxies and list pagers) at this server. */
    public void pointAppHere() {
        String base = baseUrl();
        cn.dravito.access.OperatorProxy.API_URL = base + "OperatorApi/";
        cn.dravito.access.ProductProxy.API_URL = base + "ProductApi/";
        cn.dravito.access.SystemProxy.API_URL = base + "SystemApi/";
        cn.dravito.beans.CertificationPager.API_URL = base + "OrderApi/RetrieveCertification?";
        cn.dravito.beans.CommendPager.API_URL = base + "OrderApi/RetrieveCommend?";
        cn.dravito.beans.RebatePager.API_URL = base + "OrderApi/RetrieveRebate?";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code made for this phone number or e-mail address, as the gateway delivered it. */
    public synchronized String codeSentTo(String target) {
        for (Map.Entry<String, String> code : codes.entrySet()) {
            if (code.getKey().endsWith(":" + target)) {
                return code.getValue();
            }
        }
        return null;
    }

    /** The payouts asked for by the operator with this user name. */
    public synchronized List<Map<String, String>> payoutsOf(String userName) {
        return find(userName).payouts;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in at " + server.baseUrl());
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static BigDecimal rebate(Card card) {
        return new BigDecimal(card.product.get("Price").getAsString()).multiply(REBATE_RATE)
                .setScale(2, RoundingMode.HALF_UP);
    }

    private void bind(Card card, Operator op) {
        card.boundTo = op;
        op.cards.add(card);
    }

    private void addAccount(Operator op, String name, String value, boolean isDefault) {
        JsonObject account = new JsonObject();
        account.addProperty("Guid", UUID.randomUUID().toString());
        account.addProperty("OperatorID", op.id);
        account.addProperty("Name", name);
        account.addProperty("Value", value);
        account.addProperty("Default_", isDefault);
        op.accounts.add(account);
    }

    private Operator find(String userName) {
        for (Operator op : operators) {
            if (userName != null && (userName.equals(op.phone) || userName.equals(op.email)
                    || userName.equals(op.id))) {
                return op;
            }
        }
        return null;
    }

    private JsonObject operatorJson(Operator op) {
        JsonObject json = new JsonObject();
        json.addProperty("Id", op.id);
        json.addProperty("UserName", op.phone != null ? op.phone : op.email);
        json.addProperty("RealName", op.realName);
        json.addProperty("Email", op.email);
        json.addProperty("EmailConfirmed", op.email != null);
        json.addProperty("PhoneNumber", op.phone);
        json.addProperty("PhoneNumberConfirmed", op.phone != null);
        json.addProperty("ShopOwner", op.shopOwner);
        json.addProperty("CreateTime", "/Date(" + op.createTime + "+0800)/");
        json.addProperty("OperatorMoney", op.balance());
        JsonArray accounts = new JsonArray();
        for (JsonObject account : op.accounts) {
            accounts.add(account);
        }
        json.add("OperatorAccount", accounts);
        return json;
    }

    private static JsonObject result(boolean success, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("Success", success);
        json.addProperty("Message", message);
        json.add("Data", new Gson().toJsonTree(data));
        return json;
    }

    private static JsonObject fail(String message) {
        return result(false, message, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm("GET".equals(ex.getRequestMethod())
                ? (query == null ? "" : query) : readBody(ex.getRequestBody()));
        JsonObject answer;
        synchronized (this) {
            answer = answer(method, form);
        }
        byte[] body = (answer == null ? "" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private JsonObject answer(String method, Map<String, String> form) throws IOException {
        Operator op = find(form.get("OperatorID"));
        switch (method) {
        case "Login": {
            Operator user = find(form.get("UserName"));
            if (user == null || !user.password.equals(form.get("Password"))) {
                return fail("用户名或密码错误");
            }
            return result(true, null, operatorJson(user));
        }
        case "SendVerCode":
            return sendVerCode(form);
        case "ValidVerCode":
            return validVerCode(form);
        case "Register":
        case "RetrievePassword":
            return setPassword(method.equals("Register"), form);
        case "RetrieveAccount":
            return op == null ? fail("用户不存在") : result(true, null, operatorJson(op));
        case "GetOperatorIntegral": {
            if (op == null) {
                return fail("用户不存在");
            }
            JsonObject integral = new JsonObject();
            int experience = op.cards.size() * EXPERIENCE_PER_CARD;
            integral.addProperty("Integral", INTEGRAL_STANDARD);
            integral.addProperty("Experience", experience);
            integral.addProperty("Sucess", experience >= INTEGRAL_STANDARD);
            return result(true, null, integral);
        }
        case "ApplySeller":
            if (op == null) {
                return fail("用户不存在");
            }
            if (op.cards.size() * EXPERIENCE_PER_CARD < INTEGRAL_STANDARD) {
                return fail("经验值未达到标准");
            }
            op.shopOwner = true;
            op.realName = form.get("RealName");
            op.email = form.get("Email");
            addAccount(op, form.get("PayName"), form.get("PayAccount"), op.accounts.isEmpty());
            return result(true, "申请成功", true);
        case "ApplyRebate":
            return applyRebate(op, form);
        case "SubmitCertification": {
            Card card = cards.get(form.get("CardGuid"));
            if (op == null || card == null) {
                return fail("商品卡不存在");
            }
            if (card.boundTo != null) {
                return fail("该商品卡已被绑定");
            }
            bind(card, op);
            return result(true, "绑定成功", true);
        }
        case "GetUpdateFileInfo": {
            File file = new File(UPDATE_DIR, new File(form.get("FileName")).getName());
            if (!file.isFile() || !file.getName().equals(updateFile.get("FileName").getAsString())) {
                return fail("升级文件不存在");
            }
            JsonObject info = new JsonObject();
            info.addProperty("FileName", file.getName());
            info.addProperty("FileSize", file.length());
            info.addProperty("Version", updateFile.get("Version").getAsString());
            return result(true, null, info);
        }
        case "DownloadUpdateFilePackage": {
            File file = new File(UPDATE_DIR, new File(form.get("FileName")).getName());
            long offset = Long.parseLong(form.get("Offset"));
            if (!file.isFile() || offset < 0 || offset >= file.length()) {
                return fail("升级文件读取失败");
            }
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            byte[] pack = new byte[(int) Math.min(Integer.parseInt(form.get("PackSize")), file.length() - offset)];
            raf.seek(offset);
            raf.readFully(pack);
            raf.close();
            return result(true, null, Base64.getEncoder().encodeToString(pack));
        }
        case "RetrieveCertification":
        case "RetrieveCommend":
        case "RetrieveRebate":
            return page(method, op, form);
        default:
            return null;
        }
    }

    /** Type 1 and 3 go to a phone, 2, 4 and 6 to an e-mail address. */
    private static String target(Map<String, String> form) {
        int type = Integer.parseInt(form.get("Type"));
        return type + ":" + (type == 1 || type == 3 ? form.get("PhoneNumber") : form.get("Email"));
    }

    private JsonObject sendVerCode(Map<String, String> form) {
        String key = target(form);
        String[] parts = key.split(":", 2);
        if (parts[1].equals("null") || parts[1].isEmpty()) {
            return fail("手机号码或邮箱不能为空");
        }
        boolean registered = find(parts[1]) != null;
        if ((parts[0].equals("1") || parts[0].equals("4") || parts[0].equals("2")) && registered) {
            return fail("该账号已注册");
        }
        if ((parts[0].equals("3") || parts[0].equals("6")) && !registered) {
            return fail("该账号未注册");
        }
        if (parts[0].equals("2") && find(form.get("OperatorId")) == null) {
            return fail("用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("[server stand-in] verification code for " + parts[1] + " (Type " + parts[0]
                + "): " + code);
        return result(true, null, true);
    }

    private JsonObject validVerCode(Map<String, String> form) {
        String key = target(form);
        String code = codes.get(key);
        if (code == null || !code.equals(form.get("VerificationCode"))) {
            return fail("验证码错误");
        }
        codes.remove(key);
        verified.add(key);
        return result(true, null, true);
    }

    /** Register (code Type 1 or 4 checked) or reset a password (code Type 3 or 6 checked). */
    private JsonObject setPassword(boolean register, Map<String, String> form) {
        String userName = form.get("UserName");
        boolean byEmail = "1".equals(form.get("UserNameType"));
        String key = (register ? (byEmail ? 4 : 1) : (byEmail ? 6 : 3)) + ":" + userName;
        Operator user = find(userName);
        if (!verified.contains(key)) {
            return fail("请先验证手机号码或邮箱");
        }
        if (register == (user != null)) {
            return fail(register ? "该账号已注册" : "该账号未注册");
        }
        String password = form.get("Password");
        if (password == null || password.isEmpty() || !password.equals(form.get("ConfirmPassword"))) {
            return fail("两次输入的密码不一致");
        }
        verified.remove(key);
        if (!register) {
            user.password = password;
            return result(true, null, true);
        }
        user = new Operator();
        if (byEmail) {
            user.email = userName;
        } else {
            user.phone = userName;
        }
        user.password = password;
        operators.add(user);
        return result(true, null, operatorJson(user));
    }

    private JsonObject applyRebate(Operator op, Map<String, String> form) {
        if (op == null) {
            return fail("用户不存在");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(form.get("Money"));
        } catch (RuntimeException e) {
            return fail("金额格式不正确");
        }
        if (money.signum() <= 0 || money.compareTo(op.balance()) > 0) {
            return fail("可提现余额不足");
        }
        boolean known = false;
        for (JsonObject account : op.accounts) {
            known |= account.get("Name").getAsString().equals(form.get("PayName"))
                    && account.get("Value").getAsString().equals(form.get("PayAccount"));
        }
        if (!known) {
            return fail("收款账户不存在");
        }
        op.paidOut = op.paidOut.add(money);
        op.payouts.add(form);
        return result(true, null, operatorJson(op));
    }

    /** {"TotalCount":n, "Data":[…]} for page PageIndex (from 0) of PageSize items. */
    private JsonObject page(String list, Operator op, Map<String, String> form) {
        JsonArray items = new JsonArray();
        if (list.equals("RetrieveCommend")) {
            for (JsonObject product : products) {
                JsonObject item = new JsonObject();
                item.add("Product", product);
                items.add(item);
            }
        } else if (op != null) {
            for (Card card : op.cards) {
                JsonObject item = new JsonObject();
                JsonObject product = card.product.deepCopy();
                product.addProperty("Uid", card.uid);
                item.add("Product", product);
                if (list.equals("RetrieveCertification")) {
                    item.addProperty("IdNo", card.uid);
                } else {
                    item.addProperty("Money", rebate(card).toPlainString());
                }
                items.add(item);
            }
        }
        int size = Integer.parseInt(form.get("PageSize"));
        int from = Integer.parseInt(form.get("PageIndex")) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(from + size, items.size()); i++) {
            data.add(items.get(i));
        }
        JsonObject json = new JsonObject();
        json.addProperty("TotalCount", items.size());
        json.add("Data", data);
        return json;
    }
}
