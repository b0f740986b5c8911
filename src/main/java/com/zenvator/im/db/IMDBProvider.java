/*
 * Serves the app's chat data through content URIs. Each matched path code maps either to a table
 * in the database behind ImDatabaseHelper or to a ready-made cursor from one of the helper's query
 * methods. The static block fills the shared UriMatcher and builds two selection strings. onCreate
 * must run first, because every other method uses the helper and the resolver it stores. Queries
 * register their cursor for change notifications on the requested URI, and each write ends by
 * notifying that URI plus a fixed group of related list URIs, so cursors on the derived lists
 * re-query after a change.
 */
package com.zenvator.im.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

/**
 * IM 数据的 ContentProvider
 */
public class IMDBProvider extends ContentProvider {

    // 连接离线聊天消息表
    public static final Uri messagesUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/messages");
    /**
     * Base for the URI that insert returns. ContentUris.withAppendedId adds the new row id after
     * the trailing slash, so row 42 yields .../messages/42, which the matcher maps to code 2.
     */
    public static final Uri messagesIdUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/messages/");
    public static final Uri threadUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/thread");
    public static final Uri bjxhContactUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/bjxh_contact");

    public static final Uri contactZxHomeUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_zx_home");

    public static final Uri contactZxUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_zx");

    public static final Uri contactZzUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_zz");

    public static final Uri contactHzUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_hz");

    public static final Uri contactDyfzUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_dyfz");

    public static final Uri contactJjjzUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_jjjz");

    public static final Uri contactAllUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_all");

    /**通讯录好友聊天消息列表**/
    public static final Uri contactFriendMsgUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_friend_msg");

    /**通讯录好友列表**/
    public static final Uri contactFriendListUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_friend_list");

    /**根据姓名其拼音检索通讯录好友申请信息**/
    public static final Uri contactFriendByNameUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_friend_by_name");

    /**通讯录查询好友申请列表**/
    public static final Uri contactNewFriendListUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/contact_new_friend_list");

    public static final Uri homeMessageUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/home_message");

    public static final Uri homeMessageAndImUri = Uri
            .parse("content://com.zenvator.doctor.lk.provider/home_message_and_im");

    /**
     * Maps a URI's authority and path to the integer codes tested in every switch below. An
     * unmatched URI yields NO_MATCH, which each switch sends to its default branch, and that
     * branch throws.
     */
    private static final UriMatcher uriMatcher;

    public static final String messageSelection;

    /**
     * Has the same shape as messageSelection with a bjxh_state test in front, so it needs three
     * arguments in order: the state, then the im_id twice.
     */
    public static final String bjxhStateSelection;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "messages", 1);
        // "#" matches only a numeric segment, so messages/abc gets NO_MATCH rather than code 2.
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "messages/#", 2);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "thread", 3);
        // "*" matches any text segment, which delete and query read back with getLastPathSegment
        // as the thread id.
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "thread/*", 4);
        // Code 5 has no Uri constant above, and only delete serves it, removing rows from the
        // threads table.
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "threads", 5);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "bjxh_contact", 6);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "bjxh_contact/#", 7);

        // The codes do not follow path order. The switches test these numbers directly, so a new
        // path needs a fresh code here and the same code in each switch that serves it.
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_zx_home", 18);

        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_zx", 8);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_zz", 9);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_hz", 10);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_dyfz", 12);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_jjjz", 13);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_all", 11);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_friend_msg", 14);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_friend_list", 15);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_friend_by_name", 16);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "contact_new_friend_list", 17);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "home_message", 19);
        uriMatcher.addURI("com.zenvator.doctor.lk.provider", "home_message_and_im", 20);

        // Evaluates to "(sender=? AND type IN (1) ) OR (receiver=? AND type IN (6, 5, 2) )".
        messageSelection = "(sender=? AND type IN ("
                + Integer.toString(1) + ") ) OR (receiver=? AND type IN ("
                + Integer.toString(6) + ", "
                + Integer.toString(5) + ", "
                + Integer.toString(2) + ") )";

        bjxhStateSelection = "bjxh_state=? AND ( (im_id=? AND type IN ("
                + Integer.toString(1) + ") ) OR (im_id=? AND type IN ("
                + Integer.toString(6) + ", "
                + Integer.toString(5) + ", "
                + Integer.toString(2) + ") ) )";
    }

    /**
     * Set once in onCreate and used to send every change notification.
     */
    private ContentResolver cresolver;
    private ImDatabaseHelper dbHelper;

    /**
     * Only codes 1 to 4 have MIME types. Every other URI makes this throw, including ones that
     * query, insert, update or delete accept.
     */
    @Override
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.zenvator.doctor.lk.message";
            case 2:
                return "vnd.android.cursor.item/vnd.com.zenvator.doctor.lk.message";
            case 3:
                return "vnd.android.cursor.dir/vnd.com.zenvator.doctor.lk.message";
            case 4:
                return "vnd.android.cursor.item/vnd.com.zenvator.doctor.lk.message";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Every other method dereferences dbHelper and cresolver, so this must finish first. Returning
     * true reports a successful start.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new ImDatabaseHelper(getContext());
        cresolver = getContext().getContentResolver();
        return true;
    }

    /**
     * The "dbclose" method closes the helper. The result still comes from the base class, which
     * returns null by default, whatever the method name.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("dbclose".equals(method)) {
            dbHelper.close();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Opened before the switch, so an unknown URI still opens a writable database before the
        // exception is thrown.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("messages", selection, selectionArgs);
                notifyMessageUris();
                break;
            case 2:
                // For messages/7 with selection "read=1", the where clause becomes "(id = 7) AND
                // (read=1)". With no selection it is just "id = 7".
                long id = ContentUris.parseId(uri);
                String where = "id = " + id;

                count = db.delete("messages",
                        DatabaseUtilsCompat.concatenateWhere(where, selection), selectionArgs);
                notifyMessageUris();
                break;
            case 3:
                count = db.delete("messages", selection, selectionArgs);
                notifyMessageUris();
                break;
            case 4:
                // The caller's selection and arguments are ignored here. The thread id fills both
                // placeholders of messageSelection, so the rows matching that id as sender or
                // receiver are removed.
                String threadId = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(threadId)) {
                    count = db.delete("messages",
                            messageSelection,
                            new String[] { threadId, threadId });
                }
                // Runs even when the path segment is empty and nothing was deleted, so observers
                // are notified while the call returns 0.
                notifyMessageUris();
                break;
            case 5:
                count = db.delete("threads", selection, selectionArgs);
                notifyMessageUris();
                break;
            case 6:
                count = db.delete("bjxh_contact", selection, selectionArgs);
                notifyContactUris();
                break;
            case 19:
                count = db.delete("home_message", selection, selectionArgs);

                // The requested home_message URI is notified after the switch, so only the
                // combined home and IM list needs an extra notification here.
                cresolver.notifyChange(homeMessageAndImUri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Every matched case reaches this line, so the requested URI is notified on top of the
        // case's group, sometimes twice.
        cresolver.notifyChange(uri, null);
        return count;
    }

    /**
     * Notifies raw messages, threads, the session lists, the friend message list and both home
     * lists. Query registers cursors on those URIs, so this makes them re-run after any message
     * write.
     */
    private void notifyMessageUris() {
        cresolver.notifyChange(messagesUri, null);
        cresolver.notifyChange(threadUri, null);

        cresolver.notifyChange(contactZxHomeUri, null);
        cresolver.notifyChange(contactZxUri, null);
        cresolver.notifyChange(contactJjjzUri, null);
        cresolver.notifyChange(contactDyfzUri, null);
        cresolver.notifyChange(contactHzUri, null);
        cresolver.notifyChange(contactZzUri, null);
        cresolver.notifyChange(contactFriendMsgUri, null);
        cresolver.notifyChange(homeMessageUri, null);
        cresolver.notifyChange(homeMessageAndImUri, null);
    }

    /**
     * Used after contact writes. It covers messages, the contact table, the session summary list,
     * the friend lists and the combined home list, but not the per-category session URIs that
     * notifyMessageUris covers.
     */
    private void notifyContactUris() {
        cresolver.notifyChange(messagesUri, null);
        cresolver.notifyChange(bjxhContactUri, null);
        cresolver.notifyChange(contactZxHomeUri, null);

        cresolver.notifyChange(contactFriendListUri, null);
        cresolver.notifyChange(contactNewFriendListUri, null);
        cresolver.notifyChange(contactFriendMsgUri, null);

        cresolver.notifyChange(homeMessageAndImUri, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);

        Uri retUri = null;

        // Contact and home message inserts go to the helper's upsert methods. They return null
        // instead of a row URI, so callers get no id back for these.
        if (uriType == 6) {
            dbHelper.upsertContact(values);
            notifyContactUris();
            return null;
        }

        if (uriType == 19) {
            dbHelper.upsertHomeMessage(values);
            cresolver.notifyChange(homeMessageUri, null);
            cresolver.notifyChange(homeMessageAndImUri, null);
            return null;
        }

        // Only codes 1 and 2 reach a table here, and both insert into messages, so a number in a
        // messages/# path has no effect on the insert.
        String tableName = null;
        switch (uriType) {
            case 1:
            case 2:
                tableName = "messages";
                retUri = IMDBProvider.messagesIdUri;
                break;
            default:
                break;
        }

        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The copy gives db.insert a non-null ContentValues even when values is null, and leaves
        // the caller's object as it was passed.
        ContentValues cvNonNull;
        if (values != null) {
            cvNonNull = new ContentValues(values);
        } else {
            cvNonNull = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = db.insert(tableName, null, cvNonNull);
        // Notifications go out before the row id is checked. Observers are told of a change even
        // when db.insert returns -1 and the SQLException below is thrown.
        cresolver.notifyChange(uri, null);

        notifyMessageUris();
        if (rowId >= 0) {
            Uri uriID = ContentUris.withAppendedId(retUri, rowId);
            cresolver.notifyChange(uriID, null);
            return uriID;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // The builder is used only when no case below supplies a cursor from the helper. Those
        // helper calls do not receive the caller's projection or sort order, and most do not
        // receive its selection.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor sqlcursor = null;
        switch (uriType) {
            case 1:
                // For code 1 the selection may be a keyword instead of SQL. The three keywords
                // return unread-count cursors from the helper. Any other selection, including
                // null, goes to the builder as SQL, ordered by date DESC unless the caller gives
                // an order.
                if ("zxUnreadCount".equals(selection)) {
                    // 问诊未读数量
                    sqlcursor = dbHelper.countUnreadSessions();
                } else if ("friendUnreadCount".equals(selection)) {
                    sqlcursor = dbHelper.countUnreadFriendSessions();
                } else if ("homeUnreadcount".equals(selection)) {
                    sqlcursor = dbHelper.countUnreadHomeMessages();
                }
                queryBuilder.setTables("messages");
                if (sortOrder == null) {
                    sortOrder = "date DESC";
                }
                break;
            case 2:
                queryBuilder.setTables("messages");
                // The numeric path segment supplies the value for this placeholder through the
                // argument list.
                queryBuilder.appendWhere("id=?");
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                        new String[] { uri.getLastPathSegment() });
                break;
            case 19:
                queryBuilder.setTables("home_message");
                break;
            case 3:
                queryBuilder.setTables("messages");
                if (sortOrder == null) {
                    sortOrder = "date DESC";
                }
                // Selection keywords pick a helper query here. Null lists all conversations. The
                // limit_ keywords call queryConversations with 4 and then 0 or 1. The patient and
                // doctor keywords call queryConversationsOfType with 0 or 1. The chaters and
                // allMsgCount keywords call their own helper methods.
                if (selection == null) {
                    sqlcursor = dbHelper.queryAllConversations();
                } else if ("limit_patient".equals(selection)) {
                    sqlcursor = dbHelper.queryConversations(4, 0);
                } else if ("limit_doctor".equals(selection)) {
                    sqlcursor = dbHelper.queryConversations(4, 1);
                } else if ("patient".equals(selection)) {
                    sqlcursor = dbHelper.queryConversationsOfType(0);
                } else if ("doctor".equals(selection)) {
                    sqlcursor = dbHelper.queryConversationsOfType(1);
                } else if ("chaters".equals(selection)) {
                    sqlcursor = dbHelper.queryMessageImIdsNotInContacts();
                } else if ("allMsgCount".equals(selection)) {
                    // Requires non-null selectionArgs with at least two entries, which are passed
                    // in order to the helper.
                    sqlcursor = dbHelper.countMessagesForContact(selectionArgs[0], selectionArgs[1]);
                } else {
                    // Any other selection is used as SQL against messages. The caller's projection
                    // is replaced by this fixed column list, which exposes ROWID as _id for cursor
                    // adapters.
                    projection = new String[] {
                            "ROWID AS _id",
                            "sender",
                            "receiver",
                            "opath",
                            "tpath",
                            "contact",
                            "im_id",
                            "customer_id",
                            "globalMsgId",
                            "voice_status",
                            "voice_play_status",
                            "read",
                            "icon",
                            "body",
                            "date",
                            "mime_type",
                            "type",
                            "status",
                            "full_sender",
                            "bjxh_state",
                            "call_code",
                            "call_time"
                    };
                }
                break;
            case 4:
                queryBuilder.setTables("messages");
                if (sortOrder == null) {
                    sortOrder = "date DESC";
                }
                // The projection is fixed here too, with fewer columns than the list used for code
                // 3.
                projection = new String[] {
                        "ROWID AS _id",
                        "sender",
                        "receiver",
                        "globalMsgId",
                        "voice_status",
                        "voice_play_status",
                        "read",
                        "icon",
                        "body",
                        "date",
                        "mime_type",
                        "type",
                        "status",
                        "full_sender",
                        "bjxh_state"
                };

                queryBuilder.appendWhere(messageSelection);

                String threadId = uri.getLastPathSegment();
                // The thread id fills both messageSelection placeholders first, because the
                // appendWhere text comes before the caller's selection in the built WHERE, and the
                // caller's arguments follow. For thread/abc with selection "read=?" and {"0"}, the
                // arguments become {"abc","abc","0"}.
                selectionArgs = selectionArgs == null ? new String[] { threadId, threadId }
                        : DatabaseUtilsCompat.appendSelectionArgs(new String[] { threadId, threadId }, selectionArgs);
                break;
            case 6:
                queryBuilder.setTables("bjxh_contact");
                break;
            case 7:
                queryBuilder.setTables("bjxh_contact");
                // As for thread/*, the path id comes first, before the caller's arguments.
                queryBuilder.appendWhere("_id=?");
                selectionArgs = selectionArgs == null ? new String[] { uri.getLastPathSegment() }
                        : DatabaseUtilsCompat.appendSelectionArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
                break;
            case 8:
                sqlcursor = dbHelper.queryConsultSessions();
                break;
            case 9:
                sqlcursor = dbHelper.queryReferralSessions();
                break;
            case 10:
                sqlcursor = dbHelper.queryConsultationSessions();
                break;
            case 11:
                sqlcursor = dbHelper.queryFriendSessionList();
                break;
            case 12:
                sqlcursor = dbHelper.queryDyfzSessions();
                break;
            case 13:
                sqlcursor = dbHelper.queryJjjzSessions();
                break;
            case 14:
                sqlcursor = dbHelper.queryFriendSessions();
                break;
            case 15:
                sqlcursor = dbHelper.queryPendingFriendApplies();
                break;
            case 16:
                // Only the first selection argument is used, as the search text, so selectionArgs
                // must be non-null and non-empty.
                sqlcursor = dbHelper.searchPendingFriendApplies(selectionArgs[0]);
                break;
            case 17:
                sqlcursor = dbHelper.queryFriendApplyHistory();
                break;
            case 18:
                sqlcursor = dbHelper.queryAllSessionSummaries();
                break;
            case 20:
                sqlcursor = dbHelper.getHomeMessages();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Cases that only set tables, where clauses or projections arrive here with a null cursor.
        // Cases with helper cursors skip the builder.
        if (sqlcursor == null) {
            sqlcursor = queryBuilder.query(database, projection, selection,
                    selectionArgs, null, null, sortOrder);
        }

        // Ties the cursor to the requested URI, so only a notification on that URI refreshes it.
        // Derived lists such as contact_zx are not accepted by insert, update or delete, which is
        // why the notify helpers name them explicitly.
        sqlcursor.setNotificationUri(cresolver, uri);
        return sqlcursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                rowsUpdated = db.update("messages", values, selection, selectionArgs);
                notifyMessageUris();
                break;
            case 2:
                // The id is bound as an argument and comes first, in the same order
                // concatenateWhere gives the clauses. For messages/7 with "read=?" and {"0"}, this
                // runs "(id = ?) AND (read=?)" with {"7","0"}.
                String[] idArgs = { String.valueOf(ContentUris.parseId(uri)) };
                rowsUpdated = db.update("messages", values,
                        DatabaseUtilsCompat.concatenateWhere("id = ?", selection),
                        selectionArgs == null ? idArgs : DatabaseUtilsCompat.appendSelectionArgs(idArgs, selectionArgs));
                notifyMessageUris();
                break;
            case 6:
                rowsUpdated = db.update("bjxh_contact", values, selection, selectionArgs);
                notifyContactUris();
                break;
            case 19:
                rowsUpdated = db.update("home_message", values, selection, selectionArgs);
                // As in delete, only the combined home and IM list is added here, because the
                // requested URI is notified after the switch.
                cresolver.notifyChange(homeMessageAndImUri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Runs for every matched case, after that case's group notification.
        cresolver.notifyChange(uri, null);
        return rowsUpdated;
    }
}
