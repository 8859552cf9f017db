/*
 * Writes course rows to the `course` table through three adapters built once in the constructor:
 * an insert that fails on a key clash, a delete matched on id alone, and an update that replaces
 * clashing rows. Each public method first runs the suspending-transaction check. It then opens a
 * transaction, runs its adapter over the given entities, and marks success only if nothing threw.
 * endTransaction therefore commits the whole batch or rolls all of it back.
 */
package com.welrerel.babyw.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrerel.babyw.db.entity.CourseDbEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseDao_Impl implements CourseDao {
  // Database whose transactions wrap every write; each of the three adapters below is also bound
  // to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseDbEntity> __insertionAdapterOfCourseDbEntity;

  private final EntityDeletionOrUpdateAdapter<CourseDbEntity> __deletionAdapterOfCourseDbEntity;

  private final EntityDeletionOrUpdateAdapter<CourseDbEntity> __updateAdapterOfCourseDbEntity;

  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseDbEntity = new EntityInsertionAdapter<CourseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: if a row with a clashing key already exists, the statement throws, which skips
        // setTransactionSuccessful in insertCourse and rolls back every row of that call.
        return "INSERT OR ABORT INTO `course` (`id`,`courseId`,`courseCourseAlbumId`,`courseDuratio`,`courseCoverImageUrl`,`courseVideoUrl`,`courseName`,`courseNo`,`courseCreateTime`,`courseUpdateTime`,`courseIsDeleted`,`isFree`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseDbEntity value) {
        // Placeholders are filled by position, so these numbers must follow the column list in the
        // query above; nullable fields get bindNull instead of a value.
        stmt.bindLong(1, value.id);
        if (value.courseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseId);
        }
        if (value.courseCourseAlbumId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseCourseAlbumId);
        }
        if (value.courseDuratio == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.courseDuratio);
        }
        if (value.courseCoverImageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.courseCoverImageUrl);
        }
        if (value.courseVideoUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.courseVideoUrl);
        }
        if (value.courseName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.courseName);
        }
        if (value.courseNo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.courseNo);
        }
        // The two time fields are bound with no null branch, unlike the fields around them.
        stmt.bindLong(9, value.courseCreateTime);
        stmt.bindLong(10, value.courseUpdateTime);
        if (value.courseIsDeleted == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.courseIsDeleted);
        }
        if (value.isFree == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.isFree);
        }
      }
    };
    this.__deletionAdapterOfCourseDbEntity = new EntityDeletionOrUpdateAdapter<CourseDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `course` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseDbEntity value) {
        // Only id picks the row, so every other field of the passed entity is ignored; an id that
        // matches nothing deletes zero rows without error.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfCourseDbEntity = new EntityDeletionOrUpdateAdapter<CourseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: if the new values clash with a unique key of another row, that other row is
        // removed so this update can go ahead.
        return "UPDATE OR REPLACE `course` SET `id` = ?,`courseId` = ?,`courseCourseAlbumId` = ?,`courseDuratio` = ?,`courseCoverImageUrl` = ?,`courseVideoUrl` = ?,`courseName` = ?,`courseNo` = ?,`courseCreateTime` = ?,`courseUpdateTime` = ?,`courseIsDeleted` = ?,`isFree` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseDbEntity value) {
        stmt.bindLong(1, value.id);
        if (value.courseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseId);
        }
        if (value.courseCourseAlbumId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseCourseAlbumId);
        }
        if (value.courseDuratio == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.courseDuratio);
        }
        if (value.courseCoverImageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.courseCoverImageUrl);
        }
        if (value.courseVideoUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.courseVideoUrl);
        }
        if (value.courseName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.courseName);
        }
        if (value.courseNo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.courseNo);
        }
        stmt.bindLong(9, value.courseCreateTime);
        stmt.bindLong(10, value.courseUpdateTime);
        if (value.courseIsDeleted == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.courseIsDeleted);
        }
        if (value.isFree == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.isFree);
        }
        // The 13th placeholder is the WHERE id, so the row changed is the one whose stored id
        // equals value.id; binding 1 and 13 from the same field leaves id unchanged.
        stmt.bindLong(13, value.id);
      }
    };
  }

  @Override
  public void insertCourse(CourseDbEntity... courseDbEntities) {
    // Runs Room's check against being called inside a suspending transaction before any write
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert runs the statement once per entity, in array order; an empty array opens and
      // commits an empty transaction.
      __insertionAdapterOfCourseDbEntity.insert(courseDbEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCourse(CourseDbEntity courseDbEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but the count is dropped here.
      __deletionAdapterOfCourseDbEntity.handle(courseDbEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCourse(CourseDbEntity... courseDbEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update for each entity in turn; an id with no row counts zero
      // rather than raising an error.
      __updateAdapterOfCourseDbEntity.handleMultiple(courseDbEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
