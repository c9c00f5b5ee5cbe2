/*
 * Stores Telematics records in an SQLite table through Room, keyed by telematics_object_id, using
 * blocking calls only. The constructor builds an insert-or-replace adapter, a delete-by-id
 * adapter, an update-by-id adapter and one shared statement that empties the table. Each write
 * runs inside its own transaction on the shared RoomDatabase. All eight columns are strings, and
 * each is bound as NULL when its getter returns null. The read methods build each row through the
 * eight-argument Telematics constructor in column order, then close the cursor and release the
 * query in a finally block.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlavio.kinesis.database.entities.Telematics;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TelematicsDao_Impl implements TelematicsDao {
  /**
   * Database shared by every adapter, statement and query in this class, including the
   * transactions opened by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a constraint conflict replaces the existing row instead of
   * throwing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTelematics;

  /**
   * Matches rows by telematics_object_id only; the other fields of the passed entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTelematics;

  /**
   * Overwrites all eight columns of the row whose telematics_object_id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTelematics;

  /**
   * Compiled DELETE reused by clearTelematics through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTelematics;

  public TelematicsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTelematics = new EntityInsertionAdapter<Telematics>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes bind indexes 1 to 8 below, so any column change must be made in
        // both places.
        return "INSERT OR REPLACE INTO `Telematics`(`telematics_object_id`,`driver_id`,`driver_name`,`mobile_phone`,`service_id`,`vehicle_registration`,`cardpack_ref`,`type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Telematics value) {
        // The same null test repeats for every column, because bindString does not accept null.
        if (value.getTelematics_object_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTelematics_object_id());
        }
        if (value.getDriver_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDriver_id());
        }
        if (value.getDriver_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDriver_name());
        }
        if (value.getMobile_phone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMobile_phone());
        }
        if (value.getService_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getService_id());
        }
        if (value.getVehicle_registration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVehicle_registration());
        }
        if (value.getCardpack_ref() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCardpack_ref());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
      }
    };
    this.__deletionAdapterOfTelematics = new EntityDeletionOrUpdateAdapter<Telematics>(__db) {
      @Override
      public String createQuery() {
        // A null id compares against NULL, which never matches, so nothing is deleted.
        return "DELETE FROM `Telematics` WHERE `telematics_object_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Telematics value) {
        if (value.getTelematics_object_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTelematics_object_id());
        }
      }
    };
    this.__updateAdapterOfTelematics = new EntityDeletionOrUpdateAdapter<Telematics>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: 1 to 8 carry the new values and 9 is the WHERE id. Indexes 1 and 9
        // receive the same id, so the id column is never altered.
        return "UPDATE OR REPLACE `Telematics` SET `telematics_object_id` = ?,`driver_id` = ?,`driver_name` = ?,`mobile_phone` = ?,`service_id` = ?,`vehicle_registration` = ?,`cardpack_ref` = ?,`type` = ? WHERE `telematics_object_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Telematics value) {
        if (value.getTelematics_object_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTelematics_object_id());
        }
        if (value.getDriver_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDriver_id());
        }
        if (value.getDriver_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDriver_name());
        }
        if (value.getMobile_phone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMobile_phone());
        }
        if (value.getService_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getService_id());
        }
        if (value.getVehicle_registration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVehicle_registration());
        }
        if (value.getCardpack_ref() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCardpack_ref());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        // Binds the WHERE id from the same getter as index 1. A null id matches no row, so the
        // update then changes nothing.
        if (value.getTelematics_object_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTelematics_object_id());
        }
      }
    };
    this.__preparedStmtOfClearTelematics = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row. SQLite matches the lowercase table name to `Telematics`
        // case-insensitively.
        final String _query = "DELETE FROM telematics";
        return _query;
      }
    };
  }

  @Override
  public void insertTelematics(final Telematics telematics) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, the transaction ends without setTransactionSuccessful being called
    // and is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTelematics.insert(telematics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTelematics(final Telematics telematics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A Telematics whose id is not stored deletes nothing and raises no error.
      __deletionAdapterOfTelematics.handle(telematics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTelematics(final Telematics telematics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Changes only the row with the entity's id; an unknown id updates nothing.
      __updateAdapterOfTelematics.handle(telematics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTelematics() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTelematics.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTelematics.release(_stmt);
    }
  }

  @Override
  public List<Telematics> getAllTelematics() {
    final String _sql = "select * from telematics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag uses the cursor as returned rather than asking for a copy.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The columns are looked up by name once before iterating. The lookup throws if any column
      // is missing.
      final int _cursorIndexOfTelematicsObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_object_id");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfCardpackRef = CursorUtil.getColumnIndexOrThrow(_cursor, "cardpack_ref");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is presized from the row count. An empty table gives an empty list, never null.
      final List<Telematics> _result = new ArrayList<Telematics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Telematics _item;
        final String _tmpTelematics_object_id;
        _tmpTelematics_object_id = _cursor.getString(_cursorIndexOfTelematicsObjectId);
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpCardpack_ref;
        _tmpCardpack_ref = _cursor.getString(_cursorIndexOfCardpackRef);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // Arguments follow the column order: object id, driver id, driver name, mobile phone,
        // service id, vehicle registration, cardpack ref, type. Swapping any two would silently
        // mix up fields.
        _item = new Telematics(_tmpTelematics_object_id,_tmpDriver_id,_tmpDriver_name,_tmpMobile_phone,_tmpService_id,_tmpVehicle_registration,_tmpCardpack_ref,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Telematics findTelematicsByID(final int id) {
    final String _sql = "select * from telematics where telematics_object_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long parameter against telematics_object_id.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTelematicsObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_object_id");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfCardpackRef = CursorUtil.getColumnIndexOrThrow(_cursor, "cardpack_ref");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Telematics _result;
      // Only the first matching row is mapped. With no match, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpTelematics_object_id;
        _tmpTelematics_object_id = _cursor.getString(_cursorIndexOfTelematicsObjectId);
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpCardpack_ref;
        _tmpCardpack_ref = _cursor.getString(_cursorIndexOfCardpackRef);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result = new Telematics(_tmpTelematics_object_id,_tmpDriver_id,_tmpDriver_name,_tmpMobile_phone,_tmpService_id,_tmpVehicle_registration,_tmpCardpack_ref,_tmpType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after the cursor closes, so the pooled statement is returned even
      // when mapping throws.
      _statement.release();
    }
  }
}
