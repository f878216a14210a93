/*
 * Part of the backend stand-in: the phone number endpoints, written from PhoneRegisterActivity.
 * XMSetMobileCode sends an SMS code (here: makes one and prints it), XMBindMobile binds a phone to
 * an account, XMVailCode logs a device in by phone: the account owning the phone becomes this
 * device's account, so the device login that follows (CalcActivity intent_type 1) finds it.
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.FileEndpoints.get;

public class PhoneEndpoints {
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void register(Backend backend, Accounts accounts) {
        backend.on("XMSetMobileCode.ashx", (p, ex) -> {
            String phone = get(p, "phone");
            Servers.check(p, get(p, "timestamp"), phone);
            if (phone.isEmpty()) return Backend.reply(0, "Please enter your phone number", null);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return Backend.reply(1, "", null);
        });
        backend.on("XMBindMobile.ashx", (p, ex) -> {
            String phone = get(p, "phone");
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            if (!matches(phone, get(p, "code"))) return Backend.reply(0, "Wrong verification code", null);
            synchronized (accounts) {
                Accounts.Account account = accounts.byId(get(p, "userid"));
                if (account == null) return Backend.reply(0, "Unknown account", null);
                Accounts.Account owner = accounts.byPhone(phone);
                if (owner != null && owner != account) {
                    return Backend.reply(0, "This phone number is bound to another account", null);
                }
                account.phone = phone;
            }
            codes.remove(phone);
            return Backend.reply(1, "", null);
        });
        backend.on("XMVailCode.ashx", (p, ex) -> {
            String phone = get(p, "phone");
            String imei = get(p, "imei");
            Servers.check(p, get(p, "timestamp"), phone, imei);
            if (!matches(phone, get(p, "code"))) return Backend.reply(0, "Wrong verification code", null);
            if (imei.isEmpty()) return Backend.reply(0, "Unknown device", null);
            synchronized (accounts) {
                Accounts.Account owner = accounts.byPhone(phone);
                if (owner == null) return Backend.reply(0, "This phone number is not bound to any account", null);
                // The device now belongs to the phone's account: a later account of this device
                // would otherwise be the one the device login finds.
                for (Accounts.Account other = accounts.byDevice(imei); other != null && other != owner;
                     other = accounts.byDevice(imei)) {
                    other.imei = "";
                }
                owner.imei = imei;
            }
            codes.remove(phone);
            return Backend.reply(1, "", null);
        });
    }

    /** The last SMS code made for this phone and not yet used, or null. */
    public static String lastCode(String phone) {
        return codes.get(phone);
    }

    private static boolean matches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }
}
