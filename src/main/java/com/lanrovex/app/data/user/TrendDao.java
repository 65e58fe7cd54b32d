/*
 * Maps Trend objects to rows of the TREND table, which holds 14 columns. They are an id, a
 * creation time, several ranking, energy and report texts, a food suggestion text, a type, a
 * period and a detail. greenDAO calls bindValues to write an entity, the readEntity methods to
 * build or refill one from a cursor, and updateKeyAfterInsert to copy the new row id back. Unlike
 * the other DAOs here, it keeps its UserDaoSession and hands it to each entity it attaches. Each
 * field sits at the same position in Properties, in the CREATE TABLE list and in the cursor reads,
 * and is bound at that position plus one.
 */
package com.lanrovex.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.user.model.Trend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapping of Trend to the TREND table. */
public class TrendDao extends AbstractDao<Trend, Long> {

    public static final String TABLENAME = "TREND";

    public static class Properties {
        /**
         * The key is position 0, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The creation time is a Long, stored in an INTEGER column.
         */
        public final static Property Create_time = new Property(1, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Sport_rank = new Property(2, String.class, "sport_rank", false, "SPORT_RANK");
        /**
         * The energy figures and the unfinished day count are held as Strings, so they are stored
         * in TEXT columns and read back without any numeric parsing.
         */
        public final static Property Energy_daily = new Property(3, String.class, "energy_daily", false, "ENERGY_DAILY");
        public final static Property Energy_total = new Property(4, String.class, "energy_total", false, "ENERGY_TOTAL");
        public final static Property Unfinish_days = new Property(5, String.class, "unfinish_days", false, "UNFINISH_DAYS");
        public final static Property Energy_max_daily = new Property(6, String.class, "energy_max_daily", false, "ENERGY_MAX_DAILY");
        public final static Property Sport_report = new Property(7, String.class, "sport_report", false, "SPORT_REPORT");
        public final static Property Sleep_report = new Property(8, String.class, "sleep_report", false, "SLEEP_REPORT");
        public final static Property Diet_report = new Property(9, String.class, "diet_report", false, "DIET_REPORT");
        public final static Property Food_suggestion = new Property(10, String.class, "food_suggestion", false, "FOOD_SUGGESTION");
        /**
         * Type and period are the only Integer fields besides the key and the time.
         */
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property Period = new Property(12, Integer.class, "period", false, "PERIOD");
        /**
         * Detail is the last column, at position 13.
         */
        public final static Property Detail = new Property(13, String.class, "detail", false, "DETAIL");
    }

    /**
     * Kept in addition to the base class's reference so attachEntity can pass it to each Trend.
     */
    private UserDaoSession daoSession;

    public TrendDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so it is SQLite's row id and is chosen by SQLite when the
        // insert leaves it empty; the other thirteen columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TREND' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATE_TIME' INTEGER," + // 1: create_time
                "'SPORT_RANK' TEXT," + // 2: sport_rank
                "'ENERGY_DAILY' TEXT," + // 3: energy_daily
                "'ENERGY_TOTAL' TEXT," + // 4: energy_total
                "'UNFINISH_DAYS' TEXT," + // 5: unfinish_days
                "'ENERGY_MAX_DAILY' TEXT," + // 6: energy_max_daily
                "'SPORT_REPORT' TEXT," + // 7: sport_report
                "'SLEEP_REPORT' TEXT," + // 8: sleep_report
                "'DIET_REPORT' TEXT," + // 9: diet_report
                "'FOOD_SUGGESTION' TEXT," + // 10: food_suggestion
                "'TYPE' INTEGER," + // 11: type
                "'PERIOD' INTEGER," + // 12: period
                "'DETAIL' TEXT);"); // 13: detail
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails instead of being skipped.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TREND'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Trend entity) {
        // Clearing first means each null field stays unbound and is stored as NULL, rather than
        // keeping a value from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so an insert lets SQLite assign the row id.
            stmt.bindLong(1, id);
        }

        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(2, create_time);
        }

        String sport_rank = entity.getSport_rank();
        if (sport_rank != null) {
            // Text fields use bindString; the sport rank at position 2 goes to parameter 3.
            stmt.bindString(3, sport_rank);
        }

        String energy_daily = entity.getEnergy_daily();
        if (energy_daily != null) {
            stmt.bindString(4, energy_daily);
        }

        String energy_total = entity.getEnergy_total();
        if (energy_total != null) {
            // The energy total at position 4 is bound to parameter 5, following the
            // position-plus-one rule.
            stmt.bindString(5, energy_total);
        }

        String unfinish_days = entity.getUnfinish_days();
        if (unfinish_days != null) {
            stmt.bindString(6, unfinish_days);
        }

        String energy_max_daily = entity.getEnergy_max_daily();
        if (energy_max_daily != null) {
            stmt.bindString(7, energy_max_daily);
        }

        String sport_report = entity.getSport_report();
        if (sport_report != null) {
            // The reports occupy parameters 8, 9 and 10, matching positions 7, 8 and 9.
            stmt.bindString(8, sport_report);
        }

        String sleep_report = entity.getSleep_report();
        if (sleep_report != null) {
            stmt.bindString(9, sleep_report);
        }

        String diet_report = entity.getDiet_report();
        if (diet_report != null) {
            stmt.bindString(10, diet_report);
        }

        String food_suggestion = entity.getFood_suggestion();
        if (food_suggestion != null) {
            // The food suggestion at position 10 is bound to parameter 11.
            stmt.bindString(11, food_suggestion);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are widened to long for bindLong; the type at position 11 goes to
            // parameter 12.
            stmt.bindLong(12, type);
        }

        Integer period = entity.getPeriod();
        if (period != null) {
            stmt.bindLong(13, period);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            // The detail at position 13 is the last parameter, 14.
            stmt.bindString(14, detail);
        }
    }

    @Override
    protected void attachEntity(Trend entity) {
        // The base class attaches the entity first; the stored session is then handed to the Trend
        // itself.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column after the offset; a NULL column yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Trend readEntity(Cursor cursor, int offset) {
        // With offset 5, the id is read from column 5, the food suggestion from column 15 and the
        // detail from column 18. Each NULL column becomes a null field rather than 0 or an empty
        // string.
        return new Trend( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // create_time
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sport_rank
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // energy_daily
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // energy_total
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // unfinish_days
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // energy_max_daily
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sport_report
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sleep_report
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // diet_report
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // food_suggestion
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // period
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // detail
        );
    }

    @Override
    public void readEntity(Cursor cursor, Trend entity, int offset) {
        // Refills an existing object in place, using the same column positions as the constructor
        // form; fields whose columns are NULL are set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreate_time(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSport_rank(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnergy_daily(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnergy_total(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnfinish_days(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnergy_max_daily(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSport_report(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSleep_report(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDiet_report(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFood_suggestion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPeriod(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setDetail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(Trend entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Trend entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO the entity can be changed through its setters.
        return true;
    }
}
