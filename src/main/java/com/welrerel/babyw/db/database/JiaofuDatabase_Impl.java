/*
 * Room's implementation of JiaofuDatabase: the open helper creates or drops the
 * RequestPictureEntity table, the invalidation tracker watches that table, and the DAO is built
 * once on demand. Room calls createOpenHelper while building the database, and onOpen hands each
 * opened connection to the base class.
 */
package com.welrerel.babyw.db.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welrerel.babyw.db.dao.JsonDataDao;
import com.welrerel.babyw.db.dao.JsonDataDao_Impl;

/**
 * Written by hand in the form Room's annotation processor gives (the processor is not run in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JiaofuDatabase_Impl extends JiaofuDatabase {
  private volatile JsonDataDao _jsonDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version; the two closing strings are the
    // identity hashes Room checks against those stored in an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns mirror RequestPictureEntity's fields; id is NOT NULL since it comes from a
        // non-null Long.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RequestPictureEntity` (`id` INTEGER NOT NULL, `type` TEXT, `userId` TEXT, `json` TEXT, `phone` TEXT, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `RequestPictureEntity`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up change tracking on this connection so tracker observers hear of writes.
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "jiaofu-request-picture-1", "jiaofu-request-picture-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "RequestPictureEntity");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RequestPictureEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // The FULL checkpoint first moves logged pages into the main file, and VACUUM is skipped
      // while an outer transaction stays open because SQLite refuses it inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public JsonDataDao JsonDao() {
    // Lock-free path once built; the volatile field makes the DAO built under the lock visible to
    // other threads.
    if (_jsonDataDao != null) {
      return _jsonDataDao;
    }
    synchronized (this) {
      if (_jsonDataDao == null) {
        _jsonDataDao = new JsonDataDao_Impl(this);
      }
      return _jsonDataDao;
    }
  }
}
