/*
 * Creates and upgrades a local SQLite database of chat messages, contacts, home-screen notices and
 * conversation threads, and offers upsert and query helpers over it. onCreate builds four tables
 * plus a trigger that keeps one threads row per conversation partner as messages are inserted.
 * onUpgrade adds the columns each older version lacks and then reruns onCreate, whose IF NOT
 * EXISTS statements fill in whatever is still missing. The two upsert methods look rows up first
 * and then insert or update. Query methods return raw cursors that the caller must close, or null
 * when the query throws; most session queries join bjxh_contact with the messages of one
 * bjxh_state value and attach per-im_id unread counts.
 */
package com.zenvator.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenvator.image.Logger;

/**
 * SQLiteOpenHelper implementation that initializes the database schema and handles
 * version upgrades for the local IM database.
 */
public class ImDatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name passed to SQLiteOpenHelper; changing it makes the helper open a separate, empty
     * database.
     */
    private static final String DATABASE_NAME = "im.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version, so every new
     * column needs both an ALTER step in onUpgrade and a place in the onCreate schema.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Package-private, so only code in this package can build the helper; nothing is opened until
     * the first getWritableDatabase call.
     */
    ImDatabaseHelper(Context context) {
        // The null factory gives the platform's default cursors for every rawQuery below.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Messages table. Rows whose sender is 'SELF' take receiver as the conversation partner,
        // both in the trigger and in the conversation queries; read is compared with 0 and 1, and
        // bjxh_state picks which session list a message belongs to.
        String createSql = "CREATE TABLE IF NOT EXISTS messages ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sender TEXT,receiver TEXT,"
                + "opath TEXT,tpath TEXT,"
                + "globalMsgId TEXT,"
                + "contact TEXT,im_id TEXT,"
                + "customer_id TEXT,body TEXT,"
                + "mime_type TEXT,type INTEGER,"
                + "date INTEGER,status INTEGER,"
                + "read BOOLEAN,full_sender TEXT,"
                + "voice_status INTEGER,voice_play_status"
                + " INTEGER default 0,icon BLOB,"
                + "bjxh_state INTEGER default 0,call_code INTEGER,"
                + "call_time INTEGER" + ");";
        db.execSQL(createSql);

        // Contacts table. The is* flag columns are declared BLOB but the session queries compare
        // them with 1; apply_state and apply_type default to -1, which the friend-apply queries
        // treat as their own case.
        createSql = "CREATE TABLE IF NOT EXISTS bjxh_contact ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "phone TEXT,type INTEGER NOT NULL DEFAULT 0,"
                + "name TEXT,rel INTEGER NOT NULL DEFAULT 0,"
                + "img TEXT,remark TEXT,"
                + "address TEXT,"
                + "status TEXT,"
                + "isReferral BLOB,isConsultation BLOB,"
                + "isConsult BLOB,isJJJZ BLOB,"
                + "isDYFZ BLOB,"
                + "status_referral TEXT,"
                + "status_consultation TEXT,"
                + "status_consult TEXT,"
                + "status_jjjz TEXT,"
                + "status_dyfz TEXT,customer_id TEXT,"
                + "im_id TEXT,channel_from TEXT,"
                + "apply_time TEXT,apply_message TEXT,"
                + "apply_state INTEGER NOT NULL DEFAULT -1,"
                + "apply_type INTEGER NOT NULL DEFAULT -1"
                + ");";
        db.execSQL(createSql);

        // The same statement is repeated in onUpgrade for databases below version 4, so both
        // copies must stay identical or upgraded and fresh installs will differ.
        createSql = "CREATE TABLE IF NOT EXISTS home_message ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date INTEGER,"
                + "msg_id TEXT,"
                + "msg_desc TEXT,"
                + "msg_biz_type TEXT,msg_title TEXT,"
                + "is_show_home BLOB,"
                + "readcount INTEGER NOT NULL DEFAULT 0,"
                + "im_id TEXT,customer_id TEXT,"
                + "img TEXT,sender TEXT,"
                + "mime_type TEXT"
                + ");";
        db.execSQL(createSql);

        // One row per conversation partner, filled by the trigger below and joined by
        // queryConversations on message_ordering.
        createSql = "CREATE TABLE IF NOT EXISTS threads ("
                + "msg_thread TEXT NOT NULL);";
        db.execSQL(createSql);

        // Adds a threads row for the conversation partner of each new message, unless it already exists
        createSql = "create trigger if not exists insert_threads_on_insert_messages after insert on messages when " +
                "(case when new.sender='SELF' then new.receiver else new.sender end) not in" +
                "(select msg_thread from threads where msg_thread=(case when new.sender='SELF' then new.receiver else new.sender end)) " +
                "begin insert into threads values(case when new.sender='SELF' then new.receiver else new.sender end); end;";
        // Example: inserting a message with sender 'SELF' and receiver 'u1' adds thread 'u1'; a
        // later message whose sender is 'u1' computes the same value, finds it in threads and adds
        // nothing, so each partner appears once.
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before any schema change, so the log shows the version jump even when a later ALTER
        // throws.
        Logger.logWarn("IMDBHelper",
                "zw Upgrading database from version " + oldVersion + " to " + newVersion);

        // The version checks are cumulative rather than exclusive: an upgrade from version 4 runs
        // only the below-5 and below-6 steps, adding channel_from, call_time and call_code.
        if (oldVersion < 1) {
            db.execSQL("ALTER TABLE bjxh_contact ADD apply_time TEXT");
            db.execSQL("ALTER TABLE bjxh_contact ADD apply_message TEXT");
        }

        // Uses IF NOT EXISTS so the table is created only when it is absent.
        if (oldVersion < 4) {
            String createSql = "CREATE TABLE IF NOT EXISTS home_message ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "date INTEGER,"
                    + "msg_id TEXT,"
                    + "msg_desc TEXT,"
                    + "msg_biz_type TEXT,msg_title TEXT,"
                    + "is_show_home BLOB,"
                    + "readcount INTEGER NOT NULL DEFAULT 0,"
                    + "im_id TEXT,customer_id TEXT,"
                    + "img TEXT,sender TEXT,"
                    + "mime_type TEXT"
                    + ");";
            db.execSQL(createSql);
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE bjxh_contact ADD channel_from TEXT");
        }
        // Version 6 added the call columns that the session queries select as b.call_code and
        // b.call_time.
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE messages ADD call_time INTEGER");
            db.execSQL("ALTER TABLE messages ADD call_code INTEGER");
        }

        // Rerunning onCreate recreates any missing table or trigger; existing tables are left
        // untouched because every statement uses IF NOT EXISTS, so new columns still have to be
        // added by the ALTER steps above.
        onCreate(db);
    }

    public void upsertHomeMessage(ContentValues values) {
        // The casts require msg_biz_type and im_id to be stored as String or absent; without a
        // business type nothing is written at all.
        String msgBizType = (String) values.get("msg_biz_type");
        if (TextUtils.isEmpty(msgBizType)) {
            return;
        }

        String imId = (String) values.get("im_id");
        // rawQuery does not accept null selection arguments, so an absent im_id becomes "", which
        // matches only rows whose im_id is the empty string and never NULL ones.
        if (TextUtils.isEmpty(imId)) {
            imId = "";
        }

        SQLiteDatabase database = getWritableDatabase();
        Cursor query = null;
        try {
            // Matches a row with the same business type or the same im_id. Example: values with
            // type "A" and im_id "u1" match a row of type "A" even when its im_id differs.
            query = database.rawQuery("select * from home_message"
                    + " where msg_biz_type=?"
                    + " OR im_id=?", new String[]{msgBizType, imId});
        } catch (Exception e) {
            Logger.logException(e);
        }

        // A failed lookup leaves query null and falls through to an insert, so a query error can
        // produce a duplicate row.
        if (query == null || query.getCount() == 0) {
            database.insert("home_message", null, values);
        } else {
            // Only the first matching row is updated, found by its _id; further rows that share
            // the business type or im_id stay as they were.
            query.moveToFirst();
            database.update("home_message", values, "_id=?",
                    new String[]{query.getString(query.getColumnIndex("_id"))});
        }

        if (query != null) {
            query.close();
        }
    }

    public Cursor getHomeMessages() {
        // Opens the database in write mode even for reads, which also creates or upgrades it on
        // first use.
        SQLiteDatabase database = getWritableDatabase();
        Cursor query = null;
        try {
            // Returns notices flagged for the home screen plus every row with a date, newest
            // first; rows with a NULL date sort last in descending order.
            query = database.rawQuery("select * from home_message"
                    + " where is_show_home = 1" + " or " +
                    "date is not NULL "
                    + "order by date desc", null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return query;
    }

    /**
     * @param limit    limit for the query, ignored when not positive
     * @param bjxhType the contact type to join on, or a negative value to query all threads
     * @return the conversation cursor, or null if the query failed
     */
    public Cursor queryConversations(int limit, int bjxhType) {
        // Both branches build, per im_id, the latest message (m joined with n on equal max date)
        // together with counts; if two messages share the newest date, the join yields a row for
        // each.
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A non-negative type starts from contacts of that type; the where clause on threads
            // then keeps only contacts whose message row matched, so contacts without messages are
            // dropped.
            if (bjxhType >= 0) {
                StringBuilder sb = new StringBuilder();
                // Inside m, min(read) is 0 when any message is unread and unreadcounter counts
                // rows whose read is not 1. Example: three messages with read 1, 0, 0 give counter
                // 3 and unreadcounter 2. The type is appended as an int, so no escaping is needed.
                sb.append("select c.name,c.im_id,c.phone,c.type,c.rel,c.img ,b.*,a.*from bjxh_contact c left join ("
                        + "select m.*,n.body,n.mime_type,n.im_id from("
                        + "select rowid as _id,sender,full_sender,receiver,voice_status,icon, "
                        + "case when sender='SELF' then receiver else sender end as message_ordering,"
                        + "max(date) as date,min(read) as read,count(date) as counter, "
                        + "sum(case read when 1 then 0 else 1 end) as unreadcounter,im_id from messages group by im_id) m, "
                        + "(select im_id, body, mime_type,date,case when sender='SELF' then receiver else sender end as message_ordering from messages) n "
                        + "where m.date=n.date and m.im_id=n.im_id) b on c.im_id = b.im_id and c.type=  ")
                        .append(bjxhType)
                        .append(" left join threads a where a.msg_thread = b.message_ordering"
                                + " and b.full_sender not in (select acc_id from accounts) order by date desc ")
                        .append(limit > 0 ? " limit " + limit : "");
                cursor = db.rawQuery(sb.toString(), null);
            } else {
                StringBuilder sb = new StringBuilder();
                // Starts from threads and keeps only threads whose latest message has a
                // full_sender that is not NULL and not among the acc_id values of accounts, since
                // NOT IN against NULL is never true.
                sb.append("select b.*, a.* from threads a left outer join ("
                        + "select m.*, n.body, n.mime_type, n.im_id from ("
                        + "select rowid as _id, sender, full_sender, receiver, voice_status, icon, "
                        + "case when sender='SELF' then receiver else sender end as message_ordering, "
                        + "max(date) as date,min(read) as read, count(date) as counter, "
                        + "sum(case read when 1 then 0 else 1 end) as unreadcounter, im_id from messages group by im_id) m, "
                        + "(select im_id, body, mime_type, date, case when sender='SELF' then receiver else sender end as message_ordering from messages) n "
                        + "where m.date = n.date and m.im_id = n.im_id) b on a.msg_thread = b.message_ordering "
                        + "where b.full_sender not in (select acc_id from accounts) order by date desc ")
                        .append(limit > 0 ? " limit " + limit : "");
                cursor = db.rawQuery(sb.toString(), null);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return cursor;
    }

    /**
     * Passing -1 as the limit means no LIMIT clause is appended.
     */
    public Cursor queryConversationsOfType(int type) {
        return queryConversations(-1, type);
    }

    /**
     * Both arguments negative select the threads-based branch with no limit.
     */
    public Cursor queryAllConversations() {
        return queryConversations(-1, -1);
    }

    public Cursor queryMessageImIdsNotInContacts() {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // The subquery skips NULL im_ids because a single NULL in a NOT IN list would make
            // every comparison unknown and return no rows. Grouping by full_sender gives one row
            // per sender, and messages whose own im_id is NULL never appear.
            cursor = db.rawQuery("select im_id from messages"
                    + " where im_id not in (select "
                    + "im_id from bjxh_contact where im_id is not null ) group by "
                    + "full_sender", null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return cursor;
    }

    public Cursor countMessagesForContact(String imId, String type) {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The type argument is bound to the bjxh_state column, not to the type column;
            // messages of type 1, 2, 5 or 6 for the im_id are counted. The cursor has a single row
            // with the count in column 0.
            cursor = db
                    .rawQuery("select count(*) from messages where "
                            + "bjxh_state=?"
                            + " AND ((" +
                            "im_id=? AND "
                            + "type=1"
                            + ") OR (im_id=? AND type"
                            + " IN (6, 5, 2))"
                            + ") ORDER BY "
                            + "date asc", new String[]{type, imId, imId});
        } catch (Exception e) {
            Logger.logException(e);
        }
        return cursor;
    }

    public void upsertContact(ContentValues values) {
        String phone = (String) values.get("phone");
        // Absent phone and im_id become "" because selection arguments cannot be null; the <>''
        // guards then stop empty values from matching other rows with empty fields.
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }

        String imId = (String) values.get("im_id");
        if (TextUtils.isEmpty(imId)) {
            imId = "";
        }

        SQLiteDatabase database = getWritableDatabase();
        Cursor query = null;
        try {
            // Example: phone "" and im_id "u1" match only rows whose im_id is 'u1'; with both
            // empty the query finds nothing and a new row is inserted.
            query = database.rawQuery("select * from bjxh_contact"
                            + " where (phone=? AND phone<>'')"
                            + " OR (im_id=? AND im_id<>'')",
                    new String[]{phone, imId});
        } catch (Exception e) {
            Logger.logException(e);
        }

        // A match on a non-empty phone or im_id leads to an update; the update is applied to every
        // row with the same non-empty phone or im_id.
        if (query == null || query.getCount() == 0) {
            database.insert("bjxh_contact", null, values);
        } else {
            // Unlike upsertHomeMessage, this update uses the lookup condition itself, so every
            // matching row receives the same values.
            database.update("bjxh_contact", values,
                    "(phone=? AND phone<>'') OR (im_id=? AND im_id<>'')", new String[]{phone, imId});
        }

        if (query != null) {
            query.close();
        }
    }

    public Cursor queryJjjzSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // SQLite fills the bare b columns from the row that holds max(b.date), so lastMessage
            // and sender come from each contact's newest state-6 message. Contacts without such
            // messages still appear with NULL message fields, and readcount is NULL when nothing
            // is unread.
            query = db.rawQuery(
                    "select x.*,y.readcount from (select a.* , b.body lastMessage ,max(b.date) date, b.sender sender, b.receiver receiver , b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (a.im_id=b.im_id and b.bjxh_state = 6) where a.isJJJZ = 1 and a.type = 0 group by a.im_id order by date desc) as x left join (select count(*) as readcount,im_id from "
                            + "messages where read = 0 and bjxh_state = 6 group by messages.im_id) as y on x.im_id = y.im_id",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    /**
     * Same shape as queryJjjzSessions, but for contacts flagged isDYFZ and messages with
     * bjxh_state 5.
     */
    public Cursor queryDyfzSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            query = db.rawQuery(
                    "select x.*,y.readcount from (select a.* , b.body lastMessage ,max(b.date) date, b.sender sender, b.receiver receiver , b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (a.im_id=b.im_id and b.bjxh_state = 5) where a.isDYFZ = 1 and a.type = 0 group by a.im_id order by date desc) as x left join (select count(*) as readcount,im_id from "
                            + "messages where read = 0 and bjxh_state = 5 group by messages.im_id) as y on x.im_id = y.im_id",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    /**
     * Pending applies are friend contacts (type 1) whose apply_type is exactly 0; unlike the
     * history query, no order is imposed.
     */
    public Cursor queryPendingFriendApplies() {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            cursor = db.rawQuery("select _id, "
                    + "phone, type, "
                    + "name, img, "
                    + "customer_id, im_id, "
                    + "apply_time, apply_message, "
                    + "apply_state, apply_type"
                    + " from bjxh_contact where type = 1 and "
                    + "apply_type=0", null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return cursor;
    }

    public Cursor searchPendingFriendApplies(String name) {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // A non-empty name is wrapped as %name%, so any substring matches and % or _ typed by
            // the user act as wildcards; an empty name binds "", which matches only contacts whose
            // name is empty.
            cursor = db.rawQuery("select _id, "
                    + "phone, type, "
                    + "name, img, "
                    + "customer_id, im_id, "
                    + "apply_time, apply_message, "
                    + "apply_state, apply_type"
                    + " from bjxh_contact where type = 1 and "
                    + "apply_type=0 and "
                    + "name like ?",
                    new String[]{TextUtils.isEmpty(name) ? "" : "%" + name + "%"});
        } catch (Exception e) {
            Logger.logException(e);
        }

        return cursor;
    }

    public Cursor queryFriendApplyHistory() {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // History keeps three state/type pairs: apply_type above 0 with state 0, any
            // non-negative type with state 1, and type -1 with state 2. apply_time is TEXT, so the
            // descending order is textual.
            cursor = db.rawQuery("select _id, "
                    + "phone, type, "
                    + "name, img, "
                    + "customer_id, im_id, "
                    + "apply_time, apply_message, "
                    + "apply_state, apply_type"
                    + " from bjxh_contact "
                    + " where type = 1 and "
                    + "((apply_type >0 and "
                    + "apply_state =0) " + "or "
                    + "(apply_type >=0 and "
                    + "apply_state =1) " + "or "
                    + "(apply_type =-1 and "
                    + "apply_state =2)) order by "
                    + "apply_time desc ", null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return cursor;
    }

    public Cursor queryFriendSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Starts from messages and filters on a.type, so only state-4 messages that match a
            // friend contact survive; friends without such messages are left out, unlike
            // queryFriendSessionList.
            query = db.rawQuery(
                    "select x.*,y.readcount from (select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from messages b left join bjxh_contact a on (a.im_id = b.im_id and b.bjxh_state = 4) where a.type = 1 and a.apply_type >= 0  group by a.im_id order by date desc) as x left join (select count(*) as readcount,im_id from "
                            + "messages where read = 0 and bjxh_state = 4 group by messages.im_id) as y on x.im_id = y.im_id ",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return query;
    }

    /**
     * Starts from contacts, so every friend contact with apply_type of 0 or more appears even
     * without state-4 messages, with NULL message fields in that case.
     */
    public Cursor queryFriendSessionList() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            query = db.rawQuery(
                    "select x.*,y.readcount from (select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (a.im_id = b.im_id and b.bjxh_state = 4) where a.type = 1 and a.apply_type >= 0  group by a.im_id order by date desc) as x left join (select count(*) as readcount,im_id from "
                            + "messages where read = 0 and bjxh_state = 4 group by messages.im_id) as y on x.im_id = y.im_id ",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    /**
     * Consultation sessions: contacts of type 0 flagged isConsultation, with their messages of
     * bjxh_state 3.
     */
    public Cursor queryConsultationSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            query = db.rawQuery(
                    "select x.*,y.readcount from (select a.* , b.body lastMessage ,max(b.date) date, b.sender sender, b.receiver receiver , b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (a.im_id=b.im_id and b.bjxh_state = 3) where a.type = 0 and a.isConsultation = 1 group by a.im_id order by date desc) as x left join (select count(*) as readcount,im_id from "
                            + "messages where read = 0 and bjxh_state = 3 group by messages.im_id) as y on x.im_id = y.im_id",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    public Cursor queryReferralSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Uses an inner join, so a referral contact is listed only once it has at least one
            // message with bjxh_state 2.
            query = db.rawQuery("select x.*,y.readcount from " +
                    "(select a.* , b.body lastMessage ,max(b.date) date, b.sender sender, b.receiver receiver , b.full_sender full_sender, b.mime_type mime_type, "
                    + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a join messages b on"
                    + " (a.im_id=b.im_id and b.bjxh_state =2) where a.type = 0 and a.isReferral = 1 group by a.im_id order by date desc) " +
                    "as x left join (select count(*) as readcount,im_id from "
                    + "messages where read = 0 and bjxh_state = 2 group by messages.im_id) as y on x.im_id = y.im_id",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return query;
    }

    /**
     * Consult sessions use bjxh_state 1 and the isConsult flag; this same query forms the last
     * part of queryAllSessionSummaries.
     */
    public Cursor queryConsultSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            query = db.rawQuery(
                    "select x.*,y.readcount from (select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on"
                            + " (b.im_id = a.im_id and b.bjxh_state = 1) where a.isConsult = 1 and a.type = 0 group by a.im_id order by date desc) as x left join (select count(*) as readcount, im_id from "
                            + "messages where read = 0 and bjxh_state = 1 group by messages.im_id) as y on x.im_id = y.im_id",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    public Cursor queryAllSessionSummaries() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The first three parts have no group by, so each collapses all flagged contacts into
            // one row holding the newest message of that state; ifnull keeps bjxh_state set to the
            // part's state when no message exists. Their y is the total unread count over every
            // im_id. Example: two DYFZ contacts with 3 and 2 unread state-5 messages give 5.
            String str = "select z.* from ( "
                    + "select x.*, y.readcount from " +
                    "(select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                    + "ifnull(b.bjxh_state,5) as bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on "
                    + "(b.im_id = a.im_id and b.bjxh_state = 5) where a.isDYFZ = 1 and a.type = 0 order by date desc LIMIT 1) as x "
                    + "left join (select sum(cnt) as readCount from (select count(*) as cnt from messages where "
                    + "read= 0 and bjxh_state = 5 group by messages.im_id)) as y "

                    + "union all "
                    + "select x.*, y.readCount from " +
                    "(select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                    + "ifnull(b.bjxh_state,6) as bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on "
                    + "(b.im_id = a.im_id and b.bjxh_state = 6) where a.isJJJZ = 1 and a.type = 0 order by date desc LIMIT 1) as x "
                    + "left join (select sum(cnt) as readCount from (select count(*) as cnt from messages where "
                    + "read= 0 and bjxh_state = 6 group by messages.im_id)) as y "

                    + "union all "
                    + "select x.*, y.readCount from " +
                    "(select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                    + "ifnull(b.bjxh_state,3) as bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on "
                    + "(b.im_id = a.im_id and b.bjxh_state = 3) where a.isConsultation = 1 and a.type = 0 order by date desc LIMIT 1) as x "
                    + "left join (select sum(cnt) as readCount from (select count(*) as cnt from messages where "
                    + "read= 0 and bjxh_state = 3 group by messages.im_id)) as y "
                    + "union all "
                    + "select x.*, y.readcount from (select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                    + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (b.im_id = a.im_id and b.bjxh_state = 1) where a.isConsult = 1 and a.type = 0 group by a.im_id order by date desc ) as x left join (select count(*) as readcount, im_id from "
                    + "messages where read = 0 and bjxh_state = 1 group by messages.im_id) as y on x.im_id = y.im_id"
                    + " ) as z where z.im_id is not NULL order by z.date desc";

            // The outer filter drops a part's single row when no contact carries its flag, because
            // that aggregate row then has a NULL im_id.
            query = db.rawQuery(str, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    public Cursor countUnreadSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Adds the unread counts of consult, JJJZ and DYFZ contacts over messages with states
            // 1, 5, 6 and 7, once per im_id. The single result column is NULL rather than 0 when
            // nothing is unread.
            query = db.rawQuery(
                    "select sum(readcount) from (select y.readcount, x.* from (select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (b.im_id = a.im_id and b.bjxh_state in (1,5,6,7)) "
                            + "where (a.type = 0 and a.isConsult = 1) = 1 or (a.type = 0 and a.isJJJZ = 1) or (a.type = 0 and a.isDYFZ = 1) group by a.im_id order by date desc) as x left join (select *, count(*) as readcount, im_id from "
                            + "messages where read = 0 and bjxh_state in (1,5,6,7) group by messages.im_id) as y on x.im_id = y.im_id)",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    public Cursor countUnreadFriendSessions() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Same total as countUnreadSessions but for friend contacts (type 1, apply_type of 0
            // or more) and state-4 messages; NULL when no such message is unread.
            query = db.rawQuery(
                    "select sum(readcount) from (select y.readcount, x.* from (select a.*, b.body lastMessage, max(b.date) date, b.sender sender, b.receiver receiver, b.full_sender full_sender, b.mime_type mime_type, "
                            + "b.bjxh_state, b.call_code call_code, b.call_time call_time from bjxh_contact a left join messages b on (b.im_id = a.im_id and b.bjxh_state = 4) "
                            + "where (a.type = 1 and a.apply_type >= 0) group by a.im_id order by date desc) as x left join (select count(*) as readcount, im_id from "
                            + "messages where read = 0 and bjxh_state =4 group by messages.im_id) as y on x.im_id = y.im_id)",
                    null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }

    public Cursor countUnreadHomeMessages() {
        Cursor query = null;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Counts rows, not the readcount values: rows with readcount 3 and 1 give 2. Rows
            // without a business type are never counted.
            query = db.rawQuery("select count(*) as cnt from home_message"
                    + " where msg_biz_type is not null and " +
                    "readcount > 0", null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return query;
    }
}
