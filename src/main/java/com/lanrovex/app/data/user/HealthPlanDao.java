/*
 * Maps HealthPlan objects to rows of the HEALTH_PLAN SQLite table for the greenDAO base class.
 * createTable and dropTable manage the table, bindValues writes an entity's twelve fields into an
 * insert or update statement, and the two readEntity methods build or refill an entity from a
 * cursor row. All of these depend on one fixed column order, with id first and state last, shared
 * by Properties, the CREATE TABLE text, the bind indices and the cursor offsets. After an insert
 * the base class calls updateKeyAfterInsert to copy the new row id back into the entity.
 * attachEntity hands each loaded entity the session this DAO was built with.
 */
package com.lanrovex.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanrovex.app.data.user.model.HealthPlan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HEALTH_PLAN".
*/
public class HealthPlanDao extends AbstractDao<HealthPlan, Long> {

    /**
     * The same table name is also written out literally in createTable and dropTable, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "HEALTH_PLAN";

    /**
     * Properties of entity HealthPlan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 are the column positions used elsewhere: bindValues uses the ordinal
         * plus one, and readEntity uses offset plus the ordinal. Only Id is flagged as primary
         * key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Integer.class, "uid", false, "UID");
        public final static Property Height = new Property(2, Integer.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(3, Integer.class, "weight", false, "WEIGHT");
        public final static Property Bmi = new Property(4, String.class, "bmi", false, "BMI");
        public final static Property Begin_time = new Property(5, Long.class, "begin_time", false, "BEGIN_TIME");
        public final static Property End_time = new Property(6, Long.class, "end_time", false, "END_TIME");
        public final static Property Time_duration = new Property(7, Long.class, "time_duration", false, "TIME_DURATION");
        public final static Property Create_time = new Property(8, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Update_time = new Property(9, Long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Detail = new Property(10, String.class, "detail", false, "DETAIL");
        public final static Property State = new Property(11, Integer.class, "state", false, "STATE");
    }

    /**
     * This session is handed to every entity in attachEntity. It stays null when the one-argument
     * constructor is used.
     */
    private UserDaoSession daoSession;


    public HealthPlanDao(DaoConfig config) {
        super(config);
    }
    
    public HealthPlanDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite treats it as the row id and picks a value
        // when an insert leaves it NULL. With ifNotExists false the statement fails if the table
        // already exists.
        db.execSQL("CREATE TABLE " + constraint + "'HEALTH_PLAN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' INTEGER," + // 1: uid
                "'HEIGHT' INTEGER," + // 2: height
                "'WEIGHT' INTEGER," + // 3: weight
                "'BMI' TEXT," + // 4: bmi
                "'BEGIN_TIME' INTEGER," + // 5: begin_time
                "'END_TIME' INTEGER," + // 6: end_time
                "'TIME_DURATION' INTEGER," + // 7: time_duration
                "'CREATE_TIME' INTEGER," + // 8: create_time
                "'UPDATE_TIME' INTEGER," + // 9: update_time
                "'DETAIL' TEXT," + // 10: detail
                "'STATE' INTEGER);"); // 11: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HEALTH_PLAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthPlan entity) {
        // The statement is reused across entities, so it must be cleared first. Each null field
        // below is then simply left unbound and goes in as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound so SQLite chooses the key; updateKeyAfterInsert
        // then stores that key on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(3, height);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(4, weight);
        }
 
        // Bind indices are one-based, one above the Properties ordinal: for example, bmi has
        // ordinal 4 and binds at index 5.
        String bmi = entity.getBmi();
        if (bmi != null) {
            stmt.bindString(5, bmi);
        }
 
        Long begin_time = entity.getBegin_time();
        if (begin_time != null) {
            stmt.bindLong(6, begin_time);
        }
 
        Long end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindLong(7, end_time);
        }
 
        Long time_duration = entity.getTime_duration();
        if (time_duration != null) {
            stmt.bindLong(8, time_duration);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(9, create_time);
        }
 
        Long update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(10, update_time);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(11, detail);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(12, state);
        }
    }

    @Override
    protected void attachEntity(HealthPlan entity) {
        // The base-class handling runs first, and only then does the entity receive this DAO's
        // session, which may be null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the same code can read rows
        // whose HEALTH_PLAN columns start after other columns. A NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HealthPlan readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so SQL NULL becomes a Java null rather than
        // 0. For example, with offset 3 the state value is read from cursor column 14.
        HealthPlan entity = new HealthPlan( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // height
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // weight
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bmi
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // begin_time
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // end_time
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // time_duration
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // create_time
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // update_time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // detail
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // state
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthPlan entity, int offset) {
        // Uses the same column mapping as the other overload but overwrites every field of an
        // existing object, and sets a field to null wherever the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHeight(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setWeight(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBmi(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBegin_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setEnd_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTime_duration(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreate_time(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUpdate_time(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDetail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HealthPlan entity, long rowId) {
        // rowId is the id SQLite reported for the insert. Since _id is INTEGER PRIMARY KEY this
        // equals the _id column, so storing it keeps the entity's key in step with its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HealthPlan entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that existing HealthPlan instances may be refilled
        // in place through readEntity(Cursor, HealthPlan, int).
        return true;
    }
    
}
