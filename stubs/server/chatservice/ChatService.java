// Stand-in for the maker's chat service: a small working replacement on the JDK's HTTP server, in
// memory, with its accounts in a JSON file (accounts.json beside this folder). It serves the three
// paths the app fixes (login code, isLogin, the waiter's user info), the paths of the SDK stand-in
// (one live stream per signed-in waiter, status, lists, counts, transfers, the push token) and,
// as Java methods, the other side's inputs: visitors' messages and leaving, transfers from other
// waiters, the waiter's own message from elsewhere. A visitor's messages that could not reach the
// waiter live are handed over once as unanswered, with the next list (unless the waiter answered
// them from elsewhere); the ones that reached it live are counted by the app itself.
package chatservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatService {
    static final int SEND_MESSAGE = 101, CONVERSATION_INFORMATION = 102, CONVERSATION_LIST = 103,
            MEMBER_INFO = 104, USER_INFORMATION = 108, COOPERATE = 114, COOPERATE_RESULT = 115, OWN_MESSAGE = 3006;

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> loginKeys = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
    private final Map<String, Integer> visits = new ConcurrentHashMap<>();
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private final Map<String, Integer> transferAnswers = new ConcurrentHashMap<>();
    private final Map<String, Integer> connections = new ConcurrentHashMap<>();
    private final Map<String, Integer> listRequests = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    static class Conversation {
        String converId, templateId, siteId, visitorId, visitorName, province, city, tml, source, waiterId;
        String lastMessage;
        int chatStatus = 1, unanswered;
        long startTime = System.currentTimeMillis(), lastTime = startTime;
    }

    static class Transfer {
        String taskId, converId, fromId, toId;
    }

    /** One live stream: a notice a line. */
    static class Stream {
        final OutputStream out;
        final CountDownLatch closed = new CountDownLatch(1);

        Stream(OutputStream out) {
            this.out = out;
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                closed.countDown();
            }
        }
    }

    public ChatService(String accountsJson) throws Exception {
        JSONArray list = new JSONObject(accountsJson).getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getString("userid"), account);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The service with the accounts of a JSON file, such as stubs/server/accounts.json. */
    public static ChatService fromFile(String accountsFile) throws Exception {
        return new ChatService(new String(Files.readAllBytes(Paths.get(accountsFile)), StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        for (Stream stream : streams.values()) {
            stream.closed.countDown();
        }
        server.stop(0);
    }

    public Integer statusOf(String userId) {
        return statuses.get(userId);
    }

    public String pushTokenOf(String userId) {
        return pushTokens.get(userId);
    }

    public Integer transferAnswer(String taskId) {
        return transferAnswers.get(taskId);
    }

    public int connectionsOf(String userId) {
        return connections.getOrDefault(userId, 0);
    }

    public int listRequestsOf(String userId) {
        return listRequests.getOrDefault(userId, 0);
    }

    /** The same account signs in on another device: its live stream replaces this one. */
    public void signInElsewhere(String userId) {
        replaceStream(userId, new Stream(OutputStream.nullOutputStream()));
    }

    /** A second stream of the same account tells the first one so and closes it. */
    private void replaceStream(String userId, Stream stream) {
        Stream old = streams.put(userId, stream);
        if (old != null) {
            old.send("{\"offline\":true}");
            old.closed.countDown();
        }
    }

    public String waiterOf(String converId) {
        return conversations.get(converId).waiterId;
    }

    // ---- the other side's inputs ----

    /** A visitor's message to a site; the first one opens a conversation with a signed-in waiter. */
    public synchronized String visitorSends(String siteId, String visitorId, String name, int msgType, String text,
                                            String province, String city, String tml, String source) throws Exception {
        Conversation conversation = openConversation(siteId, visitorId, name, province, city, tml, source, null);
        conversation.lastMessage = text;
        conversation.lastTime = System.currentTimeMillis();
        if (!streams.containsKey(String.valueOf(conversation.waiterId))) {
            conversation.unanswered++;
        }
        conversation.chatStatus = 1;
        JSONObject trail = new JSONObject().put("source", source).put("tml", tml).put("dv", "").put("browser", "");
        JSONObject body = new JSONObject().put("siteid", siteId).put("converid", conversation.converId)
                .put("templateid", conversation.templateId).put("templatename", "")
                .put("messageid", "msg_" + counter.incrementAndGet()).put("createat", conversation.lastTime)
                .put("arrivetime", conversation.lastTime).put("status", 1).put("message", text).put("msgtype", msgType)
                .put("sys", 0).put("fromuser", new JSONObject().put("userid", visitorId).put("type", 2)
                        .put("username", name).put("usertrail", trail));
        send(conversation.waiterId, notice(SEND_MESSAGE, body));
        return conversation.converId;
    }

    /** The visitor left: member info with chatstatus 2. */
    public synchronized void visitorLeaves(String converId) throws Exception {
        Conversation conversation = conversations.get(converId);
        conversation.chatStatus = 2;
        JSONObject member = new JSONObject().put("type", 2).put("chatstatus", 2).put("userid", conversation.visitorId);
        send(conversation.waiterId, notice(MEMBER_INFO, new JSONObject().put("converid", converId).put("member", member)));
    }

    /** Another waiter transfers a visitor's conversation to toWaiterId; gives the task id. */
    public synchronized String transferToWaiter(String siteId, String visitorId, String name, String toWaiterId,
                                                int expireSeconds) throws Exception {
        Conversation conversation = openConversation(siteId, visitorId, name, "", "", "web", "", "other_waiter");
        Transfer transfer = newTransfer(conversation.converId, conversation.waiterId, toWaiterId);
        JSONObject source = new JSONObject().put("id", transfer.fromId).put("nickname", "other").put("showname", "other")
                .put("usericon", "");
        send(toWaiterId, notice(COOPERATE, new JSONObject().put("cooptype", 3).put("taskid", transfer.taskId)
                .put("converid", conversation.converId).put("siteid", siteId).put("vistorname", name)
                .put("description", "").put("starttime", System.currentTimeMillis()).put("expiretime", expireSeconds)
                .put("source", source)));
        send(toWaiterId, conversationInformation(conversation));
        return transfer.taskId;
    }

    /** The other waiter answers a transfer this waiter sent; an agreement moves the conversation. */
    public synchronized void answerTransfer(String taskId, boolean agree) throws Exception {
        Transfer transfer = transfers.remove(taskId);
        transferAnswers.put(taskId, agree ? 2 : 3);
        if (agree) {
            conversations.get(transfer.converId).waiterId = transfer.toId;
            send(transfer.fromId, notice(COOPERATE_RESULT, new JSONObject().put("cooptype", 3)
                    .put("converid", transfer.converId).put("operation", 2).put("description", "")
                    .put("targets", new JSONObject().put("targetid", transfer.toId).put("targetname", ""))));
        }
    }

    /** The waiter's own message, sent from elsewhere, echoed as 3006. */
    public synchronized void waiterMessageElsewhere(String converId, String text) throws Exception {
        Conversation conversation = conversations.get(converId);
        conversation.unanswered = 0;
        JSONObject message = new JSONObject().put("blocks", new JSONArray().put(new JSONObject().put("text", text)));
        send(conversation.waiterId, notice(OWN_MESSAGE, new JSONObject().put("converid", converId)
                .put("messageid", "msg_" + counter.incrementAndGet()).put("msgtype", 11).put("message", message.toString())));
    }

    private Transfer newTransfer(String converId, String fromId, String toId) {
        Transfer transfer = new Transfer();
        transfer.taskId = "task_" + counter.incrementAndGet();
        transfer.converId = converId;
        transfer.fromId = fromId;
        transfer.toId = toId;
        transfers.put(transfer.taskId, transfer);
        return transfer;
    }

    private Conversation openConversation(String siteId, String visitorId, String name, String province, String city,
                                          String tml, String source, String waiterId) throws Exception {
        for (Conversation conversation : conversations.values()) {
            if (conversation.visitorId.equals(visitorId) && conversation.siteId.equals(siteId)) {
                return conversation;
            }
        }
        Conversation conversation = new Conversation();
        conversation.siteId = siteId;
        conversation.templateId = siteId + "_template";
        conversation.converId = conversation.templateId + "_" + counter.incrementAndGet();
        conversation.visitorId = visitorId;
        conversation.visitorName = name;
        conversation.province = province;
        conversation.city = city;
        conversation.tml = tml;
        conversation.source = source;
        conversation.waiterId = waiterId != null ? waiterId : signedInWaiter(siteId);
        conversations.put(conversation.converId, conversation);
        visits.merge(visitorId, 1, Integer::sum);
        if (waiterId == null) {
            send(conversation.waiterId, conversationInformation(conversation));
        }
        return conversation;
    }

    /** A signed-in waiter of the site, else the site's first account. */
    private String signedInWaiter(String siteId) throws Exception {
        String offline = null;
        for (JSONObject account : accounts.values()) {
            String userId = account.getString("userid");
            if (account.getString("siteid").equals(siteId)) {
                if (streams.containsKey(userId)) {
                    return userId;
                }
                offline = offline == null ? userId : offline;
            }
        }
        return offline;
    }

    private String conversationInformation(Conversation c) throws Exception {
        JSONObject trail = new JSONObject().put("source", c.source).put("tml", c.tml).put("dv", "").put("country", "")
                .put("province", c.province).put("city", c.city).put("exterinfo", "");
        JSONObject member = new JSONObject().put("type", 2).put("username", c.visitorName).put("chatstatus", c.chatStatus)
                .put("userid", c.visitorId).put("startpage", new JSONObject().put("pagetitle", "").put("url", ""))
                .put("usertrail", trail);
        JSONObject info = new JSONObject().put("summarized", 0).put("templateid", c.templateId).put("forbiddend", 0)
                .put("members", new JSONArray().put(member));
        return notice(CONVERSATION_INFORMATION, new JSONObject().put("converid", c.converId).put("conversationInfo", info));
    }

    private static String notice(int code, JSONObject body) throws Exception {
        return new JSONObject().put("m", code).put("body", body).toString();
    }

    private void send(String userId, String line) {
        Stream stream = userId == null ? null : streams.get(userId);
        if (stream != null) {
            stream.send(line);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/login/code")) {
                String key = UUID.randomUUID().toString();
                String code = UUID.randomUUID().toString().substring(0, 8);
                loginKeys.put(key, code);
                reply(exchange, ok(new JSONObject().put("key", key).put("code", code)));
            } else if (path.equals("/login/isLogin")) {
                reply(exchange, login(new JSONObject(params.get("param"))));
            } else if (path.startsWith("/enterprise/")) {
                String[] parts = path.split("/");
                JSONObject account = accounts.get(parts.length > 4 ? parts[4] : "");
                reply(exchange, account == null || !account.getString("siteid").equals(parts[2])
                        ? "{\"code\":404}" : ok(userInfo(account)));
            } else if (path.startsWith("/portrait/")) {
                reply(exchange, 200, "image/png", portrait());
            } else if (path.startsWith("/sdk/")) {
                String uid = params.get("uid");
                if (uid == null || !uid.equals(tokens.get(String.valueOf(params.get("token"))))) {
                    reply(exchange, 401, "application/json", "{\"code\":401}".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/sdk/stream")) {
                    stream(exchange, uid);
                } else {
                    reply(exchange, sdk(path, uid, params));
                }
            } else {
                reply(exchange, 404, "application/json", "{\"code\":404}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(exchange, 500, "text/plain", new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    private String login(JSONObject param) throws Exception {
        String code = loginKeys.remove(param.optString("key"));
        for (JSONObject account : accounts.values()) {
            if (code != null && account.getString("siteid").equals(param.optString("siteid"))
                    && account.getString("username").equals(param.optString("username"))
                    && md5(md5(account.getString("password")) + code).equals(param.optString("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, account.getString("userid"));
                return ok(new JSONObject().put("userid", account.getString("userid")).put("token", token));
            }
        }
        return "{\"code\":401}";
    }

    private static JSONObject userInfo(JSONObject account) throws Exception {
        JSONArray tags = new JSONArray();
        JSONArray names = account.getJSONArray("tags");
        for (int i = 0; i < names.length(); i++) {
            tags.put(new JSONObject().put("tagname", names.getString(i)));
        }
        return new JSONObject().put("nickname", account.getString("nickname"))
                .put("signature", account.getString("signature")).put("portrait", account.getString("portrait"))
                .put("groupid", account.getString("groupid"))
                .put("role", new JSONArray().put(new JSONObject().put("roleid", account.getString("roleid"))))
                .put("tag", tags)
                .put("expans", new JSONArray().put(new JSONObject().put("attribute", new JSONObject()
                        .put("maxConcurrentConversationNum", account.getInt("maxConcurrentConversationNum")))));
    }

    private String sdk(String path, String uid, Map<String, String> params) throws Exception {
        switch (path) {
            case "/sdk/status": {
                int status = Integer.parseInt(params.get("status"));
                statuses.put(uid, status);
                send(uid, notice(USER_INFORMATION, new JSONObject().put("userid", uid).put("status", status)));
                return ok(new JSONObject());
            }
            case "/sdk/conversations": {
                listRequests.merge(uid, 1, Integer::sum);
                JSONArray list = new JSONArray();
                for (Conversation c : mine(uid)) {
                    list.put(new JSONObject().put("converid", c.converId).put("name", c.visitorName)
                            .put("customerid", c.visitorId));
                }
                return notice(CONVERSATION_LIST, new JSONObject().put("conversations", list));
            }
            case "/sdk/nearest": {
                List<Conversation> list = mine(uid);
                list.sort((a, b) -> Long.compare(b.lastTime, a.lastTime));
                int rp = Integer.parseInt(params.get("rp"));
                int from = Math.min(list.size(), (Integer.parseInt(params.get("page")) - 1) * rp);
                JSONArray customers = new JSONArray();
                for (Conversation c : list.subList(from, Math.min(list.size(), from + rp))) {
                    customers.put(new JSONObject().put("dv", "").put("tml", c.tml).put("province", c.province)
                            .put("city", c.city).put("source", c.source).put("userid", c.visitorId)
                            .put("username", c.visitorName).put("forbidden", 0).put("isvip", 0)
                            .put("conversation", new JSONObject().put("converid", c.converId).put("summarized", 0)
                                    .put("starttime", c.startTime).put("templateid", c.templateId)));
                }
                return ok(new JSONObject().put("totalcount", list.size()).put("pagenumbers", (list.size() + rp - 1) / rp)
                        .put("message", "").put("customers", customers));
            }
            case "/sdk/summary":
                return new JSONObject().put("count", visits.getOrDefault(params.get("visitor"), 0)).toString();
            case "/sdk/unanswered": {
                int count = 0;
                for (Conversation c : mine(uid)) {
                    if (c.visitorId.equals(params.get("visitor")) && c.templateId.equals(params.get("templateid"))) {
                        count += c.unanswered;
                        c.unanswered = 0;
                    }
                }
                return new JSONObject().put("count", count).toString();
            }
            case "/sdk/lastmsg":
                for (Conversation c : mine(uid)) {
                    if (c.visitorId.equals(params.get("visitor")) && c.lastMessage != null) {
                        return new JSONObject().put("message", c.lastMessage).put("msgtime", c.lastTime).toString();
                    }
                }
                return "";
            case "/sdk/transfer": {
                String taskId = params.get("taskid");
                int option = Integer.parseInt(params.get("option"));
                transferAnswers.put(taskId, option);
                Transfer transfer = transfers.remove(taskId);
                if (transfer != null && option == 2) {
                    conversations.get(transfer.converId).waiterId = uid;
                }
                return ok(new JSONObject());
            }
            case "/sdk/transfer/start": {
                Transfer transfer = newTransfer(params.get("converid"), uid, params.get("target"));
                return ok(new JSONObject().put("taskid", transfer.taskId));
            }
            case "/sdk/push":
                pushTokens.put(uid, params.get("pushtoken"));
                return ok(new JSONObject());
            case "/sdk/unpush":
                pushTokens.remove(uid);
                return ok(new JSONObject());
            default:
                return "{\"code\":404}";
        }
    }

    private List<Conversation> mine(String uid) throws Exception {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (uid.equals(c.waiterId)) {
                list.add(c);
            }
        }
        return list;
    }

    private void stream(HttpExchange exchange, String uid) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        Stream stream = new Stream(exchange.getResponseBody());
        stream.send("");
        connections.merge(uid, 1, Integer::sum);
        replaceStream(uid, stream);
        stream.closed.await();
        streams.remove(uid, stream);
        exchange.close();
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 200).put("data", data).toString();
    }

    private static void reply(HttpExchange exchange, String body) throws Exception {
        reply(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] portrait() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0x3949AB);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
