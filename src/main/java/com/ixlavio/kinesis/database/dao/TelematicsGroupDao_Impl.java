/*
 * Implements TelematicsGroupDao over a RoomDatabase with an insertion adapter and a shared DELETE
 * statement, both built once in the constructor and reused by every call. Each write wraps its
 * statement in a transaction that is marked successful only after the statement returns. An
 * exception therefore leaves it unmarked, and endTransaction rolls it back. The read runs SELECT *
 * and copies each row into a new TelematicsGroup by column name.
 */
package com.ixlavio.kinesis.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlavio.kinesis.database.entities.TelematicsGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TelematicsGroupDao_Impl implements TelematicsGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTelematicsGroup;

  private final SharedSQLiteStatement __preparedStmtOfClearTelematicsGroup;

  public TelematicsGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTelematicsGroup = new EntityInsertionAdapter<TelematicsGroup>(__db) {
      @Override
      public String createQuery() {
        // The column order sets the bind positions used below: id 1, name 2, color 3, type 4,
        // members 5. On a key clash the old row is replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `TelematicsGroup`(`id`,`name`,`color`,`type`,`members`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TelematicsGroup value) {
        // Each nullable string is bound as SQL NULL when absent, because bindString does not
        // accept null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        stmt.bindLong(5, value.getMembers());
      }
    };
    // Keeps the compiled DELETE for reuse: clearTelematicsGroup acquires it and releases it
    // afterwards.
    this.__preparedStmtOfClearTelematicsGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM telematicsgroup";
        return _query;
      }
    };
  }

  @Override
  public void insertTelematicsGroup(final TelematicsGroup group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTelematicsGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTelematicsGroup() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTelematicsGroup.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on failure as well, so the statement can be handed
      // out again.
      __preparedStmtOfClearTelematicsGroup.release(_stmt);
    }
  }

  @Override
  public List<TelematicsGroup> getAllTelematicsGroups() {
    final String _sql = "select * from telematicsgroup";
    // The query has no placeholders, so it takes zero arguments; the statement is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by name once before the loop. A missing column throws, and the
      // column order of SELECT * does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      // Sized to the row count; for example, 4 rows give a list of 4 groups in cursor order.
      final List<TelematicsGroup> _result = new ArrayList<TelematicsGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TelematicsGroup _item;
        _item = new TelematicsGroup();
        final String _tmpId;
        // A NULL column reads back as a null String.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpMembers;
        _tmpMembers = _cursor.getInt(_cursorIndexOfMembers);
        _item.setMembers(_tmpMembers);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
