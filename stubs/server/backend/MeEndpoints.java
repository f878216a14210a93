/*
 * Part of the backend stand-in: the "me" screen's figures. XMGetMeCount (MyInfoActivity) answers the
 * account as MyInfo reads it: storage in KB (a free account has 1 GB, a VIP 100 GB; used = total minus
 * Available), the percent used, VIP state and end date, bound phone, decoy account id, texts and links.
 */
package backend;

import static backend.FileEndpoints.get;

public class MeEndpoints {
    static final int FREE_KB = 1024 * 1024, VIP_KB = 100 * 1024 * 1024;

    public static void register(Backend backend, Accounts accounts) {
        backend.on("XMGetMeCount.ashx", (p, ex) -> {
            String userId = get(p, "userid");
            Servers.check(p, get(p, "timestamp"), userId);
            Accounts.Account a = accounts.byId(userId);
            if (a == null) return Backend.reply(0, "Unknown account", null);
            int total = a.vip > 0 ? VIP_KB : FREE_KB;
            long used = Math.max(0, total - a.available);
            return Backend.reply(1, "", "{\"TotalStorage\":" + total + ",\"Used\":" + used
                    + "," + a.availableJson()
                    + ",\"Percent\":" + (double) used / total + ",\"PhoneNumber\":" + Backend.quote(a.phone)
                    + ",\"UserVip\":" + a.vip + ",\"IsVip\":" + (a.vip > 0 ? 1 : 0) + ",\"IsRenew\":0,\"IsExpand\":1"
                    + ",\"UserVipDes\":" + Backend.quote(size(used) + " / " + size(total))
                    + ",\"UserVipEnd\":" + Backend.quote(a.vipEnd)
                    + ",\"ExpiredDes\":" + Backend.quote(a.vip > 0 ? "Member until " + a.vipEnd : "Free space")
                    + ",\"BuyDes\":" + Backend.quote(a.vip > 0 ? "Expand space" : "Buy more space")
                    + ",\"UserID2\":" + (a.decoy == null ? 0 : a.decoy.userId) + ",\"IsReal\":" + (a.real ? 1 : 0)
                    + ",\"Des1\":\"\",\"Des2\":" + Backend.quote("Files are kept in the cloud")
                    + ",\"Url1\":\"http://app.example/vip.html\",\"Url2\":\"http://app.example/help.html\""
                    + ",\"ShareTitle\":\"SafePic\",\"ShareUrl\":\"http://app.example/\"}");
        });
    }

    static String size(long kb) {
        return kb >= 1024 * 1024 ? kb / (1024 * 1024) + " GB" : kb / 1024 + " MB";
    }
}
