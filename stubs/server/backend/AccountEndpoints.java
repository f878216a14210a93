/*
 * Part of the backend stand-in: register, log in (real or fake password) and set the passwords, as
 * CalcActivity calls them. A login answers the account as UserInfo reads it, and in ext the session
 * and the real account's id.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AccountEndpoints {

    public static void register(Backend backend, Accounts accounts) {
        backend.on("XMRegister.ashx", (p, ex) -> {
            Servers.check(p, p.get("timestamp"), p.get("imei"));
            Accounts.Account account = accounts.create(p.get("imei"), p.get("pwd"));
            return signIn(account, account);
        });
        backend.on("XMLogin.ashx", (p, ex) -> {
            Servers.check(p, p.get("timestamp"), p.get("imei"));
            Accounts.Account account = accounts.byId(p.getOrDefault("account", ""));
            if (account == null) account = accounts.byDevice(p.get("imei"));
            if (account == null) return Backend.reply(0, "no account on this device", null);
            if (account.password.equals(p.get("pwd"))) return signIn(account, account);
            if (account.decoy != null && account.fakePassword.equals(p.get("pwd"))) return signIn(account.decoy, account);
            return Backend.reply(0, "wrong password", null);
        });
        backend.on("XMSetPassword.ashx", (p, ex) -> {
            Servers.check(p, p.get("timestamp"), p.get("userid"));
            Accounts.Account account = accounts.byId(p.get("userid"));
            if (account == null || !account.real) return Backend.reply(0, "no such account", null);
            if ("1".equals(p.get("kind"))) {
                account.password = p.get("pwd");
            } else {
                if (account.decoy == null) {
                    account.decoy = accounts.create(account.imei, "");
                    account.decoy.real = false;
                }
                account.fakePassword = p.get("pwd");
            }
            return Backend.reply(1, "password set", null);
        });
    }

    private static String signIn(Accounts.Account account, Accounts.Account login) {
        account.session = Accounts.newSession();
        return Backend.reply(1, "", userInfo(account)).replaceFirst("}$", ",\"ext\":{\"Session\":\""
                + account.session + "\",\"Account\":\"" + login.userId + "\"}}");
    }

    /** The account as UserInfo reads it; the upload tokens in the form TokenUtil.decode reads. */
    static String userInfo(Accounts.Account a) {
        Base64.Encoder b64 = Base64.getEncoder();
        return "{\"UserID\":\"" + a.userId + "\",\"IsReal\":" + (a.real ? 1 : 0) + ",\"UserVip\":" + a.vip
                + ",\"IsExpired\":" + a.expired() + "," + a.availableJson()
                + ",\"UpTokenPic\":\"" + b64.encodeToString(Servers.uploadToken("safepic-pic").getBytes(StandardCharsets.UTF_8)) + "\""
                + ",\"UpTokenVideo\":\"" + b64.encodeToString(Servers.uploadToken("safepic-video").getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

}
