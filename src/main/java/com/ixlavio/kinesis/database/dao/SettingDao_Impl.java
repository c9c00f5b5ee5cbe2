/*
 * Stores Setting rows in an SQLite table through Room and reads them back, either once or as
 * RxJava Flowables that re-run their query whenever the setting table changes. The constructor
 * builds an insert-or-replace adapter, a delete-by-key adapter, an update-by-key adapter and one
 * shared statement that empties the table. Each write method runs its adapter or statement inside
 * its own transaction on the shared RoomDatabase. Each row carries a type tag and one value slot
 * per kind (integer, boolean, long, string, float). Every read path maps cursor columns back onto
 * a Setting through its setters.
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

import com.ixlavio.kinesis.database.entities.Setting;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SettingDao_Impl implements SettingDao {
  /**
   * Database that every adapter, statement and query in this class runs against. Transactions
   * opened in the write methods are opened on this same object.
   */
  private final RoomDatabase __db;

  /**
   * Its SQL is INSERT OR REPLACE, so when an insert conflicts with a table constraint, SQLite
   * replaces the existing row instead of throwing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSetting;

  /**
   * Matches rows by setting_key only, so the other fields of the Setting passed in do not affect
   * which row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSetting;

  /**
   * Rewrites every column of the row whose setting_key equals the entity's key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSetting;

  /**
   * Reused by clearSettings through acquire and release, so the compiled DELETE can be shared
   * between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearSettings;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 7 in bind below. Reordering one without
        // the other would write values into the wrong columns.
        return "INSERT OR REPLACE INTO `Setting`(`setting_key`,`setting_type`,`setting_integer`,`setting_boolean`,`setting_long`,`setting_string`,`setting_float`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // A null String goes through bindNull rather than bindString, because the Android SQLite
        // binding rejects a null string argument.
        if (value.getSetting_key() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSetting_key());
        }
        if (value.getSetting_type() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSetting_type());
        }
        // Primitive getters cannot return null, so the int, long and float slots are bound without
        // a null check.
        stmt.bindLong(3, value.getSetting_integer());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read paths treat
        // any non-zero value as true.
        _tmp = value.getSetting_boolean() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getSetting_long());
        if (value.getSetting_string() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSetting_string());
        }
        // The float is widened to a double for binding, and the read paths narrow it back with
        // getFloat.
        stmt.bindDouble(7, value.getSetting_float());
      }
    };
    this.__deletionAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // If the entity's key is null, this compares against NULL, which never matches, so no row
        // is deleted.
        return "DELETE FROM `Setting` WHERE `setting_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        if (value.getSetting_key() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSetting_key());
        }
      }
    };
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: 1 to 7 carry the new column values and 8 carries the key for the
        // WHERE clause. Index 1 and index 8 receive the same key, so the key column itself never
        // changes. OR REPLACE means a uniqueness conflict removes the other row instead of
        // aborting.
        return "UPDATE OR REPLACE `Setting` SET `setting_key` = ?,`setting_type` = ?,`setting_integer` = ?,`setting_boolean` = ?,`setting_long` = ?,`setting_string` = ?,`setting_float` = ? WHERE `setting_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        if (value.getSetting_key() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSetting_key());
        }
        if (value.getSetting_type() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSetting_type());
        }
        stmt.bindLong(3, value.getSetting_integer());
        final int _tmp;
        _tmp = value.getSetting_boolean() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getSetting_long());
        if (value.getSetting_string() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSetting_string());
        }
        stmt.bindDouble(7, value.getSetting_float());
        // Binds the WHERE key again from the same getter as index 1. A null key matches no row, so
        // the update then changes nothing.
        if (value.getSetting_key() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSetting_key());
        }
      }
    };
    this.__preparedStmtOfClearSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row goes. SQLite table names are case-insensitive, so this
        // reaches the `Setting` table used by the adapters.
        final String _query = "DELETE FROM setting";
        return _query;
      }
    };
  }

  @Override
  public void insertSetting(final Setting user) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert returns normally. If the insert
    // throws, the endTransaction in finally closes the transaction unmarked and the change is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSetting.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSetting(final Setting user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A Setting with no matching key deletes nothing and raises no error.
      __deletionAdapterOfSetting.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSetting(final Setting user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Changes only rows whose setting_key equals the entity's key; an unknown key updates
      // nothing.
      __updateAdapterOfSetting.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSettings() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. This returns it to the shared slot even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSettings.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSettings.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Setting>> getAllSettings() {
    // Each time the table listed in createFlowable below is invalidated by a write, RxRoom runs
    // the callable again and emits the fresh list.
    final String _sql = "select * from setting";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs each query outside a transaction. The table-name array is what ties
    // re-emission to writes on setting.
    return RxRoom.createFlowable(__db, false, new String[]{"setting"}, new Callable<List<Setting>>() {
      @Override
      public List<Setting> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per run of the query. The lookup throws if
          // a column is missing, so schema and mapping must stay in step.
          final int _cursorIndexOfSettingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_key");
          final int _cursorIndexOfSettingType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
          final int _cursorIndexOfSettingInteger = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_integer");
          final int _cursorIndexOfSettingBoolean = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_boolean");
          final int _cursorIndexOfSettingLong = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_long");
          final int _cursorIndexOfSettingString = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_string");
          final int _cursorIndexOfSettingFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_float");
          // The list is presized from the row count. An empty table gives an empty list, not null.
          final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Setting _item;
            _item = new Setting();
            final String _tmpSetting_key;
            _tmpSetting_key = _cursor.getString(_cursorIndexOfSettingKey);
            _item.setSetting_key(_tmpSetting_key);
            final String _tmpSetting_type;
            _tmpSetting_type = _cursor.getString(_cursorIndexOfSettingType);
            _item.setSetting_type(_tmpSetting_type);
            final int _tmpSetting_integer;
            _tmpSetting_integer = _cursor.getInt(_cursorIndexOfSettingInteger);
            _item.setSetting_integer(_tmpSetting_integer);
            final boolean _tmpSetting_boolean;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSettingBoolean);
            // For example, a stored 1 gives true, a stored 0 gives false, and any other non-zero
            // value also gives true.
            _tmpSetting_boolean = _tmp != 0;
            _item.setSetting_boolean(_tmpSetting_boolean);
            final long _tmpSetting_long;
            _tmpSetting_long = _cursor.getLong(_cursorIndexOfSettingLong);
            _item.setSetting_long(_tmpSetting_long);
            final String _tmpSetting_string;
            _tmpSetting_string = _cursor.getString(_cursorIndexOfSettingString);
            _item.setSetting_string(_tmpSetting_string);
            final float _tmpSetting_float;
            _tmpSetting_float = _cursor.getFloat(_cursorIndexOfSettingFloat);
            _item.setSetting_float(_tmpSetting_float);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every re-run of call, so it is returned to Room's pool only
        // when this callable is garbage-collected, not after each run.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Setting> findSettingByKey(final String key) {
    final String _sql = "select * from setting where setting_key = ?";
    // The key is bound once, when the Flowable is built, and every later re-run reuses that
    // binding. A null key binds NULL, which matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"setting"}, new Callable<Setting>() {
      @Override
      public Setting call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfSettingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_key");
          final int _cursorIndexOfSettingType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
          final int _cursorIndexOfSettingInteger = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_integer");
          final int _cursorIndexOfSettingBoolean = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_boolean");
          final int _cursorIndexOfSettingLong = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_long");
          final int _cursorIndexOfSettingString = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_string");
          final int _cursorIndexOfSettingFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_float");
          final Setting _result;
          // Only the first matching row is mapped; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Setting();
            final String _tmpSetting_key;
            _tmpSetting_key = _cursor.getString(_cursorIndexOfSettingKey);
            _result.setSetting_key(_tmpSetting_key);
            final String _tmpSetting_type;
            _tmpSetting_type = _cursor.getString(_cursorIndexOfSettingType);
            _result.setSetting_type(_tmpSetting_type);
            final int _tmpSetting_integer;
            _tmpSetting_integer = _cursor.getInt(_cursorIndexOfSettingInteger);
            _result.setSetting_integer(_tmpSetting_integer);
            final boolean _tmpSetting_boolean;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSettingBoolean);
            _tmpSetting_boolean = _tmp != 0;
            _result.setSetting_boolean(_tmpSetting_boolean);
            final long _tmpSetting_long;
            _tmpSetting_long = _cursor.getLong(_cursorIndexOfSettingLong);
            _result.setSetting_long(_tmpSetting_long);
            final String _tmpSetting_string;
            _tmpSetting_string = _cursor.getString(_cursorIndexOfSettingString);
            _result.setSetting_string(_tmpSetting_string);
            final float _tmpSetting_float;
            _tmpSetting_float = _cursor.getFloat(_cursorIndexOfSettingFloat);
            _result.setSetting_float(_tmpSetting_float);
          } else {
            // When no row matches, call returns null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Setting retrieveSettingByKey(final String key) {
    // Blocking, one-shot form of findSettingByKey: it runs the query immediately instead of
    // through a Flowable.
    final String _sql = "select * from setting where setting_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfSettingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_key");
      final int _cursorIndexOfSettingType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
      final int _cursorIndexOfSettingInteger = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_integer");
      final int _cursorIndexOfSettingBoolean = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_boolean");
      final int _cursorIndexOfSettingLong = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_long");
      final int _cursorIndexOfSettingString = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_string");
      final int _cursorIndexOfSettingFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_float");
      final Setting _result;
      if(_cursor.moveToFirst()) {
        _result = new Setting();
        final String _tmpSetting_key;
        _tmpSetting_key = _cursor.getString(_cursorIndexOfSettingKey);
        _result.setSetting_key(_tmpSetting_key);
        final String _tmpSetting_type;
        _tmpSetting_type = _cursor.getString(_cursorIndexOfSettingType);
        _result.setSetting_type(_tmpSetting_type);
        final int _tmpSetting_integer;
        _tmpSetting_integer = _cursor.getInt(_cursorIndexOfSettingInteger);
        _result.setSetting_integer(_tmpSetting_integer);
        final boolean _tmpSetting_boolean;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSettingBoolean);
        _tmpSetting_boolean = _tmp != 0;
        _result.setSetting_boolean(_tmpSetting_boolean);
        final long _tmpSetting_long;
        _tmpSetting_long = _cursor.getLong(_cursorIndexOfSettingLong);
        _result.setSetting_long(_tmpSetting_long);
        final String _tmpSetting_string;
        _tmpSetting_string = _cursor.getString(_cursorIndexOfSettingString);
        _result.setSetting_string(_tmpSetting_string);
        final float _tmpSetting_float;
        _tmpSetting_float = _cursor.getFloat(_cursorIndexOfSettingFloat);
        _result.setSetting_float(_tmpSetting_float);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released right after the cursor closes, because unlike the Flowable paths it
      // is used only once.
      _statement.release();
    }
  }
}
