/*
 * Declares the Room queries over the StepChunk table, which StepChunkDB implements and exposes.
 * The inserts use Room's default conflict strategy on uniqueKey, so inserting a chunk whose key
 * already exists fails instead of replacing the row.
 */
package com.tordatia.ssg.stepcounter.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StepChunkDAO {

    @Insert
    void insert(List<StepChunk> chunkList);

    @Insert
    void insert(StepChunk stepChunk);

    @Insert
    void insertAll(StepChunk... stepChunks);

    @Delete
    void remove(StepChunk stepChunk);

    /**
     * Pages rows without sorting, so which rows fall on a page follows SQLite's own row order, not
     * the timestamp.
     */
    @Query("SELECT * FROM StepChunk LIMIT :limit OFFSET :offset " )
    List<StepChunk> get(int limit, int offset);

    @Query("SELECT * FROM StepChunk ORDER BY timestamp ASC ")
    List<StepChunk> getAll();

    /**
     * Inclusive bound: a chunk stamped exactly at startDate is returned.
     */
    @Query("SELECT * FROM StepChunk WHERE timestamp >= :startDate ORDER BY timestamp ASC")
    List<StepChunk> getAll(long startDate);

    @Query("SELECT COUNT(*) from StepChunk")
    int getDocumentCount();

    @Query("DELETE FROM StepChunk WHERE uniqueKey = :unique_key_to_delete" )
    void deleteByUniqueKey(String unique_key_to_delete);

    /**
     * Also inclusive, so chunks stamped exactly at time_milis are deleted. Rows with a null
     * timestamp match neither this query nor getAll(startDate).
     */
    @Query("DELETE FROM StepChunk WHERE timestamp <= :time_milis ")
    void chunksCleanup(long time_milis);

    @Query("SELECT SUM(stepCount) from StepChunk")
    int getUnclaimedSteps();

    @Query("DELETE FROM StepChunk")
    void removeAll();

}
