/*
 * Gives the app a single helper, shared across the process, for the encrypted database file
 * DB_NAME in the app's database directory. getInstance sets DB_DIR on the first call and then
 * builds the instance, whose constructor loads the encryption library. The schema SQL lives in
 * string resources named by version number: onCreate and onUpgrade look those up and run them one
 * statement at a time through doSQL. Both getters open the database writable. If the open fails
 * with DATABASE_OPEN_ERROR_MESSAGE, they move the old file aside, or delete it, and open again, so
 * a fresh file is created. closeHelper drops the singleton so that the next getInstance builds a
 * new one.
 */
package com.tortavel.epo.DataBase;

import android.content.Context;
import android.content.res.Resources;
import android.provider.BaseColumns;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * 加密数据库帮助类
 */
public class SQLiteOpenHelper extends net.sqlcipher.database.SQLiteOpenHelper {

    /*
     * 数据库名，密码，版本
     */
    public static final String DB_NAME = "data.db";
    /**
     * Callers such as ATMDAO pass this key to the getters; the file must be opened with the same
     * key every time.
     */
    public static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";
    /**
     * Raising this makes the base helper call onUpgrade with the stored version and this one.
     */
    private static final int DB_VERSION = 1;

    /** 数据库文件所在目录。 */
    public static String DB_DIR = null;

    /**
     * 非加密的打开数据库错误消息
     */
    public static final String DATABASE_OPEN_ERROR_MESSAGE = "file is encrypted or is not a database";

    /**
     * Checked once without the lock and again inside the synchronized block in getInstance.
     */
    private static SQLiteOpenHelper helper = null;

    private Context context;

    /**
     * Unlike the private constructor, this one neither loads the libraries nor sets context, and
     * onCreate and onUpgrade both read context.
     */
    public SQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 因为是个单例所以不让使用默认构造方法
     * 
     * @param context
     */
    private SQLiteOpenHelper(Context context) {
        // 父类dbName里包含上级目录
        super(context, DB_DIR + "/" + DB_NAME, null, DB_VERSION);
        // The libraries must be loaded before any open. super() only records the name; the file is
        // opened later, in the getters.
        SQLiteDatabase.loadLibs(context);

        this.context = context;
    }

    /**
     * 获取本类实例，为单例模式
     * 
     * @param context
     * @return
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        // DB_DIR has to be set before the constructor runs, because the constructor builds the
        // file name from it.
        if (helper == null) {
            if (DB_DIR == null && context != null) {

                // Only the parent directory of this path is kept, so the name "test" has no
                // effect: ".../databases/test" becomes ".../databases".
                DB_DIR = context.getDatabasePath("test").getParent();
            }
            // 创建单例
            synchronized (SQLiteOpenHelper.class) {
                // The second check means two threads that both pass the outer check still create
                // only one instance.
                if (helper == null)
                    helper = new SQLiteOpenHelper(context);
            }
        }
        return helper;
    }

    @Override
    protected void finalize() throws Throwable {
        if (helper != null) {
            helper.close();
        }
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Always loads the version 1 create script. With package p, the resource name is
        // "p:string/DB_VERSION_1_CREATE".
        int dbversion = 1;

        Resources resources = context.getResources();
        String strSrcName = String.format("%s:string/DB_VERSION_%s_CREATE",
                context.getPackageName(), dbversion);
        // getIdentifier returns 0 when no such resource exists; sql then stays empty and nothing
        // is run.
        int sqlIndentify = resources.getIdentifier(strSrcName, null, null);

        String sql = "";
        if (sqlIndentify > 0)
            sql = resources.getString(sqlIndentify);

        if (sql.length() == 0)
            return;

        doSQL(db, sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the update script named after each version being left. Upgrading from 1 to 3 runs
        // DB_VERSION_1_UPDATE, then DB_VERSION_2_UPDATE, and stops when dbversion reaches 3; the
        // do-while always runs at least one script.
        int dbversion = oldVersion;

        Resources resources = context.getResources();

        do {
            String strSrcName = String.format(
                    "%s:string/DB_VERSION_%s_UPDATE", context.getPackageName(),
                    dbversion);
            int sqlIndentify = resources.getIdentifier(strSrcName, null, null);
            String sql = "";
            if (sqlIndentify > 0)
                sql = resources.getString(sqlIndentify);
            // The counter is raised before the continue, which in a do-while jumps to the loop
            // test. A missing script is therefore skipped without stalling the loop.
            dbversion++;
            if (sql.length() == 0) {
                continue;
            }
            doSQL(db, sql);
        } while (dbversion < newVersion);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        SQLiteDatabase localSqLiteDb = null;
        try {
            localSqLiteDb = super.getWritableDatabase(password);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // 捕获非密文数据库的错误异常
            if (DATABASE_OPEN_ERROR_MESSAGE.equals(e.getMessage())) {
                // 重命名旧的非密文数据库
                File oldFile = new File(DB_DIR + File.separator + DB_NAME);
                boolean renameResult = oldFile.renameTo(new File(DB_DIR
                        + File.separator + DB_NAME + "_rename"));
                // 如果重命名失败，直接删除原来的数据库
                if (!renameResult) {
                    oldFile.delete();
                }

                // This retry is outside the try, so a second failure is thrown to the caller.
                localSqLiteDb = super.getWritableDatabase(password);
            }
        }
        return localSqLiteDb;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        SQLiteDatabase localSqLiteDb = null;
        try {
            localSqLiteDb = super.getWritableDatabase(password);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // 捕获非密文数据库的错误异常
            if (DATABASE_OPEN_ERROR_MESSAGE.equals(e.getMessage())) {
                // 重命名旧的非密文数据库
                File oldFile = new File(DB_DIR + "/" + DB_NAME);
                boolean renameResult = oldFile.renameTo(new File(DB_DIR + "/"
                        + DB_NAME + "_rename"));
                // 如果重命名失败，直接删除原来的数据库
                if (!renameResult) {
                    oldFile.delete();
                }

                localSqLiteDb = super.getWritableDatabase(password);
            }
        }
        return localSqLiteDb;
    }

    /**
     * Splits on every ';' and skips blank pieces. "CREATE TABLE A(x); CREATE TABLE B(y);" runs two
     * statements and skips the empty third piece, so a script must not have ';' inside a
     * statement.
     */
    private void doSQL(SQLiteDatabase db, String sql) {
        String[] sqlLists = sql.split(";");
        for (String sqllist : sqlLists) {
            String sqlCmd = sqllist.trim();
            if (sqlCmd.length() == 0)
                continue;
            db.execSQL(sqlCmd);
        }
    }
    
    /**
     * After this, the next getInstance builds a new helper, reusing the DB_DIR already set.
     */
    public static void closeHelper(){
    	if(helper != null){
    		helper.close();
    		helper = null;
    	}
    }

    /**
     * Column names that ATMDAO passes to getColumnIndex; they must match the names in its SELECT.
     */
    public interface ATMEntry extends BaseColumns {
        String TABLE_NAME = "ATM_INFO";
        String COLUMN_ATMID = "ATMID";
        String COLUMN_NAME = "NAME";
        String COLUMN_ADDRESS = "ADDRESS";
        String COLUMN_LONGITUDE = "LONGITUDE";
        String COLUMN_LATITUDE = "LATITUDE";
        String COLUMN_ID = "_ID";
    }

}
