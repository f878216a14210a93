/*
 * Part of the backend stand-in: the accounts it keeps while it runs. An account belongs to a device
 * (the encoded device id the app sends as imei) and may have a phone bound; its decoy account is a
 * second account opened by the fake password.
 */
package backend;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    public static class Account {
        public String userId;
        public String imei;
        public String phone = "";
        public String password = "";
        public String fakePassword = "";
        public Account decoy;
        public boolean real = true;
        public int vip;
        public String vipEnd = ""; // the VIP's last day (yyyy-MM-dd), set with vip
        public long available = 1024 * 1024; // KB
        public String session = "";
        public boolean admin; // may delete any message of the board

        /** 1 once the VIP's last day has passed. */
        public int expired() {
            return !vipEnd.isEmpty() && vipEnd.compareTo(LocalDate.now().toString()) < 0 ? 1 : 0;
        }

        /** The space left and its token, as the app reads them, for inside a reply's JSON object. */
        public String availableJson() {
            return "\"Available\":" + available + ",\"AvailableToken\":" + Backend.quote(Servers.token(userId, available + ""));
        }
    }

    private final Map<String, Account> byId = new LinkedHashMap<>();
    private int nextId = 10001;

    public synchronized Account create(String imei, String password) {
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.imei = imei;
        account.password = password;
        byId.put(account.userId, account);
        return account;
    }

    public synchronized Account byId(String userId) {
        return byId.get(userId);
    }

    /** The real account of a device (the last one the device registered or logged in to). */
    public synchronized Account byDevice(String imei) {
        Account found = null;
        for (Account account : byId.values()) {
            if (account.real && imei != null && imei.equals(account.imei)) found = account;
        }
        return found;
    }

    public synchronized Account byPhone(String phone) {
        for (Account account : byId.values()) {
            if (account.real && phone != null && phone.equals(account.phone)) return account;
        }
        return null;
    }

    public static String newSession() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
