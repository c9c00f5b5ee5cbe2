/*
 * Maps Customer objects to and from rows of the Customer table through a Room database. The
 * constructor builds four reusable statement helpers once: an insert-or-replace adapter, a
 * delete-by-id adapter, an update-or-replace adapter and a shared delete-all statement. Each of
 * the five write methods wraps one helper in a begin, set-successful and end transaction, so a
 * write that throws is rolled back. Reads take two paths: getAllCustomers returns an RxJava
 * Flowable that runs its query again whenever Room reports a change to the customer table, and
 * findCustomerByID runs one blocking query and returns the first matching row or null. The insert
 * and update adapters bind the same nineteen columns in the same order, with booleans stored as 0
 * or 1, so the SQL column lists, bind indexes and cursor reads must change together.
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

import com.ixlavio.kinesis.database.entities.Customer;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CustomerDao_Impl implements CustomerDao {
  /**
   * The database that every adapter and query here runs against; the write methods also open their
   * transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * With the OR REPLACE conflict clause, a row that breaks a uniqueness constraint is replaced
   * instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCustomer;

  /**
   * Deletes by customer_id alone; the other fields of the Customer passed in are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCustomer;

  /**
   * Rewrites every column of the row whose customer_id matches the Customer passed in.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCustomer;

  /**
   * One compiled delete-all statement that is reused; each acquire must be paired with a release
   * so that later calls can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearCustomers;

  public CustomerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomer = new EntityInsertionAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 19 follow the column list from left to right, and bind below fills
        // them by those same indexes.
        return "INSERT OR REPLACE INTO `Customer`(`customer_id`,`customer_name`,`kinesis_cust_service_tel_no`,`telematics_fleet_type`,`customer_services_tel_no`,`eroute_app_url`,`graphql_token`,`multi_brand_customer`,`show_velos_feature`,`kinesis_core_customer`,`country_code`,`show_telematics_mpg_feature`,`features`,`last_updated`,`has_live_map`,`has_journey_history`,`has_driver_performance`,`has_group_manage`,`atom_only_customer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        // bindString needs a non-null value, so each nullable text field chooses between bindNull
        // and bindString.
        if (value.getCustomer_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCustomer_id());
        }
        if (value.getCustomer_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCustomer_name());
        }
        if (value.getKinesis_cust_service_tel_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKinesis_cust_service_tel_no());
        }
        // telematics_fleet_type is bound as an integer with no null branch, unlike the text fields
        // around it.
        stmt.bindLong(4, value.getTelematics_fleet_type());
        if (value.getCustomer_services_tel_no() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomer_services_tel_no());
        }
        if (value.getEroute_app_url() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEroute_app_url());
        }
        if (value.getGraphql_token() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGraphql_token());
        }
        // Booleans are stored as INTEGER, 1 for true and 0 for false; the readers below treat any
        // non-zero value as true.
        final int _tmp;
        _tmp = value.getMulti_brand_customer() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getShow_velos_feature() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getKinesis_core_customer() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getCountry_code() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry_code());
        }
        final int _tmp_3;
        _tmp_3 = value.getShow_telematics_mpg_feature() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.getFeatures() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFeatures());
        }
        // last_updated is bound as a 64-bit integer, and getLong reads it back the same way.
        stmt.bindLong(14, value.getLast_updated());
        final int _tmp_4;
        _tmp_4 = value.getHas_live_map() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getHas_journey_history() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getHas_driver_performance() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getHas_group_manage() ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.getAtom_only_customer() ? 1 : 0;
        stmt.bindLong(19, _tmp_8);
      }
    };
    this.__deletionAdapterOfCustomer = new EntityDeletionOrUpdateAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // A single placeholder, filled from customer_id by bind below.
        return "DELETE FROM `Customer` WHERE `customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        // A null id binds NULL, and because customer_id = NULL is never true in SQL, that delete
        // removes no rows.
        if (value.getCustomer_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCustomer_id());
        }
      }
    };
    this.__updateAdapterOfCustomer = new EntityDeletionOrUpdateAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // The SET list uses placeholders 1 to 19 in the same order as the insert, and the WHERE
        // clause uses placeholder 20.
        return "UPDATE OR REPLACE `Customer` SET `customer_id` = ?,`customer_name` = ?,`kinesis_cust_service_tel_no` = ?,`telematics_fleet_type` = ?,`customer_services_tel_no` = ?,`eroute_app_url` = ?,`graphql_token` = ?,`multi_brand_customer` = ?,`show_velos_feature` = ?,`kinesis_core_customer` = ?,`country_code` = ?,`show_telematics_mpg_feature` = ?,`features` = ?,`last_updated` = ?,`has_live_map` = ?,`has_journey_history` = ?,`has_driver_performance` = ?,`has_group_manage` = ?,`atom_only_customer` = ? WHERE `customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        if (value.getCustomer_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCustomer_id());
        }
        if (value.getCustomer_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCustomer_name());
        }
        if (value.getKinesis_cust_service_tel_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKinesis_cust_service_tel_no());
        }
        stmt.bindLong(4, value.getTelematics_fleet_type());
        if (value.getCustomer_services_tel_no() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomer_services_tel_no());
        }
        if (value.getEroute_app_url() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEroute_app_url());
        }
        if (value.getGraphql_token() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGraphql_token());
        }
        final int _tmp;
        _tmp = value.getMulti_brand_customer() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getShow_velos_feature() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getKinesis_core_customer() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getCountry_code() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry_code());
        }
        final int _tmp_3;
        _tmp_3 = value.getShow_telematics_mpg_feature() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.getFeatures() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFeatures());
        }
        stmt.bindLong(14, value.getLast_updated());
        final int _tmp_4;
        _tmp_4 = value.getHas_live_map() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getHas_journey_history() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getHas_driver_performance() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getHas_group_manage() ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.getAtom_only_customer() ? 1 : 0;
        stmt.bindLong(19, _tmp_8);
        // Placeholder 20 is the WHERE key and gets the same customer_id as placeholder 1, so this
        // update cannot move a row to a new id; a null id matches no row.
        if (value.getCustomer_id() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCustomer_id());
        }
      }
    };
    this.__preparedStmtOfClearCustomers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every customer row. SQLite matches table names without regard to case, so
        // lower-case customer refers to the Customer table.
        final String _query = "DELETE FROM customer";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one customer in its own transaction. assertNotSuspendingTransaction checks
   * that this blocking call is not made inside a Room suspending transaction. endTransaction in
   * finally commits only after setTransactionSuccessful has run, so an exception from the adapter
   * rolls the insert back.
   */
  @Override
  public void insertCustomer(final Customer customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomer.insert(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction, so if any row's insert throws, rows already written
   * in this call are rolled back too. An empty list commits an empty transaction.
   */
  @Override
  public void insertCustomers(final ArrayList<Customer> customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomer.insert(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle runs the delete bound to this customer's id; an id that is not in the table deletes
   * nothing and does not throw.
   */
  @Override
  public void deleteCustomer(final Customer customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCustomer.handle(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Changes only an existing row with the same customer_id. If no row matches, nothing is written,
   * whereas insertCustomer would add a new row.
   */
  @Override
  public void updateCustomer(final Customer customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCustomer.handle(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The pooled statement is acquired before the transaction begins and released in finally after
   * endTransaction, so it goes back to the pool even when the delete throws.
   */
  @Override
  public void clearCustomers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCustomers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCustomers.release(_stmt);
    }
  }

  /**
   * Returns a stream that emits the whole table when subscribed and again after every change Room
   * reports for the customer table. The query object is acquired once here and shared by every run
   * of call(), so it is released in finalize and not after each query.
   */
  @Override
  public Flowable<List<Customer>> getAllCustomers() {
    final String _sql = "select * from customer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query does not run in a transaction; the table array names the tables whose
    // changes cause call() to run again.
    return RxRoom.createFlowable(__db, false, new String[]{"customer"}, new Callable<List<Customer>>() {
      @Override
      public List<Customer> call() throws Exception {
        // Each emission opens a new cursor, and the finally block closes it even if mapping a row
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per query, not once per row;
          // getColumnIndexOrThrow throws if the result has no column of that name.
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
          final int _cursorIndexOfKinesisCustServiceTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_cust_service_tel_no");
          final int _cursorIndexOfTelematicsFleetType = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_fleet_type");
          final int _cursorIndexOfCustomerServicesTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_services_tel_no");
          final int _cursorIndexOfErouteAppUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eroute_app_url");
          final int _cursorIndexOfGraphqlToken = CursorUtil.getColumnIndexOrThrow(_cursor, "graphql_token");
          final int _cursorIndexOfMultiBrandCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_brand_customer");
          final int _cursorIndexOfShowVelosFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_velos_feature");
          final int _cursorIndexOfKinesisCoreCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_core_customer");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfShowTelematicsMpgFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_telematics_mpg_feature");
          final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfHasLiveMap = CursorUtil.getColumnIndexOrThrow(_cursor, "has_live_map");
          final int _cursorIndexOfHasJourneyHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "has_journey_history");
          final int _cursorIndexOfHasDriverPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "has_driver_performance");
          final int _cursorIndexOfHasGroupManage = CursorUtil.getColumnIndexOrThrow(_cursor, "has_group_manage");
          final int _cursorIndexOfAtomOnlyCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "atom_only_customer");
          // The list is sized to the row count up front. An empty table gives an empty list, not
          // null.
          final List<Customer> _result = new ArrayList<Customer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Customer _item;
            _item = new Customer();
            final String _tmpCustomer_id;
            // getString gives null for a NULL cell, so a text field that was stored as null is
            // read back as null.
            _tmpCustomer_id = _cursor.getString(_cursorIndexOfCustomerId);
            _item.setCustomer_id(_tmpCustomer_id);
            final String _tmpCustomer_name;
            _tmpCustomer_name = _cursor.getString(_cursorIndexOfCustomerName);
            _item.setCustomer_name(_tmpCustomer_name);
            final String _tmpKinesis_cust_service_tel_no;
            _tmpKinesis_cust_service_tel_no = _cursor.getString(_cursorIndexOfKinesisCustServiceTelNo);
            _item.setKinesis_cust_service_tel_no(_tmpKinesis_cust_service_tel_no);
            final int _tmpTelematics_fleet_type;
            _tmpTelematics_fleet_type = _cursor.getInt(_cursorIndexOfTelematicsFleetType);
            _item.setTelematics_fleet_type(_tmpTelematics_fleet_type);
            final String _tmpCustomer_services_tel_no;
            _tmpCustomer_services_tel_no = _cursor.getString(_cursorIndexOfCustomerServicesTelNo);
            _item.setCustomer_services_tel_no(_tmpCustomer_services_tel_no);
            final String _tmpEroute_app_url;
            _tmpEroute_app_url = _cursor.getString(_cursorIndexOfErouteAppUrl);
            _item.setEroute_app_url(_tmpEroute_app_url);
            final String _tmpGraphql_token;
            _tmpGraphql_token = _cursor.getString(_cursorIndexOfGraphqlToken);
            _item.setGraphql_token(_tmpGraphql_token);
            final boolean _tmpMulti_brand_customer;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMultiBrandCustomer);
            // Any non-zero integer reads as true; for example, a stored 1 gives true and 0 gives
            // false.
            _tmpMulti_brand_customer = _tmp != 0;
            _item.setMulti_brand_customer(_tmpMulti_brand_customer);
            final boolean _tmpShow_velos_feature;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowVelosFeature);
            _tmpShow_velos_feature = _tmp_1 != 0;
            _item.setShow_velos_feature(_tmpShow_velos_feature);
            final boolean _tmpKinesis_core_customer;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKinesisCoreCustomer);
            _tmpKinesis_core_customer = _tmp_2 != 0;
            _item.setKinesis_core_customer(_tmpKinesis_core_customer);
            final String _tmpCountry_code;
            _tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
            _item.setCountry_code(_tmpCountry_code);
            final boolean _tmpShow_telematics_mpg_feature;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowTelematicsMpgFeature);
            _tmpShow_telematics_mpg_feature = _tmp_3 != 0;
            _item.setShow_telematics_mpg_feature(_tmpShow_telematics_mpg_feature);
            final String _tmpFeatures;
            _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
            _item.setFeatures(_tmpFeatures);
            final long _tmpLast_updated;
            // Read as a long so that the full range written by bindLong is kept.
            _tmpLast_updated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setLast_updated(_tmpLast_updated);
            final boolean _tmpHas_live_map;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfHasLiveMap);
            _tmpHas_live_map = _tmp_4 != 0;
            _item.setHas_live_map(_tmpHas_live_map);
            final boolean _tmpHas_journey_history;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasJourneyHistory);
            _tmpHas_journey_history = _tmp_5 != 0;
            _item.setHas_journey_history(_tmpHas_journey_history);
            final boolean _tmpHas_driver_performance;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasDriverPerformance);
            _tmpHas_driver_performance = _tmp_6 != 0;
            _item.setHas_driver_performance(_tmpHas_driver_performance);
            final boolean _tmpHas_group_manage;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasGroupManage);
            _tmpHas_group_manage = _tmp_7 != 0;
            _item.setHas_group_manage(_tmpHas_group_manage);
            final boolean _tmpAtom_only_customer;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfAtomOnlyCustomer);
            _tmpAtom_only_customer = _tmp_8 != 0;
            _item.setAtom_only_customer(_tmpAtom_only_customer);
            // Rows are added in the order the cursor returns them; the SQL has no ORDER BY.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the shared query object to Room's pool once the Callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking lookup of one customer that runs once on the caller's thread. Unlike getAllCustomers,
   * it releases its query in finally. It returns null when no row matches, which includes a null
   * id, because customer_id = NULL never matches.
   */
  @Override
  public Customer findCustomerByID(final String id) {
    final String _sql = "select * from customer where customer_id = ?";
    // The second argument, 1, is the number of arguments and matches the single placeholder in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // RoomSQLiteQuery numbers its arguments from 1, so _argIndex starts at 1; a null id is bound
    // as NULL and not skipped.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
      final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
      final int _cursorIndexOfKinesisCustServiceTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_cust_service_tel_no");
      final int _cursorIndexOfTelematicsFleetType = CursorUtil.getColumnIndexOrThrow(_cursor, "telematics_fleet_type");
      final int _cursorIndexOfCustomerServicesTelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_services_tel_no");
      final int _cursorIndexOfErouteAppUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eroute_app_url");
      final int _cursorIndexOfGraphqlToken = CursorUtil.getColumnIndexOrThrow(_cursor, "graphql_token");
      final int _cursorIndexOfMultiBrandCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_brand_customer");
      final int _cursorIndexOfShowVelosFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_velos_feature");
      final int _cursorIndexOfKinesisCoreCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesis_core_customer");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfShowTelematicsMpgFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "show_telematics_mpg_feature");
      final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfHasLiveMap = CursorUtil.getColumnIndexOrThrow(_cursor, "has_live_map");
      final int _cursorIndexOfHasJourneyHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "has_journey_history");
      final int _cursorIndexOfHasDriverPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "has_driver_performance");
      final int _cursorIndexOfHasGroupManage = CursorUtil.getColumnIndexOrThrow(_cursor, "has_group_manage");
      final int _cursorIndexOfAtomOnlyCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "atom_only_customer");
      final Customer _result;
      // moveToFirst is false for an empty result. When it is true, only the first row is mapped
      // and any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Customer();
        final String _tmpCustomer_id;
        _tmpCustomer_id = _cursor.getString(_cursorIndexOfCustomerId);
        _result.setCustomer_id(_tmpCustomer_id);
        final String _tmpCustomer_name;
        _tmpCustomer_name = _cursor.getString(_cursorIndexOfCustomerName);
        _result.setCustomer_name(_tmpCustomer_name);
        final String _tmpKinesis_cust_service_tel_no;
        _tmpKinesis_cust_service_tel_no = _cursor.getString(_cursorIndexOfKinesisCustServiceTelNo);
        _result.setKinesis_cust_service_tel_no(_tmpKinesis_cust_service_tel_no);
        final int _tmpTelematics_fleet_type;
        _tmpTelematics_fleet_type = _cursor.getInt(_cursorIndexOfTelematicsFleetType);
        _result.setTelematics_fleet_type(_tmpTelematics_fleet_type);
        final String _tmpCustomer_services_tel_no;
        _tmpCustomer_services_tel_no = _cursor.getString(_cursorIndexOfCustomerServicesTelNo);
        _result.setCustomer_services_tel_no(_tmpCustomer_services_tel_no);
        final String _tmpEroute_app_url;
        _tmpEroute_app_url = _cursor.getString(_cursorIndexOfErouteAppUrl);
        _result.setEroute_app_url(_tmpEroute_app_url);
        final String _tmpGraphql_token;
        _tmpGraphql_token = _cursor.getString(_cursorIndexOfGraphqlToken);
        _result.setGraphql_token(_tmpGraphql_token);
        final boolean _tmpMulti_brand_customer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMultiBrandCustomer);
        _tmpMulti_brand_customer = _tmp != 0;
        _result.setMulti_brand_customer(_tmpMulti_brand_customer);
        final boolean _tmpShow_velos_feature;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowVelosFeature);
        _tmpShow_velos_feature = _tmp_1 != 0;
        _result.setShow_velos_feature(_tmpShow_velos_feature);
        final boolean _tmpKinesis_core_customer;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKinesisCoreCustomer);
        _tmpKinesis_core_customer = _tmp_2 != 0;
        _result.setKinesis_core_customer(_tmpKinesis_core_customer);
        final String _tmpCountry_code;
        _tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
        _result.setCountry_code(_tmpCountry_code);
        final boolean _tmpShow_telematics_mpg_feature;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowTelematicsMpgFeature);
        _tmpShow_telematics_mpg_feature = _tmp_3 != 0;
        _result.setShow_telematics_mpg_feature(_tmpShow_telematics_mpg_feature);
        final String _tmpFeatures;
        _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
        _result.setFeatures(_tmpFeatures);
        final long _tmpLast_updated;
        _tmpLast_updated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLast_updated(_tmpLast_updated);
        final boolean _tmpHas_live_map;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasLiveMap);
        _tmpHas_live_map = _tmp_4 != 0;
        _result.setHas_live_map(_tmpHas_live_map);
        final boolean _tmpHas_journey_history;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasJourneyHistory);
        _tmpHas_journey_history = _tmp_5 != 0;
        _result.setHas_journey_history(_tmpHas_journey_history);
        final boolean _tmpHas_driver_performance;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasDriverPerformance);
        _tmpHas_driver_performance = _tmp_6 != 0;
        _result.setHas_driver_performance(_tmpHas_driver_performance);
        final boolean _tmpHas_group_manage;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfHasGroupManage);
        _tmpHas_group_manage = _tmp_7 != 0;
        _result.setHas_group_manage(_tmpHas_group_manage);
        final boolean _tmpAtom_only_customer;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfAtomOnlyCustomer);
        _tmpAtom_only_customer = _tmp_8 != 0;
        _result.setAtom_only_customer(_tmpAtom_only_customer);
      } else {
        // No matching row gives null, so callers must check for it before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first and the query returned to the pool afterwards, on both the
      // success and the failure path.
      _cursor.close();
      _statement.release();
    }
  }
}
