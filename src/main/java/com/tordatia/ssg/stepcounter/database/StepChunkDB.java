/*
 * Room database holding the StepChunk and StepsMetadata tables in a file named stepchunks, shared
 * as one lazily created instance. Callers obtain both DAOs from the instance that getAppDatabase
 * returns.
 */
package com.tordatia.ssg.stepcounter.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {StepChunk.class, StepsMetadata.class}, version = 4)
public abstract class StepChunkDB extends RoomDatabase {

    private static final String TAG = "StepChunkDB";
    private static StepChunkDB stepChunkDBInstance;

    // Synchronized, so two threads calling at once cannot build two databases. The application
    // context is used so the instance does not keep an activity alive.
    public static synchronized StepChunkDB getAppDatabase(Context context) {
        if (stepChunkDBInstance == null) {
            // When the version, now 4, changes without a migration, Room drops and recreates the
            // tables, and the stored chunks are lost.
            stepChunkDBInstance = Room.databaseBuilder(context.getApplicationContext(), StepChunkDB.class, "stepchunks")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return stepChunkDBInstance;
    }

    // Only drops the cached reference; the next getAppDatabase call builds a fresh instance.
    public static void destroyInstance() {
        stepChunkDBInstance = null;
    }

    public abstract StepChunkDAO stepChunkDAO();
    public abstract StepsMetadataDAO stepsMetadataDAO();

}
