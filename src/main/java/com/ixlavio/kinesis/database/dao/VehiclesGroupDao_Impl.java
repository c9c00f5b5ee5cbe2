/*
 * Stores and reads VehiclesGroup rows through Room. The constructor builds one reusable statement
 * for each write: insert-or-replace, delete by id, update by id and delete all. Each write method
 * runs its statement inside a database transaction that is ended in a finally block. The two read
 * methods acquire a RoomSQLiteQuery, find the column indexes by name, copy each row into a new
 * VehiclesGroup, and always close the cursor and release the query. Every method first asserts
 * that it is not inside a suspending transaction, so each call blocks the calling thread.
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

import com.ixlavio.kinesis.database.entities.VehiclesGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VehiclesGroupDao_Impl implements VehiclesGroupDao {
  // The database that every adapter and statement is bound to; it also owns the transactions each
  // method opens.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVehiclesGroup;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVehiclesGroup;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVehiclesGroup;

  private final SharedSQLiteStatement __preparedStmtOfClearVehicleGroup;

  public VehiclesGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, inserting a group whose id already exists overwrites that row instead of
    // failing on the conflict. Bind positions follow the column list: 1 to 4 are the nullable
    // strings and 5 is members.
    this.__insertionAdapterOfVehiclesGroup = new EntityInsertionAdapter<VehiclesGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VehiclesGroup`(`id`,`name`,`color`,`type`,`members`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehiclesGroup value) {
        // A null string is bound as SQL NULL on its own branch, because bindString does not accept
        // null.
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
        // members comes from a primitive getter, so it has no null branch and is never stored as
        // NULL by this path.
        stmt.bindLong(5, value.getMembers());
      }
    };
    // Deletion matches on id only and ignores the other fields of the passed object. A null id
    // binds NULL, and since NULL = NULL is not true in SQL, that matches no row.
    this.__deletionAdapterOfVehiclesGroup = new EntityDeletionOrUpdateAdapter<VehiclesGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VehiclesGroup` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehiclesGroup value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Six parameters are bound: the five new column values, then id again at position 6 for the
    // WHERE clause. Both come from the same getter, so the row is found by the id it writes and
    // this path never changes an id.
    this.__updateAdapterOfVehiclesGroup = new EntityDeletionOrUpdateAdapter<VehiclesGroup>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `VehiclesGroup` SET `id` = ?,`name` = ?,`color` = ?,`type` = ?,`members` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehiclesGroup value) {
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
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    // Compiled once and handed out by acquire; clearVehicleGroup must pair every acquire with a
    // release so the statement can be reused.
    this.__preparedStmtOfClearVehicleGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vehiclesgroup";
        return _query;
      }
    };
  }

  @Override
  public void insertVehicleGroup(final VehiclesGroup telematics) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful runs before endTransaction; an exception
    // skips it, and the change is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVehiclesGroup.insert(telematics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVehicleGroup(final VehiclesGroup telematics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE for this one entity; if no row has its id, nothing is removed and no error
      // is raised.
      __deletionAdapterOfVehiclesGroup.handle(telematics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVehicleGroup(final VehiclesGroup telematics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVehiclesGroup.handle(telematics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearVehicleGroup() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearVehicleGroup.acquire();
    __db.beginTransaction();
    try {
      // Removes every VehiclesGroup row; the affected-row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearVehicleGroup.release(_stmt);
    }
  }

  @Override
  public List<VehiclesGroup> getAllVehicleGroups() {
    final String _sql = "select * from vehiclesgroup";
    // The count of 0 matches the query, which has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up once before the loop, and a missing column throws instead of reading
      // the wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      // The list capacity is taken from the row count; an empty table gives an empty list, never
      // null.
      final List<VehiclesGroup> _result = new ArrayList<VehiclesGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VehiclesGroup _item;
        _item = new VehiclesGroup();
        final String _tmpId;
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
      // Cleanup runs on every exit, including a throw while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VehiclesGroup findVehicleGroupByID(final int id) {
    final String _sql = "select * from vehiclesgroup where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is bound as a long at placeholder 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      final VehiclesGroup _result;
      // Only the first row is read. With no match the method returns null, so callers must check
      // for it.
      if(_cursor.moveToFirst()) {
        _result = new VehiclesGroup();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpMembers;
        _tmpMembers = _cursor.getInt(_cursorIndexOfMembers);
        _result.setMembers(_tmpMembers);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
