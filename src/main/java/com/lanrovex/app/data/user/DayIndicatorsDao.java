/*
 * Maps DayIndicators entities to the DAY_INDICATORS SQLite table for greenDAO's AbstractDao, which
 * calls these hooks when inserting, loading and updating. The Properties ordinals, the column
 * order in createTable, the 1-based bind indexes in bindValues and the cursor offsets in both
 * readEntity methods follow one seven-column order. A column added or moved must therefore change
 * in all four places. The id column is the key, and SQLite supplies it on insert when the entity
 * has none.
 */
package com.lanrovex.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.user.model.DayIndicators;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DayIndicatorsDao extends AbstractDao<DayIndicators, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DAY_INDICATORS";

    /**
     * Properties of entity DayIndicators.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sport = new Property(1, String.class, "sport", false, "SPORT");
        /**
         * Queries built from this Property use the column name given here, so it must stay spelled
         * exactly as in createTable.
         */
        public final static Property Morning_sleep = new Property(2, Integer.class, "morming_sleep", false, "MORNINF_SLEEP");
        public final static Property Night_sleep = new Property(3, Integer.class, "night_sleep", false, "NIGHT_SLEEP");
        public final static Property Diet = new Property(4, Integer.class, "diet", false, "DIET");
        public final static Property Date_time = new Property(5, Long.class, "date_time", false, "DATE_TIME");
        public final static Property State = new Property(6, Integer.class, "state", false, "STATE");
    }

    ;
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity hands null to each entity.
     */
    private UserDaoSession daoSession;

    public DayIndicatorsDao(DaoConfig config) {
        super(config);
    }

    public DayIndicatorsDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS a second call on an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes the id SQLite's rowid, so an insert without an id gets
        // the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'DAY_INDICATORS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SPORT' TEXT," + // 1: sport
                "'MORNINF_SLEEP' INTEGER," + // 2: morming_sleep
                "'NIGHT_SLEEP' INTEGER," + // 3: night_sleep
                "'DIET' INTEGER," + // 4: diet
                "'DATE_TIME' INTEGER," + // 5: date_time
                "'STATE' INTEGER);"); // 6: state
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAY_INDICATORS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DayIndicators entity) {
        // The statement is reused across entities; clearing first means a null field leaves its
        // slot NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are the property ordinal plus one, e.g. Date_time at ordinal 5 binds at
            // index 6.
            stmt.bindLong(1, id);
        }

        String sport = entity.getSport();
        if (sport != null) {
            stmt.bindString(2, sport);
        }

        Integer morning_sleep = entity.getMorning_sleep();
        if (morning_sleep != null) {
            stmt.bindLong(3, morning_sleep);
        }

        Integer night_sleep = entity.getNight_sleep();
        if (night_sleep != null) {
            stmt.bindLong(4, night_sleep);
        }

        Integer diet = entity.getDiet();
        if (diet != null) {
            stmt.bindLong(5, diet);
        }

        Long date_time = entity.getDate_time();
        if (date_time != null) {
            stmt.bindLong(6, date_time);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(7, state);
        }
    }

    @Override
    protected void attachEntity(DayIndicators entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, giving it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key sits at offset
        // plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DayIndicators readEntity(Cursor cursor, int offset) {
        // Each column goes through isNull so SQL NULL becomes a Java null instead of 0.
        DayIndicators entity = new DayIndicators( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sport
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // morning_sleep
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // night_sleep
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // diet
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // date_time
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // state
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DayIndicators entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSport(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMorning_sleep(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setNight_sleep(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDiet(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDate_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(DayIndicators entity, long rowId) {
        // Copies the insert's rowid into the entity; since _id is the rowid, this is the id SQLite
        // assigned or the one that was bound.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DayIndicators entity) {
        // A null entity, or one whose id is still null, gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base class write changes back to existing rows.
        return true;
    }
}
