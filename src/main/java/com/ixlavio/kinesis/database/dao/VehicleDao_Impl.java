/*
 * Maps Vehicle objects to and from rows of the SQLite table `Vehicle` through Room, implementing
 * the VehicleDao interface. The constructor builds four reusable statement helpers on one shared
 * RoomDatabase: an insert-or-replace adapter, a delete-by-id adapter, an update-by-id adapter and
 * a statement that empties the table. Each write method wraps its helper in its own transaction.
 * Each read method takes a pooled query, walks a Cursor and rebuilds Vehicle objects column by
 * column. The 27 columns are bound and read in one fixed order throughout, so a change to the
 * entity's columns must be carried into every SQL string, bind method and constructor call here.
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

import com.ixlavio.kinesis.database.entities.Vehicle;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VehicleDao_Impl implements VehicleDao {
  // Database that every helper and query below runs against; the same instance begins, marks and
  // ends each transaction.
  private final RoomDatabase __db;

  // Writes one Vehicle with INSERT OR REPLACE, binding all 27 columns in the table's column order.
  private final EntityInsertionAdapter<Vehicle> __insertionAdapterOfVehicle;

  // Removes the row whose id equals the entity's id; no other field of the passed Vehicle is read.
  private final EntityDeletionOrUpdateAdapter<Vehicle> __deletionAdapterOfVehicle;

  // Rewrites every column of the row matched by id, with the id bound twice.
  private final EntityDeletionOrUpdateAdapter<Vehicle> __updateAdapterOfVehicle;

  // A single reusable statement that deletes all rows; each use must acquire it and then release
  // it.
  private final SharedSQLiteStatement __preparedStmtOfClearVehicles;

  // Only builds the helpers and runs no SQL itself; each helper touches the database only when a
  // DAO method uses it.
  public VehicleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicle = new EntityInsertionAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n receives the nth column in this list. OR REPLACE means that a new row
        // clashing with an existing one on a uniqueness constraint deletes the old row instead of
        // failing. So inserting a Vehicle twice with the same key leaves one row holding the
        // latest values.
        return "INSERT OR REPLACE INTO `Vehicle`(`id`,`private_vehicle`,`driver_id`,`post_code`,`speed`,`lon`,`driver_name`,`direction`,`mobile_phone`,`speed_measure_text`,`groups`,`service_id`,`lat`,`device_group_color`,`town`,`driver_name_list_display`,`country`,`driver_group_color`,`group_color`,`street`,`ignition`,`time`,`device_groups`,`vehicle_registration`,`driver_groups`,`visible`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vehicle value) {
        // Positions start at 1, following SQLite's parameter numbering; reordering these binds
        // without reordering the column list above would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0, which is the encoding the
        // read methods decode with a != 0 test.
        _tmp = value.getPrivate_vehicle() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // A null String binds SQL NULL instead of reaching bindString, which the Android statement
        // does not accept with null; every String column below repeats this check.
        if (value.getDriver_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDriver_id());
        }
        if (value.getPost_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPost_code());
        }
        // Numeric fields are bound without a null check; speed goes in as an integer value.
        stmt.bindLong(5, value.getSpeed());
        // Coordinates and direction bind as floating-point values through bindDouble, the form the
        // readers take back with getDouble.
        stmt.bindDouble(6, value.getLon());
        if (value.getDriver_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDriver_name());
        }
        stmt.bindDouble(8, value.getDirection());
        if (value.getMobile_phone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMobile_phone());
        }
        if (value.getSpeed_measure_text() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSpeed_measure_text());
        }
        if (value.getGroups() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGroups());
        }
        if (value.getService_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getService_id());
        }
        stmt.bindDouble(13, value.getLat());
        if (value.getDevice_group_color() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDevice_group_color());
        }
        if (value.getTown() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTown());
        }
        if (value.getDriver_name_list_display() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDriver_name_list_display());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCountry());
        }
        if (value.getDriver_group_color() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDriver_group_color());
        }
        if (value.getGroup_color() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGroup_color());
        }
        if (value.getStreet() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStreet());
        }
        if (value.getIgnition() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIgnition());
        }
        // time is bound as text exactly as the getter returns it, so any comparison or ordering on
        // this column in SQL would be textual.
        if (value.getTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getTime());
        }
        if (value.getDevice_groups() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDevice_groups());
        }
        if (value.getVehicle_registration() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getVehicle_registration());
        }
        if (value.getDriver_groups() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDriver_groups());
        }
        // Same 1/0 encoding as private_vehicle, here for visible at position 26.
        final int _tmp_1;
        _tmp_1 = value.getVisible() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        // type is the last column, so placeholder 27 closes the list; an added column would need a
        // 28th placeholder here and would move the update adapter's WHERE index.
        if (value.getType() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getType());
        }
      }
    };
    // Deletion is keyed on id alone.
    this.__deletionAdapterOfVehicle = new EntityDeletionOrUpdateAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // If no row has that id, the DELETE changes nothing and raises no error.
        return "DELETE FROM `Vehicle` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vehicle value) {
        // Only the id is bound, so a Vehicle whose other fields are stale or default still deletes
        // the stored row with the same id.
        stmt.bindLong(1, value.getId());
      }
    };
    // Uses the insert adapter's column order for positions 1 to 27 and binds the id again at 28
    // for the WHERE clause.
    this.__updateAdapterOfVehicle = new EntityDeletionOrUpdateAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values clash with a uniqueness constraint on some other row,
        // SQLite deletes that other row instead of aborting. The target row is found by id, and
        // SET id receives the same getId value, so the row keeps its id.
        return "UPDATE OR REPLACE `Vehicle` SET `id` = ?,`private_vehicle` = ?,`driver_id` = ?,`post_code` = ?,`speed` = ?,`lon` = ?,`driver_name` = ?,`direction` = ?,`mobile_phone` = ?,`speed_measure_text` = ?,`groups` = ?,`service_id` = ?,`lat` = ?,`device_group_color` = ?,`town` = ?,`driver_name_list_display` = ?,`country` = ?,`driver_group_color` = ?,`group_color` = ?,`street` = ?,`ignition` = ?,`time` = ?,`device_groups` = ?,`vehicle_registration` = ?,`driver_groups` = ?,`visible` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vehicle value) {
        // Example: for a Vehicle with id 7, position 1 gets 7 for SET id and position 28 gets 7
        // again for WHERE id.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.getPrivate_vehicle() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getDriver_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDriver_id());
        }
        if (value.getPost_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPost_code());
        }
        stmt.bindLong(5, value.getSpeed());
        stmt.bindDouble(6, value.getLon());
        if (value.getDriver_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDriver_name());
        }
        stmt.bindDouble(8, value.getDirection());
        if (value.getMobile_phone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMobile_phone());
        }
        if (value.getSpeed_measure_text() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSpeed_measure_text());
        }
        if (value.getGroups() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGroups());
        }
        if (value.getService_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getService_id());
        }
        stmt.bindDouble(13, value.getLat());
        if (value.getDevice_group_color() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDevice_group_color());
        }
        if (value.getTown() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTown());
        }
        if (value.getDriver_name_list_display() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDriver_name_list_display());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCountry());
        }
        if (value.getDriver_group_color() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDriver_group_color());
        }
        if (value.getGroup_color() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGroup_color());
        }
        if (value.getStreet() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStreet());
        }
        if (value.getIgnition() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIgnition());
        }
        if (value.getTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getTime());
        }
        if (value.getDevice_groups() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDevice_groups());
        }
        if (value.getVehicle_registration() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getVehicle_registration());
        }
        if (value.getDriver_groups() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDriver_groups());
        }
        final int _tmp_1;
        _tmp_1 = value.getVisible() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        if (value.getType() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getType());
        }
        // Binds the WHERE placeholder; SQLite treats an unbound parameter as NULL, and `id = NULL`
        // would match no row.
        stmt.bindLong(28, value.getId());
      }
    };
    // Built on the same database, so the delete-all statement can be reused across clearVehicles
    // calls instead of being prepared each time.
    this.__preparedStmtOfClearVehicles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause and no parameters, so every row goes; the lowercase name still reaches
        // `Vehicle` because SQLite table names are case-insensitive.
        final String _query = "DELETE FROM vehicle";
        return _query;
      }
    };
  }

  @Override
  public void insertVehicle(final Vehicle vehicle) {
    // Room check that throws before any work starts if this blocking method is called from within
    // a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Begin, mark successful and end must stay in this order, because endTransaction commits only
    // when the transaction was marked successful first.
    __db.beginTransaction();
    try {
      // The adapter prepares its INSERT, fills it through bind above and runs it once for this
      // vehicle.
      __insertionAdapterOfVehicle.insert(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      // Reached on every path, so the transaction is closed even when the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVehicle(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds only the id via the deletion adapter's bind and runs the DELETE.
      __deletionAdapterOfVehicle.handle(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVehicle(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds all 28 positions through the update adapter's bind and runs the UPDATE once.
      __updateAdapterOfVehicle.handle(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearVehicles() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends, so every path,
    // including a failed delete, hands the statement back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearVehicles.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the statement back so the next clearVehicles call can reuse it.
      __preparedStmtOfClearVehicles.release(_stmt);
    }
  }

  @Override
  public List<Vehicle> getAllVehicles() {
    // No ORDER BY, so the list follows whatever order SQLite returns rows in, and that order is
    // not guaranteed.
    final String _sql = "select * from vehicle";
    // Takes a pooled query object sized for zero arguments; it returns to the pool in the finally
    // block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query synchronously and returns a cursor positioned before the first row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once before the loop, so reading does not depend on
      // the order select * yields columns in; a missing column throws here, before any Vehicle is
      // built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "private_vehicle");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "post_code");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfSpeedMeasureText = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_measure_text");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfDeviceGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_group_color");
      final int _cursorIndexOfTown = CursorUtil.getColumnIndexOrThrow(_cursor, "town");
      final int _cursorIndexOfDriverNameListDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name_list_display");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDriverGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_group_color");
      final int _cursorIndexOfGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "group_color");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfDriverGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_groups");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Pre-sized to the row count; an empty table yields an empty list, never null.
      final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
      // moveToNext starts from before the first row, so each pass reads exactly one row and the
      // loop stops after the last.
      while (_cursor.moveToNext()) {
        final Vehicle _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpPrivate_vehicle;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPrivateVehicle);
        // Turns the stored integer back into a boolean: 0 gives false and any other value, such as
        // 1, gives true.
        _tmpPrivate_vehicle = _tmp != 0;
        final String _tmpDriver_id;
        // getString returns null for a NULL cell, so String fields written with bindNull come back
        // as null.
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpPost_code;
        _tmpPost_code = _cursor.getString(_cursorIndexOfPostCode);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final double _tmpDirection;
        // Direction is read as a double, matching the bindDouble used when writing it.
        _tmpDirection = _cursor.getDouble(_cursorIndexOfDirection);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpSpeed_measure_text;
        _tmpSpeed_measure_text = _cursor.getString(_cursorIndexOfSpeedMeasureText);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpDevice_group_color;
        _tmpDevice_group_color = _cursor.getString(_cursorIndexOfDeviceGroupColor);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpDriver_name_list_display;
        _tmpDriver_name_list_display = _cursor.getString(_cursorIndexOfDriverNameListDisplay);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDriver_group_color;
        _tmpDriver_group_color = _cursor.getString(_cursorIndexOfDriverGroupColor);
        final String _tmpGroup_color;
        _tmpGroup_color = _cursor.getString(_cursorIndexOfGroupColor);
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpIgnition;
        _tmpIgnition = _cursor.getString(_cursorIndexOfIgnition);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpDevice_groups;
        _tmpDevice_groups = _cursor.getString(_cursorIndexOfDeviceGroups);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpDriver_groups;
        _tmpDriver_groups = _cursor.getString(_cursorIndexOfDriverGroups);
        final boolean _tmpVisible;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        // Same nonzero test for visible: 1 gives true, 0 gives false.
        _tmpVisible = _tmp_1 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // The arguments follow the table's column order and must match the Vehicle constructor's
        // parameter order exactly; swapping two adjacent String arguments would still compile but
        // would put values in the wrong fields.
        _item = new Vehicle(_tmpId,_tmpPrivate_vehicle,_tmpDriver_id,_tmpPost_code,_tmpSpeed,_tmpLon,_tmpDriver_name,_tmpDirection,_tmpMobile_phone,_tmpSpeed_measure_text,_tmpGroups,_tmpService_id,_tmpLat,_tmpDevice_group_color,_tmpTown,_tmpDriver_name_list_display,_tmpCountry,_tmpDriver_group_color,_tmpGroup_color,_tmpStreet,_tmpIgnition,_tmpTime,_tmpDevice_groups,_tmpVehicle_registration,_tmpDriver_groups,_tmpVisible,_tmpType);
        _result.add(_item);
      }
      // The list is returned before the finally block runs, but it holds only plain objects, so
      // closing the cursor afterward leaves it intact.
      return _result;
    } finally {
      // Runs even if reading a row throws, so the cursor and its database resources are always
      // freed.
      _cursor.close();
      // The pooled query goes back only after the cursor that used it is closed.
      _statement.release();
    }
  }

  @Override
  public Vehicle findVehicleByID(final int id) {
    final String _sql = "select * from vehicle where id = ?";
    // Pool entry sized for one argument, matching the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the id to the first placeholder as a long; _argIndex starts at 1 because SQL
    // parameters count from 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Same synchronous query and by-name column lookup as getAllVehicles, so a column mismatch
    // throws the same way.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "private_vehicle");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "post_code");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfSpeedMeasureText = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_measure_text");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfDeviceGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_group_color");
      final int _cursorIndexOfTown = CursorUtil.getColumnIndexOrThrow(_cursor, "town");
      final int _cursorIndexOfDriverNameListDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name_list_display");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDriverGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_group_color");
      final int _cursorIndexOfGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "group_color");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfDriverGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_groups");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Vehicle _result;
      // Only the first row is read; moveToFirst returns false on an empty result, which leads to
      // the null branch.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpPrivate_vehicle;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPrivateVehicle);
        _tmpPrivate_vehicle = _tmp != 0;
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpPost_code;
        _tmpPost_code = _cursor.getString(_cursorIndexOfPostCode);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final double _tmpDirection;
        _tmpDirection = _cursor.getDouble(_cursorIndexOfDirection);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpSpeed_measure_text;
        _tmpSpeed_measure_text = _cursor.getString(_cursorIndexOfSpeedMeasureText);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpDevice_group_color;
        _tmpDevice_group_color = _cursor.getString(_cursorIndexOfDeviceGroupColor);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpDriver_name_list_display;
        _tmpDriver_name_list_display = _cursor.getString(_cursorIndexOfDriverNameListDisplay);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDriver_group_color;
        _tmpDriver_group_color = _cursor.getString(_cursorIndexOfDriverGroupColor);
        final String _tmpGroup_color;
        _tmpGroup_color = _cursor.getString(_cursorIndexOfGroupColor);
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpIgnition;
        _tmpIgnition = _cursor.getString(_cursorIndexOfIgnition);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpDevice_groups;
        _tmpDevice_groups = _cursor.getString(_cursorIndexOfDeviceGroups);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpDriver_groups;
        _tmpDriver_groups = _cursor.getString(_cursorIndexOfDriverGroups);
        final boolean _tmpVisible;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _tmpVisible = _tmp_1 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result = new Vehicle(_tmpId,_tmpPrivate_vehicle,_tmpDriver_id,_tmpPost_code,_tmpSpeed,_tmpLon,_tmpDriver_name,_tmpDirection,_tmpMobile_phone,_tmpSpeed_measure_text,_tmpGroups,_tmpService_id,_tmpLat,_tmpDevice_group_color,_tmpTown,_tmpDriver_name_list_display,_tmpCountry,_tmpDriver_group_color,_tmpGroup_color,_tmpStreet,_tmpIgnition,_tmpTime,_tmpDevice_groups,_tmpVehicle_registration,_tmpDriver_groups,_tmpVisible,_tmpType);
      } else {
        // A missing id is reported as null rather than as an exception, so callers must check for
        // null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Vehicle findVehicleByServiceID(final String id) {
    // Nothing in this query limits matches to one row; if several rows share a service_id, only
    // the first one the cursor yields is returned, and with no ORDER BY which row that is has no
    // fixed rule.
    final String _sql = "select * from vehicle where service_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and since `service_id = NULL` is never true in SQL, it finds
    // no row and the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Checked after binding but before querying, so a violation throws without touching the
    // database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "private_vehicle");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "post_code");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfSpeedMeasureText = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_measure_text");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfDeviceGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "device_group_color");
      final int _cursorIndexOfTown = CursorUtil.getColumnIndexOrThrow(_cursor, "town");
      final int _cursorIndexOfDriverNameListDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name_list_display");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDriverGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_group_color");
      final int _cursorIndexOfGroupColor = CursorUtil.getColumnIndexOrThrow(_cursor, "group_color");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfVehicleRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_registration");
      final int _cursorIndexOfDriverGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_groups");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Vehicle _result;
      // Same single-row read as findVehicleByID: only the first matching row is decoded.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpPrivate_vehicle;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPrivateVehicle);
        _tmpPrivate_vehicle = _tmp != 0;
        final String _tmpDriver_id;
        _tmpDriver_id = _cursor.getString(_cursorIndexOfDriverId);
        final String _tmpPost_code;
        _tmpPost_code = _cursor.getString(_cursorIndexOfPostCode);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        final String _tmpDriver_name;
        _tmpDriver_name = _cursor.getString(_cursorIndexOfDriverName);
        final double _tmpDirection;
        _tmpDirection = _cursor.getDouble(_cursorIndexOfDirection);
        final String _tmpMobile_phone;
        _tmpMobile_phone = _cursor.getString(_cursorIndexOfMobilePhone);
        final String _tmpSpeed_measure_text;
        _tmpSpeed_measure_text = _cursor.getString(_cursorIndexOfSpeedMeasureText);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        final String _tmpService_id;
        _tmpService_id = _cursor.getString(_cursorIndexOfServiceId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final String _tmpDevice_group_color;
        _tmpDevice_group_color = _cursor.getString(_cursorIndexOfDeviceGroupColor);
        final String _tmpTown;
        _tmpTown = _cursor.getString(_cursorIndexOfTown);
        final String _tmpDriver_name_list_display;
        _tmpDriver_name_list_display = _cursor.getString(_cursorIndexOfDriverNameListDisplay);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDriver_group_color;
        _tmpDriver_group_color = _cursor.getString(_cursorIndexOfDriverGroupColor);
        final String _tmpGroup_color;
        _tmpGroup_color = _cursor.getString(_cursorIndexOfGroupColor);
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpIgnition;
        _tmpIgnition = _cursor.getString(_cursorIndexOfIgnition);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpDevice_groups;
        _tmpDevice_groups = _cursor.getString(_cursorIndexOfDeviceGroups);
        final String _tmpVehicle_registration;
        _tmpVehicle_registration = _cursor.getString(_cursorIndexOfVehicleRegistration);
        final String _tmpDriver_groups;
        _tmpDriver_groups = _cursor.getString(_cursorIndexOfDriverGroups);
        final boolean _tmpVisible;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _tmpVisible = _tmp_1 != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result = new Vehicle(_tmpId,_tmpPrivate_vehicle,_tmpDriver_id,_tmpPost_code,_tmpSpeed,_tmpLon,_tmpDriver_name,_tmpDirection,_tmpMobile_phone,_tmpSpeed_measure_text,_tmpGroups,_tmpService_id,_tmpLat,_tmpDevice_group_color,_tmpTown,_tmpDriver_name_list_display,_tmpCountry,_tmpDriver_group_color,_tmpGroup_color,_tmpStreet,_tmpIgnition,_tmpTime,_tmpDevice_groups,_tmpVehicle_registration,_tmpDriver_groups,_tmpVisible,_tmpType);
      } else {
        // Both an unknown service id and a null argument end here.
        _result = null;
      }
      return _result;
    } finally {
      // Same cleanup order as the other readers: the cursor first, then the pooled statement.
      _cursor.close();
      _statement.release();
    }
  }
}
