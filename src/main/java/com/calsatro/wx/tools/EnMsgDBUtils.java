/*
 * Finds WeChat EnMicroMsg.db files below a backup root and turns their tables into the app's user,
 * contact and message entities, hiding the text of deleted messages unless vip is set. Each public
 * method opens its own read-only database through open, returns an empty result when that fails or
 * when a query throws, and closes the database in a finally block. readContacts builds the contact
 * map that queryContacts, loadContactsByUsername and loadChatRoomContacts start from, adding
 * conversation partners that rcontact lacks and marking them as deleted friends. Avatar paths come
 * from avatarPath, keyed by the md5 of each username.
 */
package com.calsatro.wx.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.util.SignUtils;
import com.calsatro.wx.entity.ContactEntity;
import com.calsatro.wx.entity.MessageEntity;
import com.calsatro.wx.entity.UserEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads WeChat's message database (EnMicroMsg.db) of the accounts in a backup folder. The file
 * must be readable as plain SQLite; no decryption is done. A database that cannot be opened or
 * read gives an empty result.
 *
 * Tables read:
 * userinfo(id, value): id 2 = own username, id 4 = own nickname;
 * rcontact(username, alias, conRemark, nickname, type, verifyFlag): type bit 1 = a contact;
 * chatroom(chatroomname, memberlist "a;b;c");
 * message(msgId, msgSvrId, type, isSend, createTime ms, talker, content, imgPath): in a group the
 * content of a received message starts with "sender:\n"; msgSvrId 0 marks a deleted message.
 * Avatars are read from avatar/aa/bb/user_md5.png beside the database, md5 = md5(username).
 */
public class EnMsgDBUtils {

    /**
     * findDatabases matches this exact, case-sensitive file name and ignores every other file.
     */
    private static final String DB_NAME = "EnMicroMsg.db";
    // how many folder levels loadUsers looks below the root
    private static final int MAX_DEPTH = 10;
    // what a deleted message shows without message VIP
    private static final String HIDDEN_CONTENT = "[已删除消息，开通会员后查看]";

    // ContactEntity.type
    private static final int TYPE_OFFICIAL = 0;
    private static final int TYPE_FRIEND = 1;
    private static final int TYPE_CHATROOM = 2;
    private static final int TYPE_OTHER = 3;

    // keeps the backup's file: the default handler deletes a database it finds corrupt
    private static final DatabaseErrorHandler KEEP_FILE = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase db) {
        }
    };

    /**
     * One entry per EnMicroMsg.db under rootDir whose own account can be read.
     */
    public static List<UserEntity> loadUsers(Context context, String rootDir) {
        List<UserEntity> users = new ArrayList<>();
        List<File> dbFiles = new ArrayList<>();
        // rootDir itself is depth 0; the found files come back in sorted path order, which becomes
        // the order of the returned users.
        findDatabases(new File(rootDir), 0, dbFiles);
        for (File dbFile : dbFiles) {
            SQLiteDatabase db = open(dbFile.getPath());
            if (db == null) {
                continue;
            }
            // The continue inside this try still runs finally, so a database without an own
            // username is closed too.
            try {
                String uid = readUserInfo(db, 2);
                if (uid == null || uid.isEmpty()) {
                    continue;
                }
                // When userinfo id 4 is missing or empty, the username doubles as the nickname.
                String nickName = firstNonEmpty(readUserInfo(db, 4), uid);
                // The avatar path is null when the backup has no head image for this account.
                users.add(new UserEntity(uid, nickName, avatarPath(dbFile.getParentFile(), uid), rootDir, dbFile.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return users;
    }

    /**
     * The conversations: one entry per contact or group with messages, newest first, with its
     * last message, the number of deleted messages and deleteFlag 1 when it holds something
     * deleted (deleted messages or a deleted friend); then the friends without messages.
     */
    public static List<ContactEntity> queryContacts(Context context, String uid, String backupFolder, String dbPath, boolean vip) {
        List<ContactEntity> list = new ArrayList<>();
        SQLiteDatabase db = open(dbPath);
        if (db == null) {
            return list;
        }
        try {
            // readContacts adds every talker of the message table to this map, so the lookup below
            // finds an entry for each grouped talker.
            Map<String, ContactEntity> contacts = readContacts(db, uid, new File(dbPath).getParentFile());
            // Counts, per talker, the rows whose msgSvrId is NULL or 0; a talker with 3 such rows
            // gets msgDeletes 3 and deleteFlag 1.
            Cursor c = db.rawQuery("SELECT talker, sum(CASE WHEN msgSvrId IS NULL OR msgSvrId = 0 THEN 1 ELSE 0 END) FROM message WHERE talker IS NOT NULL GROUP BY talker", null);
            try {
                while (c.moveToNext()) {
                    ContactEntity contact = contacts.get(c.getString(0));
                    contact.msgDeletes = c.getInt(1);
                    if (contact.msgDeletes > 0) {
                        contact.deleteFlag = 1;
                    }
                    // Fills msgTime, msgType and msgContent, which the sort below and the chat
                    // list use.
                    readLastMessage(db, contact, vip);
                    list.add(contact);
                }
            } finally {
                c.close();
            }
            // friends never written to are still friends (the contacts tab lists them)
            Set<ContactEntity> talkers = new HashSet<>(list);
            for (ContactEntity contact : contacts.values()) {
                if (contact.type == TYPE_FRIEND && !talkers.contains(contact)) {
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops any partial result, so a failure gives an empty list rather than a half-filled
            // one.
            list.clear();
        } finally {
            db.close();
        }
        // stable: friends without messages keep rcontact's order at the end
        Collections.sort(list, new Comparator<ContactEntity>() {
            @Override
            public int compare(ContactEntity a, ContactEntity b) {
                // b before a gives descending times: a contact with time 200 comes before one with
                // time 100.
                return Long.compare(b.msgTime, a.msgTime);
            }
        });
        return list;
    }

    /**
     * Every contact of the account: type 1 friend (deleteFlag 1 when deleted), 2 group,
     * 0 official account, 3 anyone else (the account itself, group members who are no friends).
     */
    public static List<ContactEntity> loadContacts(Context context, String uid, String backupFolder, String dbPath, boolean vip) {
        // The map is a LinkedHashMap, so the list keeps its order: rcontact rows, then added
        // talkers, then the account itself.
        return new ArrayList<>(loadContactsByUsername(context, uid, backupFolder, dbPath, vip).values());
    }

    /**
     * The members of one group, as contacts.
     */
    public static List<ContactEntity> loadChatRoomContacts(Context context, String chatroomName, String backupFolder, String dbPath, boolean vip) {
        List<ContactEntity> list = new ArrayList<>();
        SQLiteDatabase db = open(dbPath);
        if (db == null) {
            return list;
        }
        try {
            File accountDir = new File(dbPath).getParentFile();
            // uid is null here, so readContacts adds no self entry and treats no username as the
            // account.
            Map<String, ContactEntity> contacts = readContacts(db, null, accountDir);
            String members = null;
            Cursor c = db.rawQuery("SELECT memberlist FROM chatroom WHERE chatroomname = ?", new String[]{chatroomName});
            try {
                if (c.moveToFirst()) {
                    members = c.getString(0);
                }
            } finally {
                c.close();
            }
            if (members != null) {
                // Empty pieces, as from a trailing ';' or from 'a;;b', are skipped.
                for (String member : members.split(";")) {
                    if (member.isEmpty()) {
                        continue;
                    }
                    ContactEntity contact = contacts.get(member);
                    if (contact == null) {
                        // A member missing from rcontact still gets a row, typed from its username
                        // alone with type and verifyFlag 0.
                        contact = newContact(member, null, null, null, accountDir);
                        contact.type = category(member, null, 0, 0);
                    }
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * All contacts keyed by username, the account itself (uid) included.
     */
    public static Map<String, ContactEntity> loadContactsByUsername(Context context, String uid, String backupFolder, String dbPath, boolean vip) {
        SQLiteDatabase db = open(dbPath);
        if (db == null) {
            return new LinkedHashMap<>();
        }
        try {
            // The account's own folder holds the avatar tree that avatarPath searches.
            return readContacts(db, uid, new File(dbPath).getParentFile());
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedHashMap<>();
        } finally {
            db.close();
        }
    }

    /**
     * The messages of one conversation, oldest first. Without vip a deleted message's text is
     * hidden.
     */
    public static List<MessageEntity> loadMessages(Context context, String uid, String username, String backupFolder, String dbPath, boolean vip) {
        List<MessageEntity> list = new ArrayList<>();
        SQLiteDatabase db = open(dbPath);
        if (db == null) {
            return list;
        }
        try {
            File accountDir = new File(dbPath).getParentFile();
            // Caches avatar paths per username for this call, so a group sender's file lookup runs
            // once however many messages that sender has.
            Map<String, String> avatars = new HashMap<>();
            String talkerAvatar = cachedAvatar(avatars, accountDir, username);
            String myAvatar = cachedAvatar(avatars, accountDir, uid);
            boolean chatroom = username.endsWith("@chatroom");
            // Ties on createTime are broken by msgId, so equal-time messages keep one order
            // between calls.
            Cursor c = db.rawQuery("SELECT msgSvrId, type, isSend, createTime, content, imgPath FROM message WHERE talker = ? ORDER BY createTime, msgId", new String[]{username});
            try {
                while (c.moveToNext()) {
                    MessageEntity msg = new MessageEntity();
                    long svrId = c.getLong(0);
                    msg.uid = uid;
                    // The raw long stays in svrId for the deleted check below; only the entity
                    // field is narrowed.
                    msg.msgSvrId = svrIdFlag(svrId);
                    msg.type = c.getInt(1);
                    msg.isSend = c.getInt(2);
                    msg.createTime = c.getLong(3);
                    // A NULL content is read as "" so groupSender and substring never get null.
                    String content = c.isNull(4) ? "" : c.getString(4);
                    msg.imgPath = c.isNull(5) ? "" : c.getString(5);
                    msg.talkerName = username;
                    msg.talkerReserved2 = talkerAvatar;
                    msg.myReversed2 = myAvatar;
                    // Only received group messages carry the 'sender:\n' prefix; sent ones are
                    // kept as they are.
                    if (chatroom && msg.isSend == 0) {
                        String sender = groupSender(content);
                        if (sender != null) {
                            // Skips the sender and the two characters ':\n': 'abc:\nhi' gives
                            // 'hi'.
                            content = content.substring(sender.length() + 2);
                            msg.chatRoomTalkerName = sender;
                            msg.chatRoomTalkerReserved2 = cachedAvatar(avatars, accountDir, sender);
                        }
                    }
                    // The prefix is stripped first, so a hidden group message still carries its
                    // sender and sender avatar.
                    msg.content = (svrId == 0 && !vip) ? HIDDEN_CONTENT : content;
                    list.add(msg);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Opens read-only; null when the file is no readable SQLite database (e.g. still encrypted).
     */
    private static SQLiteDatabase open(String dbPath) {
        SQLiteDatabase db = null;
        try {
            // KEEP_FILE replaces the default corruption handler, so a damaged backup file is left
            // on disk.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS, KEEP_FILE);
            // an encrypted file opens, its first read fails
            DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master", null);
            return db;
        } catch (Exception e) {
            e.printStackTrace();
            // db is null when openDatabase itself threw; otherwise the opened handle is closed
            // before null is returned.
            if (db != null) {
                db.close();
            }
            return null;
        }
    }

    private static void findDatabases(File dir, int depth, List<File> out) {
        // listFiles gives null for an unreadable folder or a non-folder, which ends this branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Folders are entered while depth is below MAX_DEPTH, so files down to MAX_DEPTH
                // levels below the root are seen and deeper ones are not.
                if (depth < MAX_DEPTH) {
                    findDatabases(file, depth + 1, out);
                }
            } else if (file.getName().equals(DB_NAME)) {
                out.add(file);
            }
        }
    }

    private static String readUserInfo(SQLiteDatabase db, int id) {
        Cursor c = db.rawQuery("SELECT value FROM userinfo WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            // Null when userinfo has no row with this id; the value itself may also be null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * rcontact's rows, then the conversation partners it lacks (a one-to-one partner who is no
     * contact is a deleted friend), then the account itself when uid is given.
     */
    private static Map<String, ContactEntity> readContacts(SQLiteDatabase db, String uid, File accountDir) {
        Map<String, ContactEntity> contacts = new LinkedHashMap<>();
        // First pass: every rcontact row with a non-empty username, in table order.
        Cursor c = db.rawQuery("SELECT username, alias, conRemark, nickname, type, verifyFlag FROM rcontact", null);
        try {
            while (c.moveToNext()) {
                String username = c.getString(0);
                if (username == null || username.isEmpty()) {
                    continue;
                }
                ContactEntity contact = newContact(username, c.getString(1), c.getString(2), c.getString(3), accountDir);
                contact.type = category(username, uid, c.getInt(4), c.getInt(5));
                contacts.put(username, contact);
            }
        } finally {
            c.close();
        }
        // Second pass: message partners, so a conversation whose partner rcontact no longer lists
        // still gets an entry.
        c = db.rawQuery("SELECT DISTINCT talker FROM message WHERE talker IS NOT NULL", null);
        try {
            while (c.moveToNext()) {
                String talker = c.getString(0);
                ContactEntity contact = contacts.get(talker);
                if (contact == null) {
                    contact = newContact(talker, null, null, null, accountDir);
                    contact.type = category(talker, uid, 0, 0);
                    contacts.put(talker, contact);
                }
                // Any talker typed as other that is not the account becomes a deleted friend,
                // whether it came from rcontact without the friend bit or was just added; groups
                // and official accounts keep their type.
                if (contact.type == TYPE_OTHER && !talker.equals(uid)) {
                    contact.type = TYPE_FRIEND;
                    contact.deleteFlag = 1;
                }
            }
        } finally {
            c.close();
        }
        // The account is added only when rcontact lacks it, with its nickname from userinfo id 4.
        if (uid != null && !contacts.containsKey(uid)) {
            ContactEntity self = newContact(uid, null, null, readUserInfo(db, 4), accountDir);
            self.type = TYPE_OTHER;
            contacts.put(uid, self);
        }
        return contacts;
    }

    private static ContactEntity newContact(String username, String alias, String conRemark, String nickname, File accountDir) {
        ContactEntity contact = new ContactEntity();
        contact.username = username;
        contact.uid = username;
        contact.alias = alias == null ? "" : alias;
        contact.nickname = nickname;
        // The display name falls back from remark to nickname to username, so a contact with only
        // a username shows that username.
        contact.conRemark = firstNonEmpty(conRemark, firstNonEmpty(nickname, username));
        contact.reserved2 = avatarPath(accountDir, username);
        return contact;
    }

    private static int category(String username, String self, int type, int verifyFlag) {
        // The checks run in this order: a group name wins over every flag, and an official mark
        // wins over the friend bit, so 'gh_x' with type 1 is official.
        if (username.endsWith("@chatroom")) {
            return TYPE_CHATROOM;
        }
        if (username.startsWith("gh_") || verifyFlag != 0) {
            return TYPE_OFFICIAL;
        }
        // With self null, no username is excluded as the account.
        if ((type & 1) != 0 && !username.equals(self)) {
            return TYPE_FRIEND;
        }
        return TYPE_OTHER;
    }

    private static void readLastMessage(SQLiteDatabase db, ContactEntity contact, boolean vip) {
        // Sorting newest first with msgId breaking ties picks the same row that ends loadMessages'
        // list.
        Cursor c = db.rawQuery("SELECT msgSvrId, type, isSend, createTime, content FROM message WHERE talker = ? ORDER BY createTime DESC, msgId DESC LIMIT 1", new String[]{contact.username});
        try {
            if (!c.moveToFirst()) {
                return;
            }
            contact.msgType = c.getInt(1);
            contact.msgTime = c.getLong(3);
            String content = c.isNull(4) ? "" : c.getString(4);
            String sender = groupSender(content);
            // Only a received group message has its sender prefix removed; in a one-to-one chat
            // the text is kept whole.
            if (contact.type == TYPE_CHATROOM && c.getInt(2) == 0 && sender != null) {
                content = content.substring(sender.length() + 2);
            }
            // The hidden text wins over a media label, so a deleted image shows HIDDEN_CONTENT
            // when vip is false.
            if (c.getLong(0) == 0 && !vip) {
                content = HIDDEN_CONTENT;
            } else if (mediaLabel(contact.msgType) != null) {
                content = mediaLabel(contact.msgType);
            }
            contact.msgContent = content;
        } finally {
            c.close();
        }
    }

    /**
     * The chat list's text for the message types the chat screen shows as media rows.
     */
    private static String mediaLabel(int type) {
        // Types not listed return null and keep their own text in the chat list.
        switch (type) {
            case 3:
                return "[图片]";
            case 34:
                return "[语音]";
            case 43:
                return "[视频]";
            case 419430449:
            case 436207665:
                return "[文件]";
            default:
                return null;
        }
    }

    /**
     * The sender of a received group message ("sender:\ntext"), or null.
     */
    private static String groupSender(String content) {
        // end > 0 needs at least one character before ':\n', so text that starts with ':\n' or has
        // none gives null; 'abc:\nhi' gives 'abc'.
        int end = content.indexOf(":\n");
        return end > 0 ? content.substring(0, end) : null;
    }

    /**
     * MessageEntity.msgSvrId is an int; WeChat's id is a long. Keeps whether it is 0.
     */
    private static int svrIdFlag(long svrId) {
        // Narrowing keeps the low 32 bits: 4294967296 becomes 0, so 1 is returned instead and only
        // a real 0 stays 0.
        int id = (int) svrId;
        return (id == 0 && svrId != 0) ? 1 : id;
    }

    private static String cachedAvatar(Map<String, String> avatars, File accountDir, String username) {
        // containsKey rather than a null test, so a username whose avatar is missing is also
        // looked up only once.
        if (!avatars.containsKey(username)) {
            avatars.put(username, avatarPath(accountDir, username));
        }
        String path = avatars.get(username);
        // Callers get "" rather than null for a missing avatar.
        return path == null ? "" : path;
    }

    /**
     * The account's local head image of a username, null when the backup has none.
     */
    private static String avatarPath(File accountDir, String username) {
        String m = SignUtils.md5Hex(username);
        // The two folder levels are the first and the next two hex digits: a hash 0a1b... gives
        // avatar/0a/1b/user_0a1b....png.
        File file = new File(accountDir, "avatar/" + m.substring(0, 2) + "/" + m.substring(2, 4) + "/user_" + m + ".png");
        return file.exists() ? file.getPath() : null;
    }

    private static String firstNonEmpty(String value, String fallback) {
        // An empty string counts as missing, the same as null.
        return (value == null || value.isEmpty()) ? fallback : value;
    }
}
