/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The one SQLite database behind DataSupport, and the reflection that maps model classes to
 * tables. Each table is named after the lower-cased simple class name and has an
 * "id INTEGER PRIMARY KEY AUTOINCREMENT" column (the model's own id/ID field, if it has one, is
 * kept equal to it), plus one column per stored field, named after the lower-cased field name.
 */
final class Storage {
    static final String DB_NAME = "litepal.db";
    static final String ID = "id";

    private static SQLiteDatabase db;
    private static Context dbContext;
    private static final Set<Class<?>> tablesReady = new HashSet<>();
    private static final Map<Class<?>, Model> models = new HashMap<>();

    private Storage() {
    }

    /** What is stored for one model class. */
    static final class Model {
        final String table;
        final List<Field> fields = new ArrayList<>();  // stored fields, not including idField
        Field idField;                                 // the model's own id field, or null

        Model(String table) {
            this.table = table;
        }
    }

    /**
     * Opens the database for the current Application (reopening it when the Application has
     * changed, as between Robolectric tests) and makes sure the table for the class is there.
     */
    static synchronized SQLiteDatabase open(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (context == null) throw new IllegalStateException("LitePal: no Application context yet");
        if (db == null || !db.isOpen() || context != dbContext) {
            if (db != null && db.isOpen()) {
                try {
                    db.close();
                } catch (RuntimeException ignored) {
                }
            }
            db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            dbContext = context;
            tablesReady.clear();
        }
        if (!tablesReady.contains(modelClass)) {
            createTable(db, model(modelClass));
            tablesReady.add(modelClass);
        }
        return db;
    }

    static synchronized Model model(Class<?> modelClass) {
        Model m = models.get(modelClass);
        if (m != null) return m;
        m = new Model(modelClass.getSimpleName().toLowerCase(Locale.US));
        Set<String> seen = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) continue;
                if (sqlType(f.getType()) == null || !seen.add(column(f))) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                boolean integral = t == int.class || t == long.class;
                if (m.idField == null && integral && column(f).equals(ID)) m.idField = f;
                else m.fields.add(f);
            }
        }
        models.put(modelClass, m);
        return m;
    }

    private static void createTable(SQLiteDatabase db, Model m) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : m.fields) {
            sql.append(", \"").append(column(f)).append("\" ").append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(")").toString());
        // A table made by an older version of the class may lack newer columns.
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + m.table + ")", null);
        try {
            while (c.moveToNext()) existing.add(c.getString(1).toLowerCase(Locale.US));
        } finally {
            c.close();
        }
        for (Field f : m.fields) {
            if (!existing.contains(column(f))) {
                db.execSQL("ALTER TABLE " + m.table + " ADD COLUMN \"" + column(f) + "\" " + sqlType(f.getType()));
            }
        }
    }

    static String column(Field f) {
        return f.getName().toLowerCase(Locale.US);
    }

    /** The SQLite type for a field type, or null if such a field is not stored. */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class) return "INTEGER";
        if (t == String.class) return "TEXT";
        return null;
    }

    /**
     * The model's stored fields as column values, the id excluded. With all false, fields still
     * holding the Java default (0, false, null) are left out, as update and updateAll require.
     */
    static ContentValues values(Object model, Model m, boolean all) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : m.fields) {
                Object v = f.get(model);
                if (!all && isDefault(v)) continue;
                put(cv, column(f), v);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static boolean isDefault(Object v) {
        if (v instanceof Boolean) return !((Boolean) v);
        return v == null || v instanceof Number && ((Number) v).longValue() == 0;
    }

    private static void put(ContentValues cv, String key, Object v) {
        if (v == null) cv.putNull(key);
        else if (v instanceof Boolean) cv.put(key, ((Boolean) v) ? 1 : 0);
        else if (v instanceof Number) cv.put(key, ((Number) v).longValue());
        else cv.put(key, v.toString());
    }

    /** Sets baseObjId and the model's own id field, if any, to the row id. */
    static void setId(DataSupport model, Model m, long id) {
        model.baseObjId = id;
        if (m.idField == null) return;
        try {
            Class<?> t = m.idField.getType();
            if (t == int.class) m.idField.set(model, (int) id);
            else m.idField.set(model, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Splits {where, arg1, arg2...} into the clause and its arguments. */
    static String clause(String[] conditions) {
        return conditions != null && conditions.length > 0 ? conditions[0] : null;
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    static <T extends DataSupport> List<T> query(Class<T> modelClass, String where, String[] args,
                                                 String order, String limit) {
        Model m = model(modelClass);
        Cursor c = open(modelClass).query(m.table, null, where, args, null, null, order, limit);
        List<T> list = new ArrayList<>();
        try {
            while (c.moveToNext()) list.add(read(c, modelClass, m));
        } finally {
            c.close();
        }
        return list;
    }

    /** Builds a model with its no-arg constructor and fills it from the cursor's current row. */
    private static <T extends DataSupport> T read(Cursor c, Class<T> modelClass, Model m) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            setId(model, m, c.getLong(c.getColumnIndexOrThrow(ID)));
            for (Field f : m.fields) {
                int i = c.getColumnIndex(column(f));
                if (i < 0 || c.isNull(i)) continue;
                f.set(model, cell(c, i, f.getType()));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("LitePal: cannot build " + modelClass.getName(), e);
        }
    }

    private static Object cell(Cursor c, int i, Class<?> t) {
        if (t == int.class) return c.getInt(i);
        if (t == long.class) return c.getLong(i);
        if (t == boolean.class) return c.getLong(i) != 0;
        return c.getString(i);
    }
}
