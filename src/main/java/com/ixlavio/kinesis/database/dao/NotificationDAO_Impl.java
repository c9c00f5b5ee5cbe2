/*
 * Stores, changes and reads notification rows in one table of a Room database, and converts each
 * row to and from a NotificationEntry object field by field. The constructor builds four reusable
 * write pieces once: an insert adapter, an update adapter and two shared DELETE statements. Each
 * write runs inside its own transaction on the shared __db. Reads either run a query once and
 * return a list or a single entry, or pass the query to RxRoom, whose Flowable runs it again and
 * emits a fresh list whenever the table changes. Every read finds its 26 columns by name, turns
 * the 0/1 flag columns back into booleans, and turns SQL NULL text back into null strings.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlavio.kinesis.database.entities.NotificationEntry;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements NotificationDAO on top of one RoomDatabase. Each blocking method checks
 * assertNotSuspendingTransaction before it touches the database. The two Flowable methods make no
 * such check here, because they only build the stream and leave all database work to the moment it
 * runs.
 */
public final class NotificationDAO_Impl implements NotificationDAO {
  /**
   * The database that owns the connection, the transactions and the change tracking. Every
   * adapter, statement and query below is bound to it, so one instance of this class serves
   * exactly one database.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole NotificationEntry with INSERT OR REPLACE. If a new row would break a unique
   * constraint held by an existing row, SQLite deletes that row and inserts the new one instead of
   * failing, so inserting an entry again overwrites the stored copy.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Rewrites every column of the row whose notificationId equals the entry's own id. An entry
   * whose id matches no stored row changes nothing, and no new row is created.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Holds one compiled DELETE for a single id. Callers get it with acquire and must give it back
   * with release. While it is checked out, a second acquire gets a separate statement rather than
   * the same one.
   */
  private final SharedSQLiteStatement deleteNotificationWithStatement;

  /**
   * Holds one compiled DELETE with no condition. It follows the same acquire and release rule as
   * the single-id statement above.
   */
  private final SharedSQLiteStatement clearNotificationsStatement;

  /**
   * Builds the adapters and statements but compiles no SQL yet. Each createQuery text is compiled
   * only when its statement is first acquired, so an unused write path never costs a compile.
   */
  public NotificationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<NotificationEntry>(__db) {
      @Override
      public String createQuery() {
        // The 26 column names and the 26 placeholders match by position, so the bind method below
        // must write values in exactly this order. Adding or moving a column means changing this
        // list, the bind calls here and the identical ones in the update adapter.
        return "INSERT OR REPLACE INTO `NotificationEntry`(`notificationId`,`isSent`,`isSeen`,`isRead`,`isConfirmed`,`isUploaded`,`alertType`,`alertName`,`speed`,`roadSpeedLimit`,`odometerValue`,`journeyStartLongitude`,`journeyStartLatitude`,`dateTime`,`alertTypeId`,`address`,`pulseAlertId`,`timestamp`,`latitude`,`longitude`,`serviceId`,`driverName`,`vehicleRegistration`,`updatedAt`,`speedUnit`,`odometerUnit`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationEntry value) {
        // Placeholder 1 holds the id. A null id is bound as SQL NULL instead of being passed to
        // bindString, which rejects null. Whether a NULL id is allowed is then up to the table's
        // own constraints.
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        final int _tmp;
        // Flags are stored as integers: true becomes 1 and false becomes 0. The read queries rely
        // on exactly these values when they filter with isRead = 1, isUploaded = 0 or isConfirmed
        // = 0.
        _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isRead() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isConfirmed() ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        // alertType is bound as a plain number at placeholder 7. getNotifications and
        // getSubscribeableNotifications later filter on this same column with the value their
        // caller passes in.
        stmt.bindLong(7, value.getAlertType());
        // Nullable text fields each follow one rule: null goes in as SQL NULL and any other value
        // is bound unchanged. For example, an entry with alertName null writes NULL at placeholder
        // 8.
        if (value.getAlertName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlertName());
        }
        // Speed, road speed limit and odometer come from primitive getters, so they are never null
        // and are bound straight as integers at placeholders 9 to 11.
        stmt.bindLong(9, value.getSpeed());
        stmt.bindLong(10, value.getRoadSpeedLimit());
        stmt.bindLong(11, value.getOdometerValue());
        // The journey-start coordinates are doubles, bound as SQL REAL. Longitude goes to
        // placeholder 12 and latitude to 13, matching the column order, which is the reverse of
        // the latitude and longitude pair at 19 and 20.
        stmt.bindDouble(12, value.getJourneyStartLongitude());
        stmt.bindDouble(13, value.getJourneyStartLatitude());
        // dateTime is stored as the text the entry holds. Nothing here parses or checks it, so its
        // format is whatever the caller supplied.
        if (value.getDateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDateTime());
        }
        // alertTypeId is a second integer category column, bound at 15. The filters in this class
        // use alertType, not this column.
        stmt.bindLong(15, value.getAlertTypeId());
        if (value.getAddress() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAddress());
        }
        if (value.getPulseAlertId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPulseAlertId());
        }
        // timestamp is a long and is bound without narrowing, so values beyond the int range are
        // kept whole.
        stmt.bindLong(18, value.getTimestamp());
        // The current position is bound as latitude at 19 and then longitude at 20. Placeholder
        // order matters here just as the column list above sets it.
        stmt.bindDouble(19, value.getLatitude());
        stmt.bindDouble(20, value.getLongitude());
        // Placeholders 21 to 26 are all nullable text and follow the same null-or-string rule. For
        // example, an entry with driverName null and speedUnit set writes NULL at 22 and the unit
        // text at 25.
        if (value.getServiceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getServiceId());
        }
        if (value.getDriverName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDriverName());
        }
        if (value.getVehicleRegistration() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getVehicleRegistration());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getUpdatedAt());
        }
        if (value.getSpeedUnit() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSpeedUnit());
        }
        if (value.getOdometerUnit() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOdometerUnit());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<NotificationEntry>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 26 are the SET values, in the same order as the insert, and
        // placeholder 27 is the WHERE key. OR REPLACE means that if the new values would break a
        // unique constraint held by a different row, that row is deleted so the update can go
        // through.
        return "UPDATE OR REPLACE `NotificationEntry` SET `notificationId` = ?,`isSent` = ?,`isSeen` = ?,`isRead` = ?,`isConfirmed` = ?,`isUploaded` = ?,`alertType` = ?,`alertName` = ?,`speed` = ?,`roadSpeedLimit` = ?,`odometerValue` = ?,`journeyStartLongitude` = ?,`journeyStartLatitude` = ?,`dateTime` = ?,`alertTypeId` = ?,`address` = ?,`pulseAlertId` = ?,`timestamp` = ?,`latitude` = ?,`longitude` = ?,`serviceId` = ?,`driverName` = ?,`vehicleRegistration` = ?,`updatedAt` = ?,`speedUnit` = ?,`odometerUnit` = ? WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationEntry value) {
        // Placeholders 1 to 26 repeat the insertion binding line for line. The two bind methods
        // must be kept in step, or an update will write values into the wrong columns.
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        // The booleans become 1 or 0 here just as they do on insert, so an entry updated with
        // isRead true matches the isRead = 1 filter afterwards.
        final int _tmp;
        _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isRead() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isConfirmed() ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        stmt.bindLong(7, value.getAlertType());
        if (value.getAlertName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlertName());
        }
        // The numeric and coordinate fields at 9 to 13 are bound exactly as in the insert, because
        // the SET list uses the same column order.
        stmt.bindLong(9, value.getSpeed());
        stmt.bindLong(10, value.getRoadSpeedLimit());
        stmt.bindLong(11, value.getOdometerValue());
        stmt.bindDouble(12, value.getJourneyStartLongitude());
        stmt.bindDouble(13, value.getJourneyStartLatitude());
        if (value.getDateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDateTime());
        }
        stmt.bindLong(15, value.getAlertTypeId());
        if (value.getAddress() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAddress());
        }
        if (value.getPulseAlertId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPulseAlertId());
        }
        // timestamp and the current latitude and longitude take placeholders 18 to 20, as they do
        // in the insert.
        stmt.bindLong(18, value.getTimestamp());
        stmt.bindDouble(19, value.getLatitude());
        stmt.bindDouble(20, value.getLongitude());
        // The six trailing text columns, 21 to 26, again turn null into NULL and bind any other
        // value unchanged.
        if (value.getServiceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getServiceId());
        }
        if (value.getDriverName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDriverName());
        }
        if (value.getVehicleRegistration() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getVehicleRegistration());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getUpdatedAt());
        }
        if (value.getSpeedUnit() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSpeedUnit());
        }
        if (value.getOdometerUnit() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOdometerUnit());
        }
        // Placeholder 27 binds the id again for the WHERE clause. SET and WHERE both take the
        // entry's current id, so the row keeps its id and an update can never move a row to a new
        // id. A null id gives WHERE notificationId = NULL, which SQL never treats as true, so
        // nothing is updated.
        if (value.getNotificationId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getNotificationId());
        }
      }
    };
    // Removes rows whose id equals the bound value. The lower-case table name refers to the same
    // table as `NotificationEntry` in the adapters, because SQLite table names are not
    // case-sensitive.
    this.deleteNotificationWithStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notificationentry where notificationId = ?";
        return _query;
      }
    };
    // Removes every row, with no condition. Any subscribed Flowable later runs its query again and
    // emits an empty list.
    this.clearNotificationsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notificationentry";
        return _query;
      }
    };
  }

  /**
   * Inserts one entry, replacing any row it clashes with, inside a transaction.
   */
  @Override
  public void insertNotification(final NotificationEntry notification) {
    // Room check that throws before any work starts if the call comes from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The write runs inside a transaction. setTransactionSuccessful is reached only when insert
    // returns normally. endTransaction in the finally block then commits, or rolls back if insert
    // threw, and the exception still reaches the caller.
    __db.beginTransaction();
    try {
      insertionAdapter.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a list of entries with the same replace-on-conflict rule as insertNotification.
   */
  @Override
  public void insertNotifications(final ArrayList<NotificationEntry> notifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entries go in within one transaction, so they are stored together or not at all. If
      // the third of five fails, the first two are rolled back too. An empty list opens and
      // commits an empty transaction and changes nothing. Two entries with the same id leave only
      // the later one, because OR REPLACE removes the earlier.
      insertionAdapter.insert(notifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has the same id as the given entry.
   */
  @Override
  public void updateNotification(final NotificationEntry notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entry, runs the UPDATE and counts the rows changed. That count is not
      // passed back to the caller, so callers cannot tell a missing row from a successful update.
      updateAdapter.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the given id, if there is one.
   */
  @Override
  public void deleteNotificationWith(final String id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled DELETE. The finally block hands it back after the transaction
    // ends, whether the delete succeeded or threw, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = deleteNotificationWithStatement.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, and notificationId = NULL matches no row, so a null id deletes
    // nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // Runs the DELETE. An id that is not stored is not an error: zero rows are removed and the
      // transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteNotificationWithStatement.release(_stmt);
    }
  }

  /**
   * Empties the table in one transaction.
   */
  @Override
  public void clearNotifications() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release order as deleteNotificationWith, with nothing to bind.
    // On an already empty table the DELETE removes zero rows and still commits.
    final SupportSQLiteStatement _stmt = clearNotificationsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearNotificationsStatement.release(_stmt);
    }
  }

  /**
   * Returns a stream that emits the whole table as a list, then a fresh list after each change to
   * the table.
   */
  @Override
  public Flowable<List<NotificationEntry>> observeAllNotifications() {
    final String _sql = "select * from notificationentry";
    // The query comes from Room's pool once and is kept for the life of the callable below. It is
    // not released after each run, because every table change runs it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom watches the named table and calls the callable again after each change to it,
    // emitting the new list. Subscribers first get the current contents, then a full new list
    // after each insert, update or delete. The false argument means the query does not run inside
    // a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"notificationentry"}, new Callable<List<NotificationEntry>>() {
      @Override
      public List<NotificationEntry> call() throws Exception {
        // Runs on whatever thread RxRoom uses for the query, not on the thread that called
        // observeAllNotifications.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per run instead of being assumed, so the
          // mapping works whatever column order select * returns. A missing column makes
          // getColumnIndexOrThrow throw, and that run fails.
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
          final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
          final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
          final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
          final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
          final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
          final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
          final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
          // Sized to the row count up front. An empty table gives an empty list, never null.
          final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
          // The cursor starts before the first row, so each pass reads one row and the loop stops
          // after the last.
          while(_cursor.moveToNext()) {
            final NotificationEntry _item;
            _item = new NotificationEntry();
            final String _tmpNotificationId;
            // Text columns are checked with isNull first, so a NULL cell becomes a null field
            // instead of depending on what getString returns for NULL.
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _tmpNotificationId = null;
            } else {
              _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            }
            _item.setNotificationId(_tmpNotificationId);
            final boolean _tmpIsSent;
            final int _tmp;
            // Flags come back as integers, and any non-zero value counts as true: 1 gives true, 0
            // gives false, and a stray 2 would also give true.
            _tmp = _cursor.getInt(_cursorIndexOfSent);
            _tmpIsSent = _tmp != 0;
            _item.setSent(_tmpIsSent);
            final boolean _tmpIsSeen;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
            _tmpIsSeen = _tmp_1 != 0;
            _item.setSeen(_tmpIsSeen);
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
            _tmpIsRead = _tmp_2 != 0;
            _item.setRead(_tmpIsRead);
            final boolean _tmpIsConfirmed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
            _tmpIsConfirmed = _tmp_3 != 0;
            _item.setConfirmed(_tmpIsConfirmed);
            final boolean _tmpIsUploaded;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpIsUploaded = _tmp_4 != 0;
            _item.setUploaded(_tmpIsUploaded);
            final int _tmpAlertType;
            // alertType and the other int columns are read with getInt, to match the int setters.
            _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
            _item.setAlertType(_tmpAlertType);
            final String _tmpAlertName;
            if (_cursor.isNull(_cursorIndexOfAlertName)) {
              _tmpAlertName = null;
            } else {
              _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
            }
            _item.setAlertName(_tmpAlertName);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            _item.setSpeed(_tmpSpeed);
            final int _tmpRoadSpeedLimit;
            _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
            _item.setRoadSpeedLimit(_tmpRoadSpeedLimit);
            final long _tmpOdometerValue;
            // odometerValue and later timestamp are read with getLong, so values above the int
            // range survive the round trip. speed and roadSpeedLimit fit the int setters and use
            // getInt.
            _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
            _item.setOdometerValue(_tmpOdometerValue);
            final double _tmpJourneyStartLongitude;
            // Coordinates are read as doubles, by name, so the longitude-before-latitude column
            // order does not matter here.
            _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
            _item.setJourneyStartLongitude(_tmpJourneyStartLongitude);
            final double _tmpJourneyStartLatitude;
            _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
            _item.setJourneyStartLatitude(_tmpJourneyStartLatitude);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            _item.setDateTime(_tmpDateTime);
            final int _tmpAlertTypeId;
            _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
            _item.setAlertTypeId(_tmpAlertTypeId);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            _item.setAddress(_tmpAddress);
            // The remaining text columns, from pulseAlertId to odometerUnit, each turn NULL into
            // null and keep any other value as stored.
            final String _tmpPulseAlertId;
            if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
              _tmpPulseAlertId = null;
            } else {
              _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
            }
            _item.setPulseAlertId(_tmpPulseAlertId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            _item.setServiceId(_tmpServiceId);
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _item.setDriverName(_tmpDriverName);
            final String _tmpVehicleRegistration;
            if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
              _tmpVehicleRegistration = null;
            } else {
              _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
            }
            _item.setVehicleRegistration(_tmpVehicleRegistration);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmpSpeedUnit;
            if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
              _tmpSpeedUnit = null;
            } else {
              _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
            }
            _item.setSpeedUnit(_tmpSpeedUnit);
            final String _tmpOdometerUnit;
            if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
              _tmpOdometerUnit = null;
            } else {
              _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
            }
            _item.setOdometerUnit(_tmpOdometerUnit);
            // Each row becomes a new NotificationEntry, so one emission's list shares no objects
            // with the previous one.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, success or failure. The query itself stays
          // acquired for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to the pool only when this callable is garbage-collected,
        // which happens after the Flowable and its subscribers are gone. Releasing it earlier
        // would let later runs use a query the pool has already given to someone else.
        _statement.release();
      }
    });
  }

  /**
   * Reads the whole table once on the calling thread and returns it as a snapshot list.
   */
  @Override
  public List<NotificationEntry> getAllNotifications() {
    final String _sql = "select * from notificationentry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the Flowable version, this method blocks the caller and queries immediately, so it
    // must not run on a thread where blocking database work is not allowed.
    __db.assertNotSuspendingTransaction();
    // The returned list does not track later table changes. Call the method again, or use
    // observeAllNotifications, to see them.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, and every row is mapped exactly as in observeAllNotifications.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      // Sized to the row count. An empty table returns an empty list rather than null.
      final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntry _item;
        _item = new NotificationEntry();
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        _item.setNotificationId(_tmpNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        // 1 and any other non-zero value give true, and 0 gives false, as in every read in this
        // class.
        _tmpIsSent = _tmp != 0;
        _item.setSent(_tmpIsSent);
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSeen = _tmp_1 != 0;
        _item.setSeen(_tmpIsSeen);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
        _tmpIsRead = _tmp_2 != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        _item.setConfirmed(_tmpIsConfirmed);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        _item.setUploaded(_tmpIsUploaded);
        final int _tmpAlertType;
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        _item.setAlertType(_tmpAlertType);
        final String _tmpAlertName;
        if (_cursor.isNull(_cursorIndexOfAlertName)) {
          _tmpAlertName = null;
        } else {
          _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        }
        _item.setAlertName(_tmpAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _item.setRoadSpeedLimit(_tmpRoadSpeedLimit);
        final long _tmpOdometerValue;
        // odometerValue is read as a long to match the long setter.
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        _item.setOdometerValue(_tmpOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        _item.setJourneyStartLongitude(_tmpJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        _item.setJourneyStartLatitude(_tmpJourneyStartLatitude);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        _item.setAlertTypeId(_tmpAlertTypeId);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final String _tmpPulseAlertId;
        if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
          _tmpPulseAlertId = null;
        } else {
          _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        }
        _item.setPulseAlertId(_tmpPulseAlertId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpServiceId;
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null;
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        }
        _item.setServiceId(_tmpServiceId);
        final String _tmpDriverName;
        if (_cursor.isNull(_cursorIndexOfDriverName)) {
          _tmpDriverName = null;
        } else {
          _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        }
        _item.setDriverName(_tmpDriverName);
        final String _tmpVehicleRegistration;
        if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
          _tmpVehicleRegistration = null;
        } else {
          _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        }
        _item.setVehicleRegistration(_tmpVehicleRegistration);
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
          _tmpSpeedUnit = null;
        } else {
          _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        }
        _item.setSpeedUnit(_tmpSpeedUnit);
        final String _tmpOdometerUnit;
        if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
          _tmpOdometerUnit = null;
        } else {
          _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        }
        _item.setOdometerUnit(_tmpOdometerUnit);
        // Each row adds a new entry, so the caller owns the list and may change it without
        // touching the database.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released. After release the query
      // must not be used, since the pool may give it to another caller.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads, once, the rows whose alertType equals ofType.
   */
  @Override
  public List<NotificationEntry> getNotifications(final int ofType) {
    final String _sql = "select * from notificationentry where alertType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // ofType is bound as an integer to the single placeholder. A type with no stored rows returns
    // an empty list.
    _statement.bindLong(_argIndex, ofType);
    __db.assertNotSuspendingTransaction();
    // Blocking query on the calling thread, after the suspending-transaction check above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column lookup and row mapping are the same as in getAllNotifications. Only the WHERE
      // clause differs.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntry _item;
        _item = new NotificationEntry();
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        _item.setNotificationId(_tmpNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpIsSent = _tmp != 0;
        _item.setSent(_tmpIsSent);
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSeen = _tmp_1 != 0;
        _item.setSeen(_tmpIsSeen);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
        _tmpIsRead = _tmp_2 != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        _item.setConfirmed(_tmpIsConfirmed);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        _item.setUploaded(_tmpIsUploaded);
        final int _tmpAlertType;
        // Every row here has alertType equal to ofType, because the query filtered on it.
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        _item.setAlertType(_tmpAlertType);
        final String _tmpAlertName;
        if (_cursor.isNull(_cursorIndexOfAlertName)) {
          _tmpAlertName = null;
        } else {
          _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        }
        _item.setAlertName(_tmpAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _item.setRoadSpeedLimit(_tmpRoadSpeedLimit);
        final long _tmpOdometerValue;
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        _item.setOdometerValue(_tmpOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        _item.setJourneyStartLongitude(_tmpJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        _item.setJourneyStartLatitude(_tmpJourneyStartLatitude);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        _item.setAlertTypeId(_tmpAlertTypeId);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final String _tmpPulseAlertId;
        if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
          _tmpPulseAlertId = null;
        } else {
          _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        }
        _item.setPulseAlertId(_tmpPulseAlertId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpServiceId;
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null;
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        }
        _item.setServiceId(_tmpServiceId);
        final String _tmpDriverName;
        if (_cursor.isNull(_cursorIndexOfDriverName)) {
          _tmpDriverName = null;
        } else {
          _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        }
        _item.setDriverName(_tmpDriverName);
        final String _tmpVehicleRegistration;
        if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
          _tmpVehicleRegistration = null;
        } else {
          _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        }
        _item.setVehicleRegistration(_tmpVehicleRegistration);
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
          _tmpSpeedUnit = null;
        } else {
          _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        }
        _item.setSpeedUnit(_tmpSpeedUnit);
        final String _tmpOdometerUnit;
        if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
          _tmpOdometerUnit = null;
        } else {
          _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        }
        _item.setOdometerUnit(_tmpOdometerUnit);
        _result.add(_item);
      }
      // The list holds only rows of the requested type, in the order the query returned them; no
      // ORDER BY is given, so that order is not fixed.
      return _result;
    } finally {
      // The cursor and the pooled query are both released, whether mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Stream form of getNotifications that emits the rows of one alertType again after each change
   * to the table.
   */
  @Override
  public Flowable<List<NotificationEntry>> getSubscribeableNotifications(final int ofType) {
    final String _sql = "select * from notificationentry where alertType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound ofType value is fixed for the life of the returned Flowable. To watch a different
    // type, call the method again and use the new Flowable.
    _statement.bindLong(_argIndex, ofType);
    // RxRoom runs the query again after any change to the table, including changes to rows of
    // other types. Such a change still produces a new emission, even if the filtered list looks
    // the same.
    return RxRoom.createFlowable(__db, false, new String[]{"notificationentry"}, new Callable<List<NotificationEntry>>() {
      @Override
      public List<NotificationEntry> call() throws Exception {
        // Runs the same pooled, already bound query on each emission. Its binding is never changed
        // after creation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are found by name and each row is mapped into a new entry, as in
          // getAllNotifications.
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
          final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
          final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
          final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
          final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
          final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
          final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
          final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
          final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NotificationEntry _item;
            _item = new NotificationEntry();
            final String _tmpNotificationId;
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _tmpNotificationId = null;
            } else {
              _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            }
            _item.setNotificationId(_tmpNotificationId);
            final boolean _tmpIsSent;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSent);
            // Any non-zero stored flag is read as true.
            _tmpIsSent = _tmp != 0;
            _item.setSent(_tmpIsSent);
            final boolean _tmpIsSeen;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
            _tmpIsSeen = _tmp_1 != 0;
            _item.setSeen(_tmpIsSeen);
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
            _tmpIsRead = _tmp_2 != 0;
            _item.setRead(_tmpIsRead);
            final boolean _tmpIsConfirmed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
            _tmpIsConfirmed = _tmp_3 != 0;
            _item.setConfirmed(_tmpIsConfirmed);
            final boolean _tmpIsUploaded;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpIsUploaded = _tmp_4 != 0;
            _item.setUploaded(_tmpIsUploaded);
            final int _tmpAlertType;
            _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
            _item.setAlertType(_tmpAlertType);
            final String _tmpAlertName;
            if (_cursor.isNull(_cursorIndexOfAlertName)) {
              _tmpAlertName = null;
            } else {
              _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
            }
            _item.setAlertName(_tmpAlertName);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            _item.setSpeed(_tmpSpeed);
            final int _tmpRoadSpeedLimit;
            _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
            _item.setRoadSpeedLimit(_tmpRoadSpeedLimit);
            final long _tmpOdometerValue;
            _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
            _item.setOdometerValue(_tmpOdometerValue);
            final double _tmpJourneyStartLongitude;
            _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
            _item.setJourneyStartLongitude(_tmpJourneyStartLongitude);
            final double _tmpJourneyStartLatitude;
            _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
            _item.setJourneyStartLatitude(_tmpJourneyStartLatitude);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            _item.setDateTime(_tmpDateTime);
            final int _tmpAlertTypeId;
            _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
            _item.setAlertTypeId(_tmpAlertTypeId);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            _item.setAddress(_tmpAddress);
            final String _tmpPulseAlertId;
            if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
              _tmpPulseAlertId = null;
            } else {
              _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
            }
            _item.setPulseAlertId(_tmpPulseAlertId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            _item.setServiceId(_tmpServiceId);
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _item.setDriverName(_tmpDriverName);
            final String _tmpVehicleRegistration;
            if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
              _tmpVehicleRegistration = null;
            } else {
              _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
            }
            _item.setVehicleRegistration(_tmpVehicleRegistration);
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmpSpeedUnit;
            if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
              _tmpSpeedUnit = null;
            } else {
              _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
            }
            _item.setSpeedUnit(_tmpSpeedUnit);
            final String _tmpOdometerUnit;
            if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
              _tmpOdometerUnit = null;
            } else {
              _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
            }
            _item.setOdometerUnit(_tmpOdometerUnit);
            _result.add(_item);
          }
          // An empty list is emitted, not skipped, when no rows of this type remain.
          return _result;
        } finally {
          // Only the cursor is closed per run. The query is kept for the next change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query, with its bound ofType, goes back to the pool once this callable is collected,
        // after the Flowable is no longer used.
        _statement.release();
      }
    });
  }

  /**
   * Reads, once, the rows marked read but neither uploaded nor confirmed.
   */
  @Override
  public List<NotificationEntry> getReadNotifications() {
    // A row qualifies only when its flags are stored as isRead 1, isUploaded 0 and isConfirmed 0.
    // For example, a read row that is later saved with isUploaded true drops out of this list and,
    // if still unconfirmed, appears in getUploadedNotifications. No row can be in both lists,
    // since one needs isUploaded = 0 and the other isUploaded = 1.
    final String _sql = "select * from notificationentry where isRead = 1 AND isUploaded = 0 AND isConfirmed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Blocking query with no arguments. The conditions are fixed in the SQL text.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name and mapped as in the other reads. Every returned entry will have
      // isRead true and isUploaded and isConfirmed false.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntry _item;
        _item = new NotificationEntry();
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        _item.setNotificationId(_tmpNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpIsSent = _tmp != 0;
        _item.setSent(_tmpIsSent);
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSeen = _tmp_1 != 0;
        _item.setSeen(_tmpIsSeen);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
        _tmpIsRead = _tmp_2 != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        _item.setConfirmed(_tmpIsConfirmed);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        _item.setUploaded(_tmpIsUploaded);
        final int _tmpAlertType;
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        _item.setAlertType(_tmpAlertType);
        final String _tmpAlertName;
        if (_cursor.isNull(_cursorIndexOfAlertName)) {
          _tmpAlertName = null;
        } else {
          _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        }
        _item.setAlertName(_tmpAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _item.setRoadSpeedLimit(_tmpRoadSpeedLimit);
        final long _tmpOdometerValue;
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        _item.setOdometerValue(_tmpOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        _item.setJourneyStartLongitude(_tmpJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        _item.setJourneyStartLatitude(_tmpJourneyStartLatitude);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        _item.setAlertTypeId(_tmpAlertTypeId);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final String _tmpPulseAlertId;
        if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
          _tmpPulseAlertId = null;
        } else {
          _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        }
        _item.setPulseAlertId(_tmpPulseAlertId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpServiceId;
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null;
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        }
        _item.setServiceId(_tmpServiceId);
        final String _tmpDriverName;
        if (_cursor.isNull(_cursorIndexOfDriverName)) {
          _tmpDriverName = null;
        } else {
          _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        }
        _item.setDriverName(_tmpDriverName);
        final String _tmpVehicleRegistration;
        if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
          _tmpVehicleRegistration = null;
        } else {
          _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        }
        _item.setVehicleRegistration(_tmpVehicleRegistration);
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
          _tmpSpeedUnit = null;
        } else {
          _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        }
        _item.setSpeedUnit(_tmpSpeedUnit);
        final String _tmpOdometerUnit;
        if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
          _tmpOdometerUnit = null;
        } else {
          _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        }
        _item.setOdometerUnit(_tmpOdometerUnit);
        _result.add(_item);
      }
      // An empty list means no row currently meets all three flag conditions.
      return _result;
    } finally {
      // The cursor and the query are released on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads, once, the rows marked uploaded but not yet confirmed.
   */
  @Override
  public List<NotificationEntry> getUploadedNotifications() {
    // The isRead and isSent values play no part here. Once a row is saved with isConfirmed true,
    // it leaves both this list and getReadNotifications.
    final String _sql = "select * from notificationentry where isUploaded = 1 AND isConfirmed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Blocking query on the calling thread, after the suspending-transaction check.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Same name-based column lookup and row mapping as the other reads. Every returned entry has
      // isUploaded true and isConfirmed false.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      final List<NotificationEntry> _result = new ArrayList<NotificationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationEntry _item;
        _item = new NotificationEntry();
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        _item.setNotificationId(_tmpNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpIsSent = _tmp != 0;
        _item.setSent(_tmpIsSent);
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSeen = _tmp_1 != 0;
        _item.setSeen(_tmpIsSeen);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
        _tmpIsRead = _tmp_2 != 0;
        _item.setRead(_tmpIsRead);
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        _item.setConfirmed(_tmpIsConfirmed);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        _item.setUploaded(_tmpIsUploaded);
        final int _tmpAlertType;
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        _item.setAlertType(_tmpAlertType);
        final String _tmpAlertName;
        if (_cursor.isNull(_cursorIndexOfAlertName)) {
          _tmpAlertName = null;
        } else {
          _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        }
        _item.setAlertName(_tmpAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _item.setRoadSpeedLimit(_tmpRoadSpeedLimit);
        final long _tmpOdometerValue;
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        _item.setOdometerValue(_tmpOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        _item.setJourneyStartLongitude(_tmpJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        _item.setJourneyStartLatitude(_tmpJourneyStartLatitude);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        _item.setAlertTypeId(_tmpAlertTypeId);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final String _tmpPulseAlertId;
        if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
          _tmpPulseAlertId = null;
        } else {
          _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        }
        _item.setPulseAlertId(_tmpPulseAlertId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpServiceId;
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null;
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        }
        _item.setServiceId(_tmpServiceId);
        final String _tmpDriverName;
        if (_cursor.isNull(_cursorIndexOfDriverName)) {
          _tmpDriverName = null;
        } else {
          _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        }
        _item.setDriverName(_tmpDriverName);
        final String _tmpVehicleRegistration;
        if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
          _tmpVehicleRegistration = null;
        } else {
          _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        }
        _item.setVehicleRegistration(_tmpVehicleRegistration);
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
          _tmpSpeedUnit = null;
        } else {
          _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        }
        _item.setSpeedUnit(_tmpSpeedUnit);
        final String _tmpOdometerUnit;
        if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
          _tmpOdometerUnit = null;
        } else {
          _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        }
        _item.setOdometerUnit(_tmpOdometerUnit);
        _result.add(_item);
      }
      // The caller receives a new list of new entries, separate from anything stored in the
      // database.
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, as in the other one-shot reads.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single entry by id and returns null when none is found.
   */
  @Override
  public NotificationEntry findNotificationByID(final String id) {
    final String _sql = "select * from notificationentry where notificationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method returns null for it.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, as in the list queries, but only one row is mapped.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfirmed");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfAlertName = CursorUtil.getColumnIndexOrThrow(_cursor, "alertName");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "roadSpeedLimit");
      final int _cursorIndexOfOdometerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerValue");
      final int _cursorIndexOfJourneyStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLongitude");
      final int _cursorIndexOfJourneyStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyStartLatitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfAlertTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertTypeId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPulseAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "pulseAlertId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleRegistration");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedUnit");
      final int _cursorIndexOfOdometerUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "odometerUnit");
      final NotificationEntry _result;
      // Only the first row is read. If several rows shared the id, the rest would be ignored. With
      // no row the result is null, so callers must check for null before using it.
      if(_cursor.moveToFirst()) {
        _result = new NotificationEntry();
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        _result.setNotificationId(_tmpNotificationId);
        final boolean _tmpIsSent;
        final int _tmp;
        // Stored flags map to booleans by the same non-zero rule as the list reads.
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpIsSent = _tmp != 0;
        _result.setSent(_tmpIsSent);
        final boolean _tmpIsSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSeen = _tmp_1 != 0;
        _result.setSeen(_tmpIsSeen);
        final boolean _tmpIsRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
        _tmpIsRead = _tmp_2 != 0;
        _result.setRead(_tmpIsRead);
        final boolean _tmpIsConfirmed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfConfirmed);
        _tmpIsConfirmed = _tmp_3 != 0;
        _result.setConfirmed(_tmpIsConfirmed);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        _result.setUploaded(_tmpIsUploaded);
        final int _tmpAlertType;
        _tmpAlertType = _cursor.getInt(_cursorIndexOfAlertType);
        _result.setAlertType(_tmpAlertType);
        final String _tmpAlertName;
        if (_cursor.isNull(_cursorIndexOfAlertName)) {
          _tmpAlertName = null;
        } else {
          _tmpAlertName = _cursor.getString(_cursorIndexOfAlertName);
        }
        _result.setAlertName(_tmpAlertName);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final int _tmpRoadSpeedLimit;
        _tmpRoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _result.setRoadSpeedLimit(_tmpRoadSpeedLimit);
        final long _tmpOdometerValue;
        _tmpOdometerValue = _cursor.getLong(_cursorIndexOfOdometerValue);
        _result.setOdometerValue(_tmpOdometerValue);
        final double _tmpJourneyStartLongitude;
        _tmpJourneyStartLongitude = _cursor.getDouble(_cursorIndexOfJourneyStartLongitude);
        _result.setJourneyStartLongitude(_tmpJourneyStartLongitude);
        final double _tmpJourneyStartLatitude;
        _tmpJourneyStartLatitude = _cursor.getDouble(_cursorIndexOfJourneyStartLatitude);
        _result.setJourneyStartLatitude(_tmpJourneyStartLatitude);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _result.setDateTime(_tmpDateTime);
        final int _tmpAlertTypeId;
        _tmpAlertTypeId = _cursor.getInt(_cursorIndexOfAlertTypeId);
        _result.setAlertTypeId(_tmpAlertTypeId);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _result.setAddress(_tmpAddress);
        final String _tmpPulseAlertId;
        if (_cursor.isNull(_cursorIndexOfPulseAlertId)) {
          _tmpPulseAlertId = null;
        } else {
          _tmpPulseAlertId = _cursor.getString(_cursorIndexOfPulseAlertId);
        }
        _result.setPulseAlertId(_tmpPulseAlertId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpServiceId;
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null;
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        }
        _result.setServiceId(_tmpServiceId);
        final String _tmpDriverName;
        if (_cursor.isNull(_cursorIndexOfDriverName)) {
          _tmpDriverName = null;
        } else {
          _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
        }
        _result.setDriverName(_tmpDriverName);
        final String _tmpVehicleRegistration;
        if (_cursor.isNull(_cursorIndexOfVehicleRegistration)) {
          _tmpVehicleRegistration = null;
        } else {
          _tmpVehicleRegistration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        }
        _result.setVehicleRegistration(_tmpVehicleRegistration);
        final String _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _result.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedUnit)) {
          _tmpSpeedUnit = null;
        } else {
          _tmpSpeedUnit = _cursor.getString(_cursorIndexOfSpeedUnit);
        }
        _result.setSpeedUnit(_tmpSpeedUnit);
        final String _tmpOdometerUnit;
        if (_cursor.isNull(_cursorIndexOfOdometerUnit)) {
          _tmpOdometerUnit = null;
        } else {
          _tmpOdometerUnit = _cursor.getString(_cursorIndexOfOdometerUnit);
        }
        _result.setOdometerUnit(_tmpOdometerUnit);
      } else {
        // An empty result, including the null-id case, produces null rather than an empty entry.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }
}
