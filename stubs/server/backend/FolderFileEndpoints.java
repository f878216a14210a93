/*
 * Part of the backend stand-in: renaming, covering and deleting folders, the banner, and listing,
 * moving and deleting the files in a folder, written from FolderActivity (XMEditFolder, XMDelFolder,
 * XMGetBanner) and PicDetailActivity (AXMGetPicList, AXMGetVideoList, XMMoveFile, XMDelFile), over
 * the folders and files FileEndpoints keeps.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.FileEndpoints.decode;
import static backend.FileEndpoints.get;

public class FolderFileEndpoints {
    /** Files per page of AXMGetPicList / AXMGetVideoList. */
    public static final int PAGE_SIZE = 30;

    public static void register(Backend backend, Accounts accounts) {
        backend.on("XMEditFolder.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            FileEndpoints.Folder folder = folder(p, get(p, "folderid"));
            if (folder == null) return Backend.reply(0, "No such folder", null);
            if ("foldername".equals(p.get("key"))) {
                String name = decode(get(p, "value1")).trim();
                if (name.isEmpty()) return Backend.reply(0, "Please enter a folder name", null);
                folder.name = name;
            } else if ("pic".equals(p.get("key"))) {
                byte[] cover = StorageEndpoints.data(get(p, "value1"));
                if (cover == null) return Backend.reply(0, "No such picture", null);
                folder.cover = FileEndpoints.serve(get(p, "value1"), cover);
            } else {
                return Backend.reply(0, "Unknown key", null);
            }
            return Backend.reply(1, "", null);
        });
        backend.on("XMDelFolder.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            FileEndpoints.Folder folder = folder(p, get(p, "folderid"));
            if (folder == null) return Backend.reply(0, "No such folder", null);
            if (folder.isDefault) return Backend.reply(0, "The default folder can't be deleted", null);
            Accounts.Account account = accounts.byId(get(p, "userid"));
            synchronized (FileEndpoints.folders) {
                FileEndpoints.folders.remove(folder);
                for (FileEndpoints.StoredFile file : FileEndpoints.files) {
                    if (file.folderId == folder.folderId) account.available += file.kb();
                }
                FileEndpoints.files.removeIf(file -> file.folderId == folder.folderId);
            }
            return Backend.reply(1, "", null);
        });
        backend.on("XMGetBanner.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            return Backend.reply(1, "", "{\"Pic\":" + Backend.quote(backend.address() + "/banner.png")
                    + ",\"Url\":\"http://app.example/vip.html\"}");
        });
        backend.on("banner.png", (p, ex) -> {
            BufferedImage image = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 600; x++) for (int y = 0; y < 100; y++) image.setRGB(x, y, 0x3F7FBF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                png.writeTo(out);
            }
            return null;
        });
        Backend.Endpoint list = (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            FileEndpoints.Folder folder = folder(p, get(p, "folderid"));
            if (folder == null) return Backend.reply(0, "No such folder", null);
            List<FileEndpoints.StoredFile> inFolder = new ArrayList<>();
            synchronized (FileEndpoints.folders) {
                for (FileEndpoints.StoredFile file : FileEndpoints.files) {
                    if (file.folderId == folder.folderId) inFolder.add(0, file); // newest first
                }
            }
            int page = "1".equals(p.get("ispage")) ? Integer.parseInt(get(p, "pagenum").isEmpty() ? "0" : p.get("pagenum")) : -1;
            if (page >= 0) inFolder = inFolder.subList(Math.min(inFolder.size(), page * PAGE_SIZE), Math.min(inFolder.size(), (page + 1) * PAGE_SIZE));
            StringBuilder json = new StringBuilder("[");
            for (FileEndpoints.StoredFile file : inFolder) {
                if (json.length() > 1) json.append(',');
                boolean audio = file.name.matches("(?i).*\\.(mp3|amr|aac|m4a|wav)");
                json.append("{\"FileID\":").append(file.fileId)
                        .append(",\"FileNameNew\":").append(Backend.quote(FileEndpoints.reverse(file.address())))
                        .append(",\"PicNew\":").append(Backend.quote(FileEndpoints.reverse(file.address())))
                        .append(",\"LocalName\":").append(Backend.quote(file.name))
                        .append(",\"FileSize\":").append((file.data.length + 1023) / 1024)
                        .append(",\"FileSec\":\"\",\"Type\":").append(audio ? 1 : 0).append('}');
            }
            return Backend.reply(1, "", json.append(']'));
        };
        backend.on("AXMGetPicList.ashx", list);
        backend.on("AXMGetVideoList.ashx", list);
        backend.on("XMMoveFile.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            FileEndpoints.Folder from = folder(p, get(p, "idfrom"));
            FileEndpoints.Folder to = folder(p, get(p, "idto"));
            if (from == null || to == null) return Backend.reply(0, "No such folder", null);
            for (FileEndpoints.StoredFile file : files(from, get(p, "id"))) {
                file.folderId = to.folderId;
                from.count--;
                to.count++;
            }
            return Backend.reply(1, "", null);
        });
        backend.on("XMDelFile.ashx", (p, ex) -> {
            Servers.check(p, get(p, "timestamp"), get(p, "userid"));
            FileEndpoints.Folder folder = folder(p, get(p, "folderid"));
            if (folder == null) return Backend.reply(0, "No such folder", null);
            Accounts.Account account = accounts.byId(get(p, "userid"));
            for (FileEndpoints.StoredFile file : files(folder, get(p, "id"))) {
                synchronized (FileEndpoints.folders) {
                    FileEndpoints.files.remove(file);
                }
                folder.count--;
                account.available += file.kb();
            }
            return Backend.reply(1, "", "{" + account.availableJson() + "}");
        });
    }

    /** The account's folder with this id (the file lists send no type), or null. */
    private static FileEndpoints.Folder folder(Map<String, String> p, String id) {
        for (int type = 0; type < 2; type++) {
            for (FileEndpoints.Folder folder : FileEndpoints.folders(get(p, "userid"), type)) {
                if (String.valueOf(folder.folderId).equals(id)) return folder;
            }
        }
        return null;
    }

    /** The files of this folder among the comma-separated ids. */
    private static List<FileEndpoints.StoredFile> files(FileEndpoints.Folder folder, String ids) {
        List<String> wanted = Arrays.asList(ids.split(","));
        List<FileEndpoints.StoredFile> found = new ArrayList<>();
        synchronized (FileEndpoints.folders) {
            for (FileEndpoints.StoredFile file : FileEndpoints.files) {
                if (file.folderId == folder.folderId && wanted.contains(String.valueOf(file.fileId))) found.add(file);
            }
        }
        return found;
    }
}
