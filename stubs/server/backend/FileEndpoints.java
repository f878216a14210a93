/*
 * Part of the backend stand-in: folders and the files in them, written from SelectFolderActivity
 * (AXMGetFolderList, XMAddFolder) and DownloadService (a stored file fetched by its address). Each
 * account has a default folder of each type (0 pictures, 1 videos and audio). Files are kept in
 * memory and served back at http://upload.app.example/files/<key>; the app reads addresses
 * reversed (FolderInfo.setPicNew, FileInfo.setFileNameNew), so lists send them reversed.
 */
package backend;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FileEndpoints {
    /** The upload host the code names; AppUtil.format points it at this stand-in. */
    public static final String FILE_HOST = "http://upload.app.example/files/";

    public static class Folder {
        public int folderId;
        public String userId;
        public int type;
        public String name;
        public boolean isDefault;
        public String cover = "";
        public int count;
    }

    public static class StoredFile {
        public int fileId;
        public int folderId;
        public String name;
        public String key;
        public byte[] data;

        public String address() {
            return FILE_HOST + key;
        }

        /** The space the file takes, in KB (rounded down, as the app sends sizes). */
        public long kb() {
            return data.length / 1024;
        }
    }

    static final List<Folder> folders = new ArrayList<>();
    static final List<StoredFile> files = new ArrayList<>();
    private static int nextFolderId, nextFileId;
    private static Backend backend;

    public static void register(Backend backend, Accounts accounts) {
        synchronized (folders) {
            FileEndpoints.backend = backend;
            folders.clear();
            files.clear();
            nextFolderId = 1;
            nextFileId = 1;
        }
        backend.on("AXMGetFolderList.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            if (accounts.byId(get(p, "userid")) == null) return Backend.reply(0, "Unknown account", null);
            StringBuilder list = new StringBuilder("[");
            for (Folder folder : folders(get(p, "userid"), type(p))) {
                if (list.length() > 1) list.append(',');
                list.append("{\"ID\":").append(folder.folderId).append(",\"FolderID\":").append(folder.folderId)
                        .append(",\"FolderName\":").append(Backend.quote(folder.name))
                        .append(",\"Count\":").append(folder.count)
                        .append(",\"PicNew\":").append(Backend.quote(reverse(folder.cover)))
                        .append(",\"IsDefault\":").append(folder.isDefault ? 1 : 0)
                        .append(",\"PicType\":").append(folder.type).append('}');
            }
            return Backend.reply(1, "", list.append(']'));
        });
        backend.on("XMAddFolder.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            if (accounts.byId(get(p, "userid")) == null) return Backend.reply(0, "Unknown account", null);
            String name = decode(get(p, "foldername")).trim();
            if (name.isEmpty()) return Backend.reply(0, "Please enter a folder name", null);
            Folder folder = addFolder(get(p, "userid"), type(p), name, false);
            return Backend.reply(1, "", "{\"FolderID\":" + folder.folderId + "}");
        });
    }

    /** The account's folders of this type, its default folder first (made on first use). */
    public static List<Folder> folders(String userId, int type) {
        synchronized (folders) {
            List<Folder> found = new ArrayList<>();
            for (Folder folder : folders) {
                if (folder.userId.equals(userId) && folder.type == type) found.add(folder);
            }
            if (found.isEmpty()) found.add(addFolder(userId, type, "Default", true));
            return found;
        }
    }

    public static Folder addFolder(String userId, int type, String name, boolean isDefault) {
        synchronized (folders) {
            Folder folder = new Folder();
            folder.folderId = nextFolderId++;
            folder.userId = userId;
            folder.type = type;
            folder.name = name;
            folder.isDefault = isDefault;
            folders.add(folder);
            return folder;
        }
    }

    /** Stores a file in a folder and serves it at its address. */
    public static StoredFile store(int folderId, String name, byte[] data) {
        StoredFile file = new StoredFile();
        synchronized (folders) {
            file.fileId = nextFileId++;
            file.folderId = folderId;
            file.name = name;
            file.key = UUID.randomUUID().toString().replace("-", "") + name.substring(Math.max(0, name.lastIndexOf('.')));
            file.data = data;
            files.add(file);
            for (Folder folder : folders) {
                if (folder.folderId == folderId) folder.count++;
            }
        }
        serve(file.key, data);
        return file;
    }

    /** Serves data at FILE_HOST + key, without making it a file of any folder; returns that address. */
    public static String serve(String key, byte[] data) {
        backend.on(key, (p, ex) -> {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
            return null;
        });
        return FILE_HOST + key;
    }

    static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    static int type(Map<String, String> params) {
        return "1".equals(params.get("type")) ? 1 : 0;
    }

    /** The UTF-8 text of a Base64 parameter (folder names, notes, feedback). */
    static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** A parameter the app leaves out when empty (HttpUtils drops empty values) reads as "". */
    static String get(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
