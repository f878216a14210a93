/*
 * Part of the backend stand-in: the "me and settings" endpoints. XMAddUserAdvice takes feedback
 * (written from FeedBackActivity), XMGetNoteList and XMAddNote keep an account's notes (NotepadActivity:
 * titles and contents arrive Base64-encoded, and are kept and answered in the app's reversed form), XMGetVersion
 * answers the latest version (UpdateChecker), which a run may change through the fields below.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.FileEndpoints.decode;
import static backend.FileEndpoints.get;

public class SettingsEndpoints {
    /** The latest version the stand-in offers (the app is built as version 1). */
    public static volatile int versionNum = 1;
    public static volatile String versionName = "1.0";
    public static volatile String downUrl = "http://app.example/safepic.apk";
    /** Feedback received, as "userid: content (contact)". */
    public static final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    public static void register(Backend backend, Accounts accounts) {
        Map<String, List<String>> notes = new ConcurrentHashMap<>();
        backend.on("XMAddUserAdvice.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            String content = decode(get(p, "content"));
            if (content.isEmpty()) return Backend.reply(0, "Please enter your feedback", null);
            feedback.add(get(p, "userid") + ": " + content + " (" + decode(get(p, "phone")) + ")");
            return Backend.reply(1, "Thank you for your feedback", null);
        });
        backend.on("XMGetNoteList.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            if (accounts.byId(get(p, "userid")) == null) return Backend.reply(0, "Unknown account", null);
            List<String> rows = notes.getOrDefault(get(p, "userid"), Collections.emptyList());
            synchronized (rows) {
                return Backend.reply(1, "", "[" + String.join(",", rows) + "]");
            }
        });
        backend.on("XMAddNote.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            if (accounts.byId(get(p, "userid")) == null) return Backend.reply(0, "Unknown account", null);
            String title = decode(get(p, "title")), content = decode(get(p, "content"));
            if (title.isEmpty() && content.isEmpty()) return Backend.reply(0, "Empty note", null);
            List<String> rows = notes.computeIfAbsent(get(p, "userid"), k -> new ArrayList<>());
            synchronized (rows) {
                rows.add(0, "{\"RecID\":" + (rows.size() + 1) + ",\"Title\":" + Backend.quote(title)
                        + ",\"Content\":" + Backend.quote(content) + ",\"PostTime\":"
                        + Backend.quote(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())) + "}");
            }
            return Backend.reply(1, "", null);
        });
        backend.on("XMGetVersion.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"));
            return Backend.reply(1, "", "{\"VersionNum\":" + versionNum + ",\"VersionName\":" + Backend.quote(versionName)
                    + ",\"PhoneType\":1,\"DownUrl\":" + Backend.quote(downUrl) + "}");
        });
    }
}
