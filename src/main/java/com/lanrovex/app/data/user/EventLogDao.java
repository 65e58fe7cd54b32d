/*
 * Maps EventLog objects to rows of the EVENT_LOG table: an id, a creation time, a health action
 * category, a provider, a text detail and a state. greenDAO calls bindValues to write an entity,
 * the readEntity methods to build or refill one from a cursor, and updateKeyAfterInsert to copy
 * the new row id back. Each field sits at the same position in Properties, in the CREATE TABLE
 * column list and in the cursor reads. The statement parameter is always that position plus one.
 */
package com.lanrovex.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.user.model.EventLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapping of EventLog to the EVENT_LOG table. */
public class EventLogDao extends AbstractDao<EventLog, Long> {

    public static final String TABLENAME = "EVENT_LOG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The creation time is a Long, stored in an INTEGER column.
         */
        public final static Property Create_time = new Property(1, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Health_action_cat_id = new Property(2, Integer.class, "health_action_cat_id", false, "HEALTH_ACTION_CAT_ID");
        public final static Property Provider_id = new Property(3, Integer.class, "provider_id", false, "PROVIDER_ID");
        /**
         * The detail is the only text column; the other fields are numbers stored as INTEGER.
         */
        public final static Property Detail = new Property(4, String.class, "detail", false, "DETAIL");
        public final static Property State = new Property(5, Integer.class, "state", false, "STATE");
    }

    public EventLogDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so it is SQLite's row id and is chosen by SQLite when the
        // insert leaves it empty.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_LOG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATE_TIME' INTEGER," + // 1: create_time
                "'HEALTH_ACTION_CAT_ID' INTEGER," + // 2: health_action_cat_id
                "'PROVIDER_ID' INTEGER," + // 3: provider_id
                "'DETAIL' TEXT," + // 4: detail
                "'STATE' INTEGER);"); // 5: state
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_LOG'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventLog entity) {
        // Clearing first means each null field stays unbound and is stored as NULL, rather than
        // keeping a value from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(2, create_time);
        }

        Integer health_action_cat_id = entity.getHealth_action_cat_id();
        if (health_action_cat_id != null) {
            // Parameter 3 is the health action category at position 2, following the
            // position-plus-one rule.
            stmt.bindLong(3, health_action_cat_id);
        }

        Integer provider_id = entity.getProvider_id();
        if (provider_id != null) {
            stmt.bindLong(4, provider_id);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            // The detail at position 4 is bound to parameter 5, the only string binding.
            stmt.bindString(5, detail);
        }

        Integer state = entity.getState();
        if (state != null) {
            // The state at position 5 is bound to the last parameter, 6.
            stmt.bindLong(6, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column after the offset; a NULL column yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventLog readEntity(Cursor cursor, int offset) {
        // With offset 2, the id is read from column 2 and the state from column 7; each NULL
        // column becomes a null field rather than 0.
        return new EventLog( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // create_time
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // health_action_cat_id
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // provider_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // detail
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // state
        );
    }

    @Override
    public void readEntity(Cursor cursor, EventLog entity, int offset) {
        // Refills an existing object in place, using the same column positions as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreate_time(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHealth_action_cat_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setProvider_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(EventLog entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventLog entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO the entity can be changed through its setters.
        return true;
    }
}
