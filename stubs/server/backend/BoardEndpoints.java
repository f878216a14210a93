/*
 * Part of the backend stand-in: the message board and the member centre, written from
 * MsgContentActivity and MemberCenterActivity. Messages and orders are kept in memory while the
 * stand-in runs. XMGetMessageList pages the board newest first (ext: 1 for an administrator),
 * XMAddMessage posts, XMDelMsgAdmin deletes for an administrator. XMGetVipItem lists the VIP items
 * (ext: the centre's texts, the default item's index and whether WeChat Pay is offered),
 * XMAddVipOrder creates an order (MoneyToken = token of the request's timestamp and the price, as
 * the app checks it), XMGetVipStat answers the account's storage. Payments go to Alipay or WeChat,
 * never here: no order is ever marked paid and nothing is granted by this stand-in.
 */
package backend;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.FileEndpoints.get;

public class BoardEndpoints {
    public static final int PAGE_SIZE = 10;

    public static class Message {
        public int recId;
        public int clientId;
        public String clientName;
        public String content;
        public String postTime;
        public String replyContent = "";
        public String replyColor = "";

        String json() {
            return "{\"RecID\":" + recId + ",\"ClientID\":" + clientId + ",\"ClientName\":" + Backend.quote(clientName)
                    + ",\"Content\":" + Backend.quote(content) + ",\"PostTime\":" + Backend.quote(postTime)
                    + ",\"ReplyContent\":" + Backend.quote(replyContent) + ",\"ReplyColor\":" + Backend.quote(replyColor) + "}";
        }
    }

    public static class Order {
        public String orderId;
        public String price;
    }

    /** VIP items: id, title, summary, list price, sale price, days, storage (GB). */
    private static final String[][] ITEMS = {
            {"1", "1 month", "100 GB for 30 days", "15", "12", "30", "100"},
            {"2", "1 year", "500 GB for 365 days", "150", "98", "365", "500"},
            {"3", "Lifetime", "2 TB for ever", "598", "398", "36500", "2048"},
    };
    private static final int DEFAULT_ITEM = 1;

    public final List<Message> messages = new ArrayList<>(); // newest first
    public final List<Order> orders = new ArrayList<>();
    public final AtomicInteger vipStatQueries = new AtomicInteger();
    private final String privateKey;
    private int nextRecId = 1;
    private int nextOrder = 1;

    private BoardEndpoints() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            privateKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BoardEndpoints register(Backend backend, Accounts accounts) {
        BoardEndpoints board = new BoardEndpoints();
        backend.on("XMGetMessageList.ashx", (p, ex) -> {
            Accounts.Account account = account(p, accounts);
            int page = Integer.parseInt(get(p, "pagenum").isEmpty() ? "0" : get(p, "pagenum"));
            StringBuilder rows = new StringBuilder("[");
            synchronized (board) {
                for (int i = page * PAGE_SIZE; i < Math.min(board.messages.size(), (page + 1) * PAGE_SIZE); i++) {
                    rows.append(rows.length() > 1 ? "," : "").append(board.messages.get(i).json());
                }
            }
            int admin = account.admin ? 1 : 0;
            // No rows (code 0) ends the paging; no des, so the app shows no toast for it.
            if (rows.length() == 1) return reply(0, "", null, String.valueOf(admin));
            return reply(1, "", rows.append("]").toString(), String.valueOf(admin));
        });
        backend.on("XMAddMessage.ashx", (p, ex) -> {
            Accounts.Account account = account(p, accounts);
            String content = get(p, "content").trim();
            if (content.isEmpty()) return Backend.reply(0, "Please write a message", null);
            return Backend.reply(1, "", board.post(Integer.parseInt(account.userId),
                    (get(p, "clientBrand") + " " + get(p, "clientModel")).trim(), content).json());
        });
        backend.on("XMDelMsgAdmin.ashx", (p, ex) -> {
            Accounts.Account account = account(p, accounts);
            if (!account.admin) return Backend.reply(0, "Only an administrator may delete messages", null);
            synchronized (board) {
                if (!board.messages.removeIf(m -> String.valueOf(m.recId).equals(get(p, "recid")))) {
                    return Backend.reply(0, "No such message", null);
                }
            }
            return Backend.reply(1, "", null);
        });
        backend.on("XMGetVipItem.ashx", (p, ex) -> {
            account(p, accounts);
            StringBuilder rows = new StringBuilder("[");
            for (String[] item : ITEMS) {
                rows.append(rows.length() > 1 ? "," : "").append("{\"VipID\":").append(Backend.quote(item[0]))
                        .append(",\"VipTitle\":").append(Backend.quote(item[1]))
                        .append(",\"VipSummary\":").append(Backend.quote(item[2]))
                        .append(",\"VipPrice\":").append(Backend.quote(item[3]))
                        .append(",\"VipSale\":").append(Backend.quote(item[4]))
                        .append(",\"Days\":").append(Backend.quote(item[5]))
                        .append(",\"Storage\":").append(Backend.quote(item[6])).append("}");
            }
            return reply(1, "", rows.append("]").toString(), "{\"Des1\":\"\",\"Des2\":\"\",\"Des3\":\"\",\"DefaultID\":"
                    + DEFAULT_ITEM + ",\"WXPay\":1}");
        });
        backend.on("XMAddVipOrder.ashx", (p, ex) -> {
            Accounts.Account account = account(p, accounts);
            String[] item = null;
            for (String[] candidate : ITEMS) {
                if (candidate[0].equals(get(p, "itemid"))) item = candidate;
            }
            if (item == null) return Backend.reply(0, "No such item", null);
            if (!get(p, "paytype").equals("1") && !get(p, "paytype").equals("2")) {
                return Backend.reply(0, "Unknown way of paying", null);
            }
            Order order = new Order();
            synchronized (board) {
                order.orderId = "SP" + System.currentTimeMillis() + board.nextOrder++;
                order.price = item[4];
                board.orders.add(order);
            }
            return Backend.reply(1, "", "{\"OrderID\":" + Backend.quote(order.orderId)
                    + ",\"Price\":" + Backend.quote(order.price)
                    + ",\"MoneyToken\":" + Backend.quote(Servers.token(get(p, "timestamp"), order.price))
                    + ",\"PrivateKey\":" + Backend.quote(board.privateKey)
                    + ",\"Partner\":\"2088000000000000\",\"Seller\":\"pay@app.example\""
                    + ",\"WXID\":\"wx00000000safepic\",\"WXPartner\":\"1900000000\""
                    + ",\"WXKey\":\"00000000000000000000000000safepic\"}");
        });
        backend.on("XMGetVipStat.ashx", (p, ex) -> {
            Accounts.Account account = account(p, accounts);
            board.vipStatQueries.incrementAndGet();
            return Backend.reply(1, "", "{" + account.availableJson() + "}");
        });
        return board;
    }

    /** Adds a message at the top of the board. */
    public synchronized Message post(int clientId, String clientName, String content) {
        Message message = new Message();
        message.recId = nextRecId++;
        message.clientId = clientId;
        message.clientName = clientName;
        message.content = content;
        message.postTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        messages.add(0, message);
        return message;
    }

    /** The account of a request whose token is MD5 of its timestamp and user id. */
    private static Accounts.Account account(Map<String, String> p, Accounts accounts) {
        Servers.check(p, get(p, "timestamp"), get(p, "userid"));
        Accounts.Account account = accounts.byId(get(p, "userid"));
        if (account == null) throw new IllegalArgumentException("Unknown account");
        return account;
    }

    /** A reply with ext beside result, as the board and the member centre read it. */
    private static String reply(int code, String des, String result, String ext) {
        String body = Backend.reply(code, des, result);
        return body.substring(0, body.length() - 1) + ",\"ext\":" + ext + "}";
    }
}
