/*
 * Runs each CrmContactLookupDao query against a RoomDatabase passed in once at construction and
 * held for the object's life. The constructor prepares three reusable statements: an
 * insert-or-replace adapter, a delete-by-id adapter and a shared delete-all statement. The write
 * methods run these inside begin, set-successful and end transaction blocks. Read methods take a
 * pooled RoomSQLiteQuery, bind their arguments, and walk the returned Cursor into CrmContactLookup
 * objects, a String, an int or a boolean, closing the cursor and releasing the query in finally
 * blocks. The full listing and the by-number lookup also wrap their read in a transaction; the
 * count, type, accountId and exists reads don't.
 */
package com.ralmerix.unity.mobile.android.data.local.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CrmContactLookupDao_Impl implements CrmContactLookupDao {
  // Database that every statement below is compiled against and every transaction is opened on; it
  // is never reassigned.
  private final RoomDatabase __db;

  // Binds all six columns of one entity to the INSERT OR REPLACE statement and is reused for every
  // element of an insert call.
  private final EntityInsertionAdapter<CrmContactLookup> __insertionAdapterOfCrmContactLookup;

  // Deletes by matching only the id column, so the other fields of the passed object play no part.
  private final EntityDeletionOrUpdateAdapter<CrmContactLookup> __deletionAdapterOfCrmContactLookup;

  // Compiled once and handed out by acquire; each use must release it so the next call can reuse
  // it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCrmContactsFromDb;

  public CrmContactLookupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCrmContactLookup = new EntityInsertionAdapter<CrmContactLookup>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are numbered from 1 in column order, so bind must follow the same order: 1
        // id, 2 crmId, 3 accountId, 4 name, 5 number, 6 type. OR REPLACE removes an existing row
        // that clashes on a primary or unique key before inserting, so re-inserting a contact with
        // the same id overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `crmContactLookup` (`id`,`crmId`,`accountId`,`name`,`number`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrmContactLookup value) {
        // Each field is checked and a null is bound as SQL NULL rather than passed to bindString,
        // so a partly filled entity still inserts; the same pattern repeats for positions 2 to 6.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCrmId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCrmId());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNumber());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
      }
    };
    // Used by deleteCrmContactsFromDb, where handle runs this delete for one entity.
    this.__deletionAdapterOfCrmContactLookup = new EntityDeletionOrUpdateAdapter<CrmContactLookup>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and `id` = NULL is never true in SQL, so such an entity deletes
        // nothing.
        return "DELETE FROM `crmContactLookup` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrmContactLookup value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllCrmContactsFromDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM crmContactLookup";
        return _query;
      }
    };
  }

  @Override
  public void insertAllCrmContactsToDb(CrmContactLookup... contacts) {
    // Throws if this thread is inside a suspending (coroutine) Room transaction; the same check
    // opens every method here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert binds and executes once per element, all inside one transaction, so an exception
      // part way ends the transaction without success and none of the contacts are kept. An empty
      // array inserts nothing and still commits.
      __insertionAdapterOfCrmContactLookup.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCrmContactsFromDb(CrmContactLookup contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here; deleting a contact that
      // isn't in the table is not an error.
      __deletionAdapterOfCrmContactLookup.handle(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCrmContactsFromDb() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // so it goes back even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCrmContactsFromDb.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllCrmContactsFromDb.release(_stmt);
    }
  }

  @Override
  public List<CrmContactLookup> getAllCrmContactsFromDb() {
    final String _sql = "SELECT * FROM crmContactLookup ORDER BY name COLLATE NOCASE ASC";
    // Pooled query with no arguments; it is released along with the cursor in the inner finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read inside a transaction; the inner finally closes it before the outer
    // finally ends the transaction.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are looked up by name once before the loop; a missing column throws
        // here instead of mapping the wrong data.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfCrmId = CursorUtil.getColumnIndexOrThrow(_cursor, "crmId");
        final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        // The list is presized to the row count; an empty table yields an empty list, never null.
        final List<CrmContactLookup> _result = new ArrayList<CrmContactLookup>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CrmContactLookup _item;
          _item = new CrmContactLookup();
          final String _tmpId;
          // A NULL cell becomes a null field, and getString is only called on non-NULL cells; the
          // same check repeats for each of the six columns.
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpCrmId;
          if (_cursor.isNull(_cursorIndexOfCrmId)) {
            _tmpCrmId = null;
          } else {
            _tmpCrmId = _cursor.getString(_cursorIndexOfCrmId);
          }
          _item.setCrmId(_tmpCrmId);
          final String _tmpAccountId;
          if (_cursor.isNull(_cursorIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
          }
          _item.setAccountId(_tmpAccountId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpNumber;
          if (_cursor.isNull(_cursorIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
          }
          _item.setNumber(_tmpNumber);
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          _item.setType(_tmpType);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countCrmContactsFromDb() {
    final String _sql = "SELECT COUNT(*) from crmContactLookup";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // COUNT(*) always yields one row, so the else branch returning 0 only covers an empty cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CrmContactLookup crmContactLookup(String number) {
    final String _sql = "SELECT * FROM crmContactLookup where number like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds NULL, and number LIKE NULL is never true, so the lookup then returns
    // null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfCrmId = CursorUtil.getColumnIndexOrThrow(_cursor, "crmId");
        final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final CrmContactLookup _result;
        // Only the first row is mapped. The SQL's limit 1 leaves at most one, and with no ORDER
        // BY, which of several matching rows that is isn't fixed.
        if (_cursor.moveToFirst()) {
          _result = new CrmContactLookup();
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpCrmId;
          if (_cursor.isNull(_cursorIndexOfCrmId)) {
            _tmpCrmId = null;
          } else {
            _tmpCrmId = _cursor.getString(_cursorIndexOfCrmId);
          }
          _result.setCrmId(_tmpCrmId);
          final String _tmpAccountId;
          if (_cursor.isNull(_cursorIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
          }
          _result.setAccountId(_tmpAccountId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpNumber;
          if (_cursor.isNull(_cursorIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
          }
          _result.setNumber(_tmpNumber);
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          _result.setType(_tmpType);
        } else {
          // A number with no match gives null rather than an empty object, so callers must check
          // before use.
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getContactTypeFromCrmIdDb(String crmId) {
    // UNION merges the type values from both tables and drops duplicates, so a contact stored in
    // both with the same type yields one row. With no ORDER BY, which value limit 1 keeps when the
    // two tables disagree isn't fixed.
    final String _sql = "select type from (select type from crmcontactlookup where crmId=? union select type from crmDirectories where crmId=?) limit 1";
    // Two slots because crmId appears in both halves of the UNION; both are bound to the same
    // value below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (crmId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, crmId);
    }
    _argIndex = 2;
    if (crmId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, crmId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        // A matching row whose type is NULL and no row at all both return null, so callers can't
        // tell them apart.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getAccountIdFromCrmIdDb(String crmId) {
    // Same shape as getContactTypeFromCrmIdDb but selects accountId. For example, a crmId present
    // only in crmDirectories with accountId A makes the inner UNION yield the single row A, which
    // is returned.
    final String _sql = "select accountId from (select accountId from crmcontactlookup where crmId=? union select accountId from crmDirectories where crmId=?) limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (crmId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, crmId);
    }
    _argIndex = 2;
    if (crmId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, crmId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isCrmNumberExistsinContactLookupDb(String crmNumber) {
    // exists(...) always returns one row holding 1 or 0.
    final String _sql = "select exists(select * from crmContactLookup where number like ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (crmNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, crmNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero value maps to true; 1 from a matching row gives true, 0 gives false.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column here is a plain String and needs no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
