/*
 * Maps Solution objects to the SOLUTION table. That table has only the _id column, so a stored
 * entity is a row holding its id. bindValues writes the id, the readEntity methods build or refill
 * an entity from a cursor, and updateKeyAfterInsert copies back the row id SQLite assigns. The
 * constructor ties the DAO to a per-user session.
 */
package com.lanrovex.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.user.model.Solution;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapping of Solution to the SOLUTION table. */
public class SolutionDao extends AbstractDao<Solution, Long> {

    public static final String TABLENAME = "SOLUTION";

    public static class Properties {
        /**
         * The only property: position 0 from the read offset, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public SolutionDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY is SQLite's row id, so inserting without an id lets SQLite choose
        // one.
        db.execSQL("CREATE TABLE " + constraint + "'SOLUTION' (" + //
                "'_id' INTEGER PRIMARY KEY );"); // 0: id
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SOLUTION'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Solution entity) {
        // Clearing first means a null id is left unbound and stored as NULL, so SQLite assigns a
        // new id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column after the offset; a NULL column yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Solution readEntity(Cursor cursor, int offset) {
        // With offset 4, the id is read from column 4.
        return new Solution( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
    }

    @Override
    public void readEntity(Cursor cursor, Solution entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(Solution entity, long rowId) {
        // Copies the assigned row id into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Solution entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO the entity can be changed through its setters.
        return true;
    }
}
