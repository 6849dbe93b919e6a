/*
 * Reads and deletes stored step chunks off the calling thread, each call on its own short-lived
 * single-thread executor. getChunks hands the listener every stored chunk plus a chunk built from
 * the current pending delta. getUniqueKeys turns such a list into keys that removeChunks can later
 * delete.
 */
package com.tordatia.ssg.stepcounter.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.tordatia.ssg.stepcounter.database.StepChunk;
import com.tordatia.ssg.stepcounter.database.StepChunkDB;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StepChunkManager {
    private Context context;

    public StepChunkManager(Context appContext) {
        this.context = appContext;
    }

    /**
     * Keeps input order, so the keys line up index by index with the chunks.
     */
    public ArrayList<String> getUniqueKeys(List<StepChunk> stepChunks) {
        ArrayList<String> uKeys = new ArrayList<>();
        for (StepChunk chunk : stepChunks) {
            uKeys.add(chunk.getUniqueKey());
        }
        return uKeys;
    }

    public void getChunks(OnSuccessListener<List<StepChunk>> onSuccessListener) {
        StepChunkDB db = StepChunkDB.getAppDatabase(this.context);
        StepUtils stepUtils = new StepUtils(this.context);
        ExecutorService myExecutor = Executors.newSingleThreadExecutor();
        // The listener runs on this executor's thread, not the caller's.
        myExecutor.execute(() -> {
            List<StepChunk> stepChunks = db.stepChunkDAO().getAll();
            StepChunk currChunk = stepUtils.createStepChunk();
            // With no pending chunk, only the stored rows are passed on; a null result from the
            // DAO is passed on as null.
            if (currChunk != null && stepChunks != null) {
                stepChunks.add(currChunk);
            }
            onSuccessListener.onSuccess(stepChunks);
        });
        // Shutdown still lets the queued task run; it only stops the executor from taking new
        // work.
        myExecutor.shutdown();
    }

    /**
     * Deletion has no callback, so callers can't tell when the rows are gone.
     */
    public void removeChunks(ArrayList<String> chunkIds) {
        ExecutorService myExecutor = Executors.newSingleThreadExecutor();
        myExecutor.execute(() -> {
            StepChunkDB db = StepChunkDB.getAppDatabase(this.context);
            for (String id : chunkIds) {
                db.stepChunkDAO().deleteByUniqueKey(id);
            }
        });
        myExecutor.shutdown();

    }
}
