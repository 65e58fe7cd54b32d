/*
 * Maps DeepReport entities to the DEEP_REPORT SQLite table for greenDAO's AbstractDao, with
 * creat_time as the key. The ten columns keep one order across the Properties ordinals,
 * createTable, the bind indexes and the cursor offsets. Every field but the key is a string,
 * including four stored in columns declared INTEGER, so those values pass through SQLite's type
 * affinity. Because the key column is SQLite's rowid, each creat_time is unique, and an entity
 * inserted without one gets a rowid as its creat_time.
 */
package com.lanrovex.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.user.model.DeepReport;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeepReportDao extends AbstractDao<DeepReport, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DEEP_REPORT";

    /**
     * Properties of entity DeepReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key property; its value is the row's rowid, so two reports cannot share a
         * creat_time.
         */
        public final static Property Creat_time = new Property(0, Long.class, "creat_time", true, "CREAT_TIME");
        public final static Property Sport_rank = new Property(1, String.class, "sport_rank", false, "SPORT_RANK");
        /**
         * Declared String although the column is INTEGER; createTable's comment covers how such
         * values are stored.
         */
        public final static Property Energy_daily = new Property(2, String.class, "energy_daily", false, "ENERGY_DAILY");
        public final static Property Energy_total = new Property(3, String.class, "energy_total", false, "ENERGY_TOTAL");
        public final static Property Unfinish_days = new Property(4, String.class, "unfinish_days", false, "UNFINISH_DAYS");
        public final static Property Energy_max_daily = new Property(5, String.class, "energy_max_daily", false, "ENERGY_MAX_DAILY");
        public final static Property Sport_report = new Property(6, String.class, "sport_report", false, "SPORT_REPORT");
        public final static Property Sleep_report = new Property(7, String.class, "sleep_report", false, "SLEEP_REPORT");
        public final static Property Diet_report = new Property(8, String.class, "diet_report", false, "DIET_REPORT");
        public final static Property Food_suggestion = new Property(9, String.class, "food_suggestion", false, "FOOD_SUGGESTION");
    }
    ;

    /**
     * Null unless the two-argument constructor is used; attachEntity passes it to every attached
     * entity.
     */
    private UserDaoSession daoSession;


    public DeepReportDao(DaoConfig config) {
        super(config);
    }
    
    public DeepReportDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four energy and days columns have INTEGER affinity, so text that looks like an
        // integer, such as "12", is stored as the number 12 and read back by getString as "12",
        // while other text is kept as text.
        db.execSQL("CREATE TABLE " + constraint + "'DEEP_REPORT' (" + //
                "'CREAT_TIME' INTEGER PRIMARY KEY ," + // 0: creat_time
                "'SPORT_RANK' TEXT," + // 1: sport_rank
                "'ENERGY_DAILY' INTEGER," + // 2: energy_daily
                "'ENERGY_TOTAL' INTEGER," + // 3: energy_total
                "'UNFINISH_DAYS' INTEGER," + // 4: unfinish_days
                "'ENERGY_MAX_DAILY' INTEGER," + // 5: energy_max_daily
                "'SPORT_REPORT' TEXT," +
                "'SLEEP_REPORT' TEXT," +
                "'DIET_REPORT' TEXT," +
                "'FOOD_SUGGESTION' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEEP_REPORT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeepReport entity) {
        // The statement is reused, so bindings are cleared first; a null field then leaves NULL in
        // its column, not the previous entity's value.
        stmt.clearBindings();
 
        Long creat_time = entity.getCreat_time();
        if (creat_time != null) {
            // With creat_time null the key stays unbound and SQLite picks the rowid, which
            // updateKeyAfterInsert writes back.
            stmt.bindLong(1, creat_time);
        }
 
        String sport_rank = entity.getSport_rank();
        if (sport_rank != null) {
            stmt.bindString(2, sport_rank);
        }
 
        String energy_daily = entity.getEnergy_daily();
        if (energy_daily != null) {
            // A string goes into an INTEGER column here, so the affinity conversion described at
            // createTable applies.
            stmt.bindString(3, energy_daily);
        }
 
        String energy_total = entity.getEnergy_total();
        if (energy_total != null) {
            stmt.bindString(4, energy_total);
        }
 
        String unfinish_days = entity.getUnfinish_days();
        if (unfinish_days != null) {
            stmt.bindString(5, unfinish_days);
        }
 
        String energy_max_daily = entity.getEnergy_max_daily();
        if (energy_max_daily != null) {
            stmt.bindString(6, energy_max_daily);
        }
 
        String sport_report = entity.getSport_report();
        if (sport_report != null) {
            // The four report texts bind at indexes 7 to 10, one past their ordinals 6 to 9.
            stmt.bindString(7, sport_report);
        }
        String sleep_report = entity.getSleep_report();
        if (sleep_report != null) {
            stmt.bindString(8, sleep_report);
        }
        String diet_report = entity.getDiet_report();
        if (diet_report != null) {
            stmt.bindString(9, diet_report);
        }
        String food_suggestion = entity.getFood_suggestion();
        if (food_suggestion != null) {
            stmt.bindString(10, food_suggestion);
        }
    }

    @Override
    protected void attachEntity(DeepReport entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, giving it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, starting at offset, and NULL reads as a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeepReport readEntity(Cursor cursor, int offset) {
        // All fields but the key are read with getString, so numbers stored in the INTEGER columns
        // come back in their text form.
        DeepReport entity = new DeepReport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // creat_time
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sport_rank
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // energy_daily
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // energy_total
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unfinish_days
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // energy_max_daily
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sport_report
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sleep_report
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // diet_report
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // food_suggestion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeepReport entity, int offset) {
        // Refills an existing entity in place with the same column offsets as the constructor
        // above.
        entity.setCreat_time(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSport_rank(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnergy_daily(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnergy_total(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnfinish_days(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEnergy_max_daily(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSport_report(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSleep_report(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDiet_report(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFood_suggestion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DeepReport entity, long rowId) {
        // Overwrites creat_time with the insert's rowid: a bound creat_time of 500 stays 500,
        // while a null one becomes whatever rowid SQLite assigned.
        entity.setCreat_time(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeepReport entity) {
        // A null entity, or one whose creat_time is still null, gives a null key.
        if(entity != null) {
            return entity.getCreat_time();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class update existing rows by key.
        return true;
    }
    
}
