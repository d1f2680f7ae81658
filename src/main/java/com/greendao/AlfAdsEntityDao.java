/*
 * Maps AlfAdsEntity objects to the ALF_ADS_ENTITY SQLite table for greenDAO, covering table
 * creation and removal, statement binding and cursor reading. The Properties ordinals fix the
 * column order used everywhere: ordinal n is bind index n+1 in bindValues and cursor column
 * offset+n in the read methods. For example, SrcMd5 has ordinal 6, bind index 7 and cursor column
 * offset+6. Nullable Long and String fields are bound only when non-null, while the int and long
 * fields are always bound and their columns are NOT NULL. After an insert, the generated row id is
 * written back into the entity.
 */
package com.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lib.common.entity.AlfAdsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AlfAdsEntityDao extends AbstractDao<AlfAdsEntity, Long> {
    public static final String TABLENAME = "ALF_ADS_ENTITY";

    /**
     * Ordinal, Java type, field name, primary-key flag and column name for each column. Adding a
     * field means keeping these ordinals, the CREATE TABLE column order, both bindValues and both
     * readEntity in the same sequence.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property AdCode = new Property(1, String.class, "adCode", false, "AD_CODE");
        public static final Property AdType = new Property(2, String.class, "adType", false, "AD_TYPE");
        /**
         * Integer.TYPE and Long.TYPE mark primitive fields; createTable declares these columns NOT
         * NULL and the readers skip the null check for them.
         */
        public static final Property AdTimeLong = new Property(3, Integer.TYPE, "adTimeLong", false, "AD_TIME_LONG");
        public static final Property SrcUrl = new Property(4, String.class, "srcUrl", false, "SRC_URL");
        public static final Property SrcPath = new Property(5, String.class, "srcPath", false, "SRC_PATH");
        public static final Property SrcMd5 = new Property(6, String.class, "srcMd5", false, "SRC_MD5");
        public static final Property SrcType = new Property(7, Integer.TYPE, "srcType", false, "SRC_TYPE");
        public static final Property FileSuffix = new Property(8, String.class, "fileSuffix", false, "FILE_SUFFIX");
        public static final Property Link = new Property(9, String.class, "link", false, "LINK");
        public static final Property ValidBeginTime = new Property(10, Long.TYPE, "validBeginTime", false, "VALID_BEGIN_TIME");
        public static final Property ValidEndTime = new Property(11, Long.TYPE, "validEndTime", false, "VALID_END_TIME");
        public static final Property UpdateAt = new Property(12, Long.TYPE, "updateAt", false, "UPDATE_AT");
    }

    public AlfAdsEntityDao(DaoConfig config) {
        super(config);
    }

    public AlfAdsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
     * existing table does not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when the entity's id is
        // null and the value equals the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"ALF_ADS_ENTITY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"AD_CODE\" TEXT,\"AD_TYPE\" TEXT,\"AD_TIME_LONG\" INTEGER NOT NULL ,\"SRC_URL\" TEXT,\"SRC_PATH\" TEXT,\"SRC_MD5\" TEXT,\"SRC_TYPE\" INTEGER NOT NULL ,\"FILE_SUFFIX\" TEXT,\"LINK\" TEXT,\"VALID_BEGIN_TIME\" INTEGER NOT NULL ,\"VALID_END_TIME\" INTEGER NOT NULL ,\"UPDATE_AT\" INTEGER NOT NULL );");
    }

    /**
     * With ifExists false, dropping a missing table makes execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALF_ADS_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Used with greenDAO's Database wrapper; the SQLiteStatement overload below must bind
     * identically.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AlfAdsEntity entity) {
        // Null fields are skipped rather than bound, so clearing first resets every parameter to
        // NULL and stops a reused statement from keeping the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite generate the key on insert.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String adCode = entity.getAdCode();
        if (adCode != null) {
            stmt.bindString(2, adCode);
        }
        String adType = entity.getAdType();
        if (adType != null) {
            stmt.bindString(3, adType);
        }
        // Primitive fields have no null state and are bound unconditionally, matching their NOT
        // NULL columns.
        stmt.bindLong(4, entity.getAdTimeLong());
        String srcUrl = entity.getSrcUrl();
        if (srcUrl != null) {
            stmt.bindString(5, srcUrl);
        }
        String srcPath = entity.getSrcPath();
        if (srcPath != null) {
            stmt.bindString(6, srcPath);
        }
        String srcMd5 = entity.getSrcMd5();
        if (srcMd5 != null) {
            stmt.bindString(7, srcMd5);
        }
        stmt.bindLong(8, entity.getSrcType());
        String fileSuffix = entity.getFileSuffix();
        if (fileSuffix != null) {
            stmt.bindString(9, fileSuffix);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(10, link);
        }
        stmt.bindLong(11, entity.getValidBeginTime());
        stmt.bindLong(12, entity.getValidEndTime());
        stmt.bindLong(13, entity.getUpdateAt());
    }

    /**
     * Same binding for a raw Android SQLiteStatement; keep it in step with the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AlfAdsEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String adCode = entity.getAdCode();
        if (adCode != null) {
            stmt.bindString(2, adCode);
        }
        String adType = entity.getAdType();
        if (adType != null) {
            stmt.bindString(3, adType);
        }
        stmt.bindLong(4, entity.getAdTimeLong());
        String srcUrl = entity.getSrcUrl();
        if (srcUrl != null) {
            stmt.bindString(5, srcUrl);
        }
        String srcPath = entity.getSrcPath();
        if (srcPath != null) {
            stmt.bindString(6, srcPath);
        }
        String srcMd5 = entity.getSrcMd5();
        if (srcMd5 != null) {
            stmt.bindString(7, srcMd5);
        }
        stmt.bindLong(8, entity.getSrcType());
        String fileSuffix = entity.getFileSuffix();
        if (fileSuffix != null) {
            stmt.bindString(9, fileSuffix);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(10, link);
        }
        stmt.bindLong(11, entity.getValidBeginTime());
        stmt.bindLong(12, entity.getValidEndTime());
        stmt.bindLong(13, entity.getUpdateAt());
    }

    /**
     * Column offset+0 is _id; a NULL value gives a null key instead of 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return !cursor.isNull(offset + 0) ? Long.valueOf(cursor.getLong(offset + 0)) : null;
    }

    @Override
    public AlfAdsEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties ordinals 0 to 12, so they must stay in the order of
        // AlfAdsEntity's constructor parameters.
        AlfAdsEntity entity = new AlfAdsEntity(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.getInt(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.getInt(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), cursor.getLong(offset + 10), cursor.getLong(offset + 11), cursor.getLong(offset + 12));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AlfAdsEntity entity, int offset) {
        // Overwrites all 13 fields of an existing instance from the same column layout as the
        // constructor-based reader.
        entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setAdCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAdType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdTimeLong(cursor.getInt(offset + 3));
        entity.setSrcUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSrcPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSrcMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSrcType(cursor.getInt(offset + 7));
        entity.setFileSuffix(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLink(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setValidBeginTime(cursor.getLong(offset + 10));
        entity.setValidEndTime(cursor.getLong(offset + 11));
        entity.setUpdateAt(cursor.getLong(offset + 12));
    }

    /**
     * For an INTEGER PRIMARY KEY table the insert row id is the _id value, so storing it makes the
     * entity's key match its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(AlfAdsEntity entity, long rowId) {
        entity.setId(rowId);
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(AlfAdsEntity entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * Unlike getKey, this dereferences entity without a null check, so callers must pass a
     * non-null entity.
     */
    @Override
    public boolean hasKey(AlfAdsEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells greenDAO the entity is mutable, which setId in updateKeyAfterInsert and
     * the in-place readEntity depend on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
