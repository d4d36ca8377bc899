/*
 * Exposes the IM messages, threads, contacts and home-message tables through Android's
 * ContentProvider interface, routing each request by the integer code the static UriMatcher
 * assigns to its URI. Queries either hand off to named query methods on the database helper or
 * build a SQLiteQueryBuilder over one table, then tag the cursor with the request URI so observers
 * can refresh. Writes use the helper's writable database and then send change notifications:
 * message writes through notifyMessageChange, contact writes through notifyContactChange, and
 * home-message writes to the combined home and IM URI. onCreate must run before the data methods,
 * since they use the helper and resolver it sets.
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
 * 数据提供
 */
public class IMDBProvider extends ContentProvider {

    
	/**
	 * Public URIs that callers use to address each data set; after a write the provider notifies
	 * several of them together, so cursors registered on any related view are told to refresh.
	 */
	public static final Uri messagesUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/messages");
	public static final Uri messageItemsUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/messages/");
	public static final Uri threadUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/thread");
	public static final Uri bjxhContactUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/bjxh_contact");
	public static final Uri contactZxHomeUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/contact_zx_home");
	public static final Uri threadListUri = Uri.parse("");
	public static final Uri groupMsgUri = Uri.parse("");
	public static final Uri chatersUri = Uri.parse("");
	public static final Uri chatUri = Uri.parse("");
	public static final Uri sessionUri = Uri.parse("");
	public static final Uri allContactUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/all_contact");
	public static final Uri friendMsgUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/friend_msg");
	public static final Uri friendListUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/friend_list");
	public static final Uri newFriendListUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/new_friend_list");
	public static final Uri homeMessageUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/home_message");
	public static final Uri homeMsgAndImUri = Uri.parse("content://com.zenvator.doctor.gyt.provider/home_msg_and_im");

    /**
     * Match codes for the URI patterns. Codes 1 to 10 and 13 appear as bare literals in the
     * switches below, so any renumbering must be made in both places.
     */
    private static final int CONTRACT_ZX_TABLE = 17;
    private static final int GROUP_MSG_TABLE = 12;
    private static final int ALL_CONTACT_TABLE = 11;
    private static final int FRIENDS_MSG_TABLE = 14;
    private static final int FRIENDS_LIST_TABLE = 15;
    private static final int NEW_FRIENDS_LIST_TABLE = 16;
    private static final int HOME_MESSAGE_TABLE = 18;
    private static final int HOME_MSG_AND_IM = 19;
    /**
     * Maps an incoming URI to one of the codes registered below, or to NO_MATCH (-1) when no
     * pattern fits. Every switch sends NO_MATCH to its default branch, which throws
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;

    public static final String messageSelection = "(sender=? AND type IN (" + Integer.toString(1) + ") ) OR "
            + "(receiver=? AND type IN (" + Integer.toString(6) + ", " + Integer.toString(5)
            + ", " + Integer.toString(2) + ") )";

    /**
     * Same conversation filter, keyed on im_id and narrowed by bjxh_state; its three arguments
     * bind in order as the state, then the id twice.
     */
    public static final String bjxhStateSelection = "bjxh_state=? AND ( (im_id=? AND type IN (" + Integer.toString(1)
            + ") ) OR (im_id=? AND type IN (" + Integer.toString(6) + ", " + Integer.toString(5)
            + ", " + Integer.toString(2) + ") ) )";

    /**
     * Set in onCreate and null until then; every data method gets its database from it.
     */
    private IMDatabaseHelper dbHelper;
    private ContentResolver contentResolver;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("", "messages", 1);
        uriMatcher.addURI("", "messages/#", 2);
        uriMatcher.addURI("", "thread", 3);
        uriMatcher.addURI("", "thread/*", 4);
        uriMatcher.addURI("", "threads", 5);
        uriMatcher.addURI("", "bjxh_contact", 6);
        uriMatcher.addURI("", "bjxh_contact/#", 7);
        uriMatcher.addURI("", "contact_zx_home", CONTRACT_ZX_TABLE);
        uriMatcher.addURI("", "", 8);
        uriMatcher.addURI("", "zz", 9);
        uriMatcher.addURI("", "", 10);
        uriMatcher.addURI("", "", GROUP_MSG_TABLE);
        uriMatcher.addURI("", "", 13);
        uriMatcher.addURI("", "all_contact", ALL_CONTACT_TABLE);
        uriMatcher.addURI("", "friend_msg", FRIENDS_MSG_TABLE);
        uriMatcher.addURI("", "friend_list", FRIENDS_LIST_TABLE);
        uriMatcher.addURI("", "new_friend_list", NEW_FRIENDS_LIST_TABLE);
        uriMatcher.addURI("", "home_message", HOME_MESSAGE_TABLE);
        uriMatcher.addURI("", "home_msg_and_im", HOME_MSG_AND_IM);
    }
    
	@Override
	public String getType(Uri uri) {
        // Only codes 1 to 4 have MIME types. Any other URI, such as bjxh_contact, makes getType
        // throw even though query and delete accept it.
        switch (uriMatcher.match(uri)) {
            case 1:
            	return "vnd.android.cursor.dir/vnd.com.zenvator.doctor.gyt.message";
            case 2:
            	return "vnd.android.cursor.item/vnd.com.zenvator.doctor.gyt.message";  
            case 3:
            	return "vnd.android.cursor.dir/vnd.com.zenvator.doctor.gyt.message";
            case 4:
            	return "vnd.android.cursor.item/vnd.com.zenvator.doctor.gyt.message";  
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database itself is requested from it on each query,
		// insert, update or delete call.
		dbHelper = new IMDatabaseHelper(getContext());
		contentResolver = getContext().getContentResolver();
		return true;
	}
	
	 @Override
	    public Bundle call(String s, String s1, Bundle bundle) {
	        // The "dbclose" method closes the helper. Any method name, including this one, then
	        // goes to the base implementation, whose result is returned.
	        if ("dbclose".equals(s)) {
	            dbHelper.close();
	        }
	        return super.call(s, s1, bundle);
	    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
			case 2:
				// The id from the path becomes the first argument, so it binds to "_id=?", which
				// concatenateWhere places ahead of the caller's selection. For example,
				// messages/42 with selection "read=?" and args {"1"} runs "(_id=?) AND (read=?)"
				// with {"42","1"}.
				result = db.delete("messages", DatabaseUtilsCompat.concatenateWhere("_id=?", selection),
										DatabaseUtilsCompat.appendSelectionArgs(new String[]{String.valueOf(ContentUris.parseId(uri))}, selectionArgs));
				notifyMessageChange();
				break;
			case 1:
				result = db.delete("messages", selection, selectionArgs);
				notifyMessageChange();
				break;
			case 3:
				// Both the collection URI and the thread URI delete from messages using the
				// caller's filter; a null selection removes every row of the table.
				result = db.delete("messages", selection, selectionArgs);//messages表
				notifyMessageChange();
				break;
			case 4:
				String customerId = uri.getLastPathSegment();
				// The last path segment is the peer id bound to both placeholders of
				// messageSelection. The caller's selection and arguments are ignored on this path.
				result = !TextUtils.isEmpty(customerId) ?
							db.delete("messages", messageSelection, new String[] {
							customerId, customerId}) : 0;
				notifyMessageChange();
				break;
			case 5:
				result = db.delete("threads", selection, selectionArgs);//threads表
				notifyMessageChange();
				break;
			case 6:
				result = db.delete("bjxh_contact", selection, selectionArgs);// bjxh_contact表
				notifyContactChange();
				break;
			case 18:
				result = db.delete("home_message", selection, selectionArgs);// home_message表
				// Home-message changes notify the combined home and IM view in addition to the
				// request URI notified after the switch.
				contentResolver.notifyChange(homeMsgAndImUri, null);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Runs after every successful branch, so observers of the exact URI used are told even
		// when that URI is absent from the helper lists.
		contentResolver.notifyChange(uri, null);
		return result;
	}
	
    /**
     * Notifies each view that reads message data. The null observer argument means no observer is
     * skipped.
     */
    private void notifyMessageChange() {
        contentResolver.notifyChange(messagesUri, null);
        contentResolver.notifyChange(threadUri, null);
        contentResolver.notifyChange(contactZxHomeUri, null);
        contentResolver.notifyChange(threadListUri, null);
        contentResolver.notifyChange(sessionUri, null);
        contentResolver.notifyChange(chatUri, null);
        contentResolver.notifyChange(chatersUri, null);
        contentResolver.notifyChange(groupMsgUri, null);
        contentResolver.notifyChange(friendMsgUri, null);
        contentResolver.notifyChange(homeMessageUri, null);
        contentResolver.notifyChange(homeMsgAndImUri, null);
    }

    /**
     * Contact writes also notify messagesUri and the home views, because those lists show contact
     * data beside messages.
     */
    private void notifyContactChange() {
        contentResolver.notifyChange(messagesUri, null);
        contentResolver.notifyChange(bjxhContactUri, null);
        contentResolver.notifyChange(contactZxHomeUri, null);
        contentResolver.notifyChange(friendListUri, null);
        contentResolver.notifyChange(newFriendListUri, null);
        contentResolver.notifyChange(homeMsgAndImUri, null);
    }

	@Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        long rowId;
        String tableName = null;
        Uri baseUri = null;
        switch(uriMatcher.match(uri))
        {
        case 6:
            dbHelper.insertBjxhContact(contentvalues);
            notifyContactChange();
            return null;
        case 18:
            dbHelper.insertHomeMessage(contentvalues);
            contentResolver.notifyChange(homeMsgAndImUri, null);
            return null;
        case 1:
        case 2:
            tableName="";
            baseUri = messageItemsUri;
           break;

        }
        // tableName stays null for any code the switch does not handle, which is how unsupported
        // URIs are rejected here.
        if(tableName == null)
            throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues initialValues;
        // The caller's values are copied into a new ContentValues, so the caller's object is left
        // unchanged; null values become an empty set.
        if(contentvalues != null)
            initialValues = new ContentValues(contentvalues);
        else
            initialValues = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // db.insert returns -1 on failure rather than throwing. Notifications still fire before
        // the check, and then the SQLException below reports the failure.
        rowId = db.insert(tableName, null, initialValues);
        contentResolver.notifyChange(uri, null);
        notifyMessageChange();
        if(rowId >= 0)
        {
            Uri newUri = ContentUris.withAppendedId(baseUri, rowId);
            contentResolver.notifyChange(newUri, null);
            return newUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		
				// A cursor set by a helper call in the switch is returned as is; only when it
				// stays null does the builder run with the tables, where clause and order chosen
				// for that code.
				Cursor cursor = null;
    String tables = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String orderBy = null;
		String groupBy = null;
		String having = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
			case 1:
				tables = "messages" ;
				// Three reserved selection keywords replace the SQL filter with helper count
				// queries. Any other selection, including null, runs against messages through the
				// builder, newest first unless the caller gives an order.
				if (null != selection && "zxUnreadCount".equals(selection)) {
					cursor = dbHelper.queryZxUnreadCount();
				} else if (null != selection && "friendUnreadCount".equals(selection)) {
					cursor = dbHelper.queryFriendUnreadCount();
				} else if (null != selection && "homeUnreadcount".equals(selection)) {
					cursor =dbHelper.queryHomeUnreadCount();
				}
				builder.setTables(tables);
				orderBy =  (sortOrder == null) ? "date DESC" : sortOrder;
				break;
			case 15:

				// These codes hand the whole query to a helper method. Projection, selection,
				// arguments and sort order are not passed to it, so the orderBy set here does not
				// reach the result.
				cursor = dbHelper.queryFriendList() ;
				orderBy =   sortOrder;
				break;
				case 8:

					cursor = dbHelper.queryChat() ;
					orderBy = sortOrder;
					break;
				case 9:

					cursor = dbHelper.queryZz() ;
					orderBy = sortOrder;
					break;
				case 10:

					cursor = dbHelper.querySession() ;
					orderBy = sortOrder;
					break;
				case 16:

					cursor = dbHelper.queryNewFriendList() ;
					orderBy = sortOrder;
					break;
				case 14:

					cursor = dbHelper.queryFriendMessages() ;
					orderBy = sortOrder;
					break;
				case 13:

					cursor = dbHelper.queryGroups() ;
					orderBy = sortOrder;
					break;
				case 19:

					cursor = dbHelper.queryHomeMessagesAndIm() ;
					orderBy = sortOrder;
					break;
				case 12:
					cursor = dbHelper.queryGroupMessages() ;
					orderBy =   sortOrder;
					break;
				case 11:
					cursor = dbHelper.queryAllContacts() ;
					orderBy =   sortOrder;
					break;
			case 17:
				cursor = dbHelper.queryZxHomeContacts() ;
				orderBy =   sortOrder;
				break;
				case 2:
				tables = "messages";
				builder.setTables(tables);

				builder.appendWhere("");
				selectionArgs =  DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,new String[]{

				});
				orderBy = sortOrder;
				break;
			case 3:
				tables = "messages";//从messages表里面取出消息
				builder.setTables(tables);
				// Here selection works as a keyword picking a helper query. "allMsgCount" reads
				// selectionArgs[0] and [1], so it needs at least two arguments. Any other non-null
				// selection is run as SQL on messages with the fixed projection below.
				orderBy= sortOrder == null ? "date DESC" :  sortOrder;
				if (selection == null) {
     cursor = dbHelper.queryThreads() ;
				} else if ("limit_patient".equals(selection)) {
     cursor = dbHelper.queryLimitedThreads(4, 0) ;
				} else if ("limit_doctor".equals(selection)) {
     cursor = dbHelper.queryLimitedThreads(4, 1) ;
				} else if ("patient".equals(selection)) {
     cursor = dbHelper.queryThreadsByType(0) ;
				} else if ("doctor".equals(selection)) {
     cursor = dbHelper.queryThreadsByType(1) ;
				} else if ("chaters".equals(selection)) {
     cursor = dbHelper.queryChaters() ;
				} else if ("allMsgCount".equals(selection)) {
     cursor = dbHelper.queryAllMsgCount(selectionArgs[0],selectionArgs[1]) ;
				}else {
					projection = new String[] {
							  "ROWID AS _id",
							  "sender",
							  "receiver",
							  "opath",
							  "tpath",
							  "",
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
							  "",
							  "call_code",
							  "call_time"
					};
				}
				break;
			case 4:
				//按条件从messages表里面取数据
				tables = "messages";
			    orderBy = sortOrder == null ? "date DESC" : sortOrder;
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
						"",
				};
				builder.setTables(tables);
				builder.appendWhere(messageSelection);
				String customerId = uri.getLastPathSegment();
				// The two peer-id arguments go first because appendWhere puts messageSelection
				// ahead of the caller's selection. For example, thread/abc with selection "read=?"
				// and {"0"} binds {"abc","abc","0"}.
				selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {
						customerId, customerId}, selectionArgs);
				break;
			case 6:
				tables = "bjxh_contact";
				builder.setTables(tables);
				orderBy = sortOrder;
				break;
			case 7:
				tables = "bjxh_contact";
				builder.setTables(tables);
				builder.appendWhere("");
				selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[] {

				});
				orderBy = sortOrder;
				break;
			case 18:
				tables = "home_message";
				builder.setTables(tables);
				orderBy = sortOrder;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
        if(cursor==null)

        cursor = builder.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);
        
        // Registers the cursor for the request URI, so a later notifyChange on that URI from a
        // write reaches observers of this cursor.
        cursor.setNotificationUri(contentResolver, uri);
		
		
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
						String[] selectionArgs) {
	 // Mirrors delete: returns the row count from SQLiteDatabase.update, adds the id from the path
	 // for messages/#, and runs the same table-specific notifications.
	 int result = 0;
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       switch(uriMatcher.match(uri))
       {
    	   case 2:
    		   // As in delete, the path id binds to "_id=?" ahead of the caller's arguments, so
    		   // messages/42 updates only row 42 within the caller's filter.
    		   result = db.update("messages", values, DatabaseUtilsCompat.concatenateWhere("_id=?", selection),
    				   DatabaseUtilsCompat.appendSelectionArgs(new String[]{String.valueOf(ContentUris.parseId(uri))}, selectionArgs));
    		   notifyMessageChange();
    		   break;
    	   case 1:
    		   result = db.update("messages", values, selection,selectionArgs);
    		   notifyMessageChange();
    		   break; 
    	   case 6:
    		   result = db.update("bjxh_contact", values, selection, selectionArgs);
    		   notifyContactChange();
               break;
           case 18:
               result = db.update("home_message", values, selection,selectionArgs);
               contentResolver.notifyChange(homeMsgAndImUri, null);
               break;
    	   default:
    		   throw new IllegalArgumentException("Unknown URI " + uri);
       }
       // Also notifies the exact request URI, after the table-specific notifications.
       contentResolver.notifyChange(uri, null);
        
      
		return result;
	}

}
