/*
 * Declares reads and writes of StudyProcessEntity rows in the study2 table; getAll loads every row
 * at once into an array.
 */
package com.welrerel.babyw.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.welrerel.babyw.db.entity.StudyProcessEntity;

@Dao
public interface StudyDao {

    @Query("select * from study2")
    StudyProcessEntity[] getAll();

    /**
     * No conflict strategy is set, so Room's default, ABORT, makes a duplicate key throw.
     */
    @Insert
    void insertStudyProcess(StudyProcessEntity ...process);

    @Update
    void updateStudyProcess(StudyProcessEntity ...process);

    @Delete
    void delete(StudyProcessEntity process);
}
