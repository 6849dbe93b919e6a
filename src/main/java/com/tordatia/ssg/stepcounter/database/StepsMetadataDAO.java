package com.tordatia.ssg.stepcounter.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StepsMetadataDAO {

    /**
     * The row of one hour, keyed as "dd-MM-yyyy HH", or null.
     */
    @Query("SELECT * FROM StepsMetadata WHERE hour = :hour")
    StepsMetadata get(String hour);

    /**
     * Inserts the row, or replaces the row of the same hour.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsert(StepsMetadata metadata);

    /**
     * Deletes the rows of hours that start before the cutoff.
     */
    @Query("DELETE FROM StepsMetadata WHERE timestamp < :cutoff")
    void removeAll(long cutoff);

    /**
     * The rows of hours that start within startDate and endDate, both inclusive, by time.
     */
    @Query("SELECT * FROM StepsMetadata WHERE timestamp >= :startDate AND timestamp <= :endDate ORDER BY timestamp ASC")
    List<StepsMetadata> getStepsMetadata(long startDate, long endDate);
}
