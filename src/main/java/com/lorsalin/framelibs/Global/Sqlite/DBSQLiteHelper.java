/*
 * Defines the schema of the cache database and opens it through SQLiteOpenHelper. onCreate runs
 * once, when the database file does not exist yet, and creates five tables. Their names are also
 * exposed as string fields for callers building queries. getWritableDatabase is overridden only to
 * make it synchronized, so concurrent callers wait for one another while the helper opens the
 * file.
 */
package com.lorsalin.framelibs.Global.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Each name matches a table created in onCreate; changing one without its CREATE statement
     * points queries at a table that does not exist.
     */
    public final String tableLogin = "LoginUser";
    public final String tableServiceMessage = "ServiceMessage";
    public final String myPhotoWall = "MyPhotoWall";
    public final String photoGroupDetail = "PhotoWallDetail";
    public final String gcContentData = "gcContentData";

    public DBSQLiteHelper(Context context, String DBNAME, int VERSION) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableSql;
        //autocode=自动登录码 openid=开放登录的openid nickname=登录用户名
        createTableSql = "CREATE TABLE LoginUser (uid varchar(60) PRIMARY KEY," +
                " authCode varchar(100), " +
                "username varchar(30), " +
                "email varchar(40), " +
                "mobilenumber varchar(13), " +
                "userType varchar(10), " +
                "schoolShortName varchar(32)," +
                "photo varchar(80), " +
                "nickname varchar(80)," +
                " openID varchar(40)," +
                "sid varchar(60))";
        // uid is the primary key, so a second row with the same uid fails on insert but is swapped
        // in by replace.
        db.execSQL(createTableSql);
        createTableSql = "CREATE TABLE ServiceMessage (id varchar(32) " +
                "PRIMARY KEY, " +
                "message varchar(200), " +
                "sound varchar(60)," +
                " param varchar(60), " +
                "module varchar(60), " +
                "createDate varchar(13))";
        db.execSQL(createTableSql);

        // SQLite treats the declared types only as affinities: varchar lengths are not enforced
        // and DATE columns store whatever text or number is written.
        createTableSql = "CREATE TABLE PhotoWallDetail (id varchar(32) PRIMARY KEY ,pid varchar(32) ,uid varchar(100),fileOriginOnLocal varchar(250)," +
                "fileOriginOnServer varchar(250),isShareing INTEGER,fileThumbOnServer varchar(250),shootingMode INTEGER," +
                "shootingDateTime DATE, contentType INTEGER, contentSize INTEGER," +
                "uploadStatus INTEGER,uploadDateTime DATE,shareStatus INTEGER)";
        db.execSQL(createTableSql);
        createTableSql = "CREATE TABLE MyPhotoWall (id varchar(32) PRIMARY KEY," +
                "schoolShortName varchar(32),uid varchar(100),childId varchar(32),childName varchar(80), className varchar(32)," +
                "shareMode INTEGER,shareStatus INTEGER,photoCount INTEGER," +
                "contentType INTEGER,shareDate DATE, shareDateTime Timestamp, shareWord varchar(200), shareRemark varchar(200)," +
                "shanreCount INTEGER," +
                "fileOriginOnLocal varchar(250),fileOriginOnServer varchar(250),fileThumbOnServer varchar(250))";
        db.execSQL(createTableSql);
        createTableSql = "CREATE TABLE gcContentData (id varchar(32) PRIMARY KEY ,pid varchar(32) ,sid varchar(100),uid varchar(100),name varchar(200)," +
                "fileOriginOnServer varchar(250)," +
                "fileThumbOnServer varchar(250),fileOriginOnLocal varchar(100),shootingMode varchar(250)," +
                "shootingDateTime DATE,contentType INTEGER, contentSize varchar(200)," +
                " uploadStatus varchar(200),uploadDateTime varchar(200),shareStatus INTEGER,shareMode INTEGER," +
                "shareDateTime varchar(200),shareWord varchar(200),shareRemark varchar(100),contentStatus INTEGER,photoCounts INTEGER,images varchar(200)," +
                "msg varchar(100))";
        db.execSQL(createTableSql);
    }

    /**
     * Delegates unchanged; the synchronized modifier is its only effect.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Runs no statements, so a higher version number leaves an existing file's tables as they are
     * and adds no new tables or columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
