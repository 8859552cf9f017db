/*
 * Declares access to JSON text kept in RequestPictureEntity rows, looked up by type or by type and
 * userId; JsonDataDao_Impl supplies the SQL behind each method.
 */
package com.welrerel.babyw.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.welrerel.babyw.db.entity.RequestPictureEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

@Dao
public interface JsonDataDao {
    /**
     * REPLACE overwrites a row with a clashing key instead of failing; the returned Completable
     * writes only when subscribed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertJson(RequestPictureEntity ...json);

    @Delete
    int delJson(RequestPictureEntity ...json);

    @Update
    void updateJson(RequestPictureEntity ...json);

    @Query("delete from RequestPictureEntity where type=:type")
    Completable delJsonByType(String type);

    @Query("delete from RequestPictureEntity where type=:type and userId=:userId")
    Completable delJsonByType(String type,String userId);

    /**
     * Emits the json of the first matching row, or fails with EmptyResultSetException when none
     * matches.
     */
    @Query("select json from RequestPictureEntity where type=:type")
    Single<String> getJson(String type);

    @Query("select json from RequestPictureEntity where type=:type and userId=:userId")
    Single<String> getJsonByUserId(String type,String userId);


}
