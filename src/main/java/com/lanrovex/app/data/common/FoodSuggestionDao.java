/*
 * Maps FoodSuggestion objects to rows of the FOOD_SUGGESTION table with the columns _id, CONTENT
 * and DIET_TYPE. greenDAO calls bindValues to write an entity, the readEntity methods to build or
 * refill one from a cursor, and updateKeyAfterInsert to copy the new row id back. Property
 * ordinals 0 to 2 match cursor positions counted from the read offset, while statement parameters
 * start at 1.
 */
package com.lanrovex.app.data.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.common.model.FoodSuggestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapping of FoodSuggestion to the FOOD_SUGGESTION table. */
public class FoodSuggestionDao extends AbstractDao<FoodSuggestion, Long> {

    public static final String TABLENAME = "FOOD_SUGGESTION";

    public static class Properties {
        /**
         * The first argument is the position counted from the read offset; the last is the SQL
         * column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Diet_type = new Property(2, Integer.class, "diet_type", false, "DIET_TYPE");
    }

    public FoodSuggestionDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // CommonDaoMaster passes false, so creating over an existing table fails instead of being
        // skipped.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's row id, so inserting without an id lets SQLite
        // choose one.
        db.execSQL("CREATE TABLE " + constraint + "'FOOD_SUGGESTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONTENT' TEXT," + // 1: content
                "'DIET_TYPE' INTEGER);"); // 2: diet_type
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOOD_SUGGESTION'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FoodSuggestion entity) {
        // Clearing first means every null field stays unbound and is stored as NULL, rather than
        // keeping a value from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        Integer diet_type = entity.getDiet_type();
        if (diet_type != null) {
            stmt.bindLong(3, diet_type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column after the offset; a NULL column yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FoodSuggestion readEntity(Cursor cursor, int offset) {
        // With offset 3, id comes from column 3, content from 4 and diet_type from 5; each NULL
        // column becomes a null field.
        return new FoodSuggestion( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // diet_type
        );
    }

    @Override
    public void readEntity(Cursor cursor, FoodSuggestion entity, int offset) {
        // Refills an existing object in place, using the same column positions as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDiet_type(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(FoodSuggestion entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FoodSuggestion entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO the entity can be changed through its setters.
        return true;
    }
}
