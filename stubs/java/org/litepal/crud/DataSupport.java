/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.async.SaveExecutor;

import java.util.Collection;

/**
 * Base class of the models. Every stored field of a subclass is a column of its table (see
 * Storage); conditions are passed as {where clause with ?, argument...}, and every value goes to
 * SQLite as a bound argument.
 */
public class DataSupport {
    /** Row id once saved or read back; 0 for a model that is not in the database. */
    long baseObjId;

    /**
     * Inserts the model, or rewrites its row when it was already saved or read back. All stored
     * fields are written. On insert the row id is set on the model (and on its id field).
     */
    public boolean save() {
        Storage.Model m = Storage.model(getClass());
        SQLiteDatabase db = Storage.open(getClass());
        ContentValues cv = Storage.values(this, m, true);
        if (baseObjId > 0 && cv.size() > 0
                && db.update(m.table, cv, Storage.ID + " = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(m.table, Storage.ID, cv);
        if (id == -1) return false;
        Storage.setId(this, m, id);
        return true;
    }

    /**
     * Writes the fields that differ from the Java default (0, false, null) to the row with this
     * id. Returns the number of rows changed.
     */
    public int update(long id) {
        return updateAll(Storage.ID + " = ?", String.valueOf(id));
    }

    /**
     * Writes the fields that differ from the Java default to every row matching the conditions
     * (all rows if none are given). Returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        Storage.Model m = Storage.model(getClass());
        SQLiteDatabase db = Storage.open(getClass());
        ContentValues cv = Storage.values(this, m, false);
        if (cv.size() == 0) return 0;
        return db.update(m.table, cv, Storage.clause(conditions), Storage.args(conditions));
    }

    /** Saves every model in one transaction; false if any of them failed. */
    public static boolean saveAll(Collection<? extends DataSupport> models) {
        if (models == null || models.isEmpty()) return true;
        SQLiteDatabase db = Storage.open(models.iterator().next().getClass());
        boolean ok = true;
        db.beginTransaction();
        try {
            for (DataSupport model : models) {
                if (!model.save()) ok = false;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /** Saves like saveAll (here synchronously); the result is handed to the listen callback. */
    public static SaveExecutor saveAllAsync(Collection<? extends DataSupport> models) {
        // Runs on the calling thread before returning; LitePal saves on a background thread and
        // calls the listener on the main thread.
        boolean ok;
        try {
            ok = saveAll(models);
        } catch (RuntimeException e) {
            ok = false;
        }
        return new SaveExecutor(ok);
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, Storage.ID + " = ?", String.valueOf(id));
    }

    /** Deletes the rows matching the conditions, or all rows if none are given. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Storage.open(modelClass).delete(Storage.model(modelClass).table,
                Storage.clause(conditions), Storage.args(conditions));
    }

    /** The row with the lowest id, or null if the table is empty. */
    public static <T extends DataSupport> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().findFirst(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }
}
