/*
 * Stores JSON text in the RequestPictureEntity table, keyed by type and optionally userId, and
 * hands it out as RxJava values. Writes go through insert, delete and update adapters or two
 * shared delete statements, all created in the constructor against one RoomDatabase. Each write
 * runs in a transaction that commits only when its body finishes without throwing. The Completable
 * and Single methods touch the database only on subscription, on whatever thread that runs.
 * delJson and updateJson run at once on the calling thread.
 */
package com.welrerel.babyw.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrerel.babyw.db.entity.RequestPictureEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JsonDataDao_Impl implements JsonDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RequestPictureEntity> __insertionAdapterOfRequestPictureEntity;

  private final EntityDeletionOrUpdateAdapter<RequestPictureEntity> __deletionAdapterOfRequestPictureEntity;

  private final EntityDeletionOrUpdateAdapter<RequestPictureEntity> __updateAdapterOfRequestPictureEntity;

  // Compiled once and reused across calls; each use acquires it, binds type, and must release it
  // so the next call can take it.
  private final SharedSQLiteStatement __preparedStmtOfDelJsonByType;

  // Same pattern as the statement above, with a second placeholder for userId.
  private final SharedSQLiteStatement __preparedStmtOfDelJsonByType_1;

  public JsonDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRequestPictureEntity = new EntityInsertionAdapter<RequestPictureEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: an insert whose key clashes with an existing row deletes that row first, so
        // inserting id 5 twice leaves one row holding the second entity's values.
        return "INSERT OR REPLACE INTO `RequestPictureEntity` (`id`,`type`,`userId`,`json`,`phone`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestPictureEntity value) {
        stmt.bindLong(1, value.id);
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.json == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.json);
        }
        if (value.phone == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.phone);
        }
      }
    };
    this.__deletionAdapterOfRequestPictureEntity = new EntityDeletionOrUpdateAdapter<RequestPictureEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RequestPictureEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestPictureEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRequestPictureEntity = new EntityDeletionOrUpdateAdapter<RequestPictureEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a clash with another row's unique key throws, and updateJson then rolls back
        // every update in the call.
        return "UPDATE OR ABORT `RequestPictureEntity` SET `id` = ?,`type` = ?,`userId` = ?,`json` = ?,`phone` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestPictureEntity value) {
        stmt.bindLong(1, value.id);
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.json == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.json);
        }
        if (value.phone == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.phone);
        }
        // Sixth placeholder is the WHERE id; a row is updated only if its stored id equals
        // value.id.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDelJsonByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from RequestPictureEntity where type=?";
        return _query;
      }
    };
    this.__preparedStmtOfDelJsonByType_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from RequestPictureEntity where type=? and userId=?";
        return _query;
      }
    };
  }

  @Override
  public Completable insertJson(RequestPictureEntity... json) {
    // fromCallable defers the work: nothing is written until subscription, and each new
    // subscription repeats the insert. Returning null completes the Completable; a thrown
    // exception becomes its error.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRequestPictureEntity.insert(json);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public int delJson(RequestPictureEntity... json) {
    __db.assertNotSuspendingTransaction();
    // handleMultiple returns the total rows deleted across all entities; for example, three
    // entities of which one has no matching id give 2.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfRequestPictureEntity.handleMultiple(json);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateJson(RequestPictureEntity... json) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRequestPictureEntity.handleMultiple(json);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable delJsonByType(final String type) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is bound before the transaction begins; the finally block releases it
        // whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelJsonByType.acquire();
        int _argIndex = 1;
        // A null type is bound as SQL NULL, and type=NULL is never true in SQL, so such a call
        // deletes nothing.
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, type);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelJsonByType.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable delJsonByType(final String type, final String userId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelJsonByType_1.acquire();
        int _argIndex = 1;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, type);
        }
        // Placeholder 2 is userId, matching the order in the query.
        _argIndex = 2;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, userId);
        }
        // The delete count from executeUpdateDelete is discarded; the Completable completes even
        // when no row matched.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelJsonByType_1.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<String> getJson(final String type) {
    // The query and its argument are prepared now, at call time, but run only when the Single is
    // subscribed; the pooled statement is sized for one argument.
    final String _sql = "select json from RequestPictureEntity where type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        // Reads only the first row's json column; if several rows share a type, which one comes
        // first is not fixed because the query has no ORDER BY.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          // No matching row and a stored null json both end here, so the Single fails with
          // EmptyResultSetException rather than emitting null, which RxJava does not allow.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when the empty-result exception is thrown.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement returns to Room's pool only when this Callable is garbage-collected, so
        // the same bound statement serves every subscription to the Single.
        _statement.release();
      }
    });
  }

  @Override
  public Single<String> getJsonByUserId(final String type, final String userId) {
    final String _sql = "select json from RequestPictureEntity where type=? and userId=?";
    // Two placeholders, type then userId in query order; a null for either matches no rows and
    // leads to EmptyResultSetException.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        // Same read as getJson: first row only, and an error on no row or null json.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
}
