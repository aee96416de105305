/*
 * Stores MyPhotoWallEntity rows through the application's BaseDBSQLite singleton, reads them back
 * as JSON text and parses that text with AbstractGson. It also checks the BaseGlobal phone-number
 * and file-name helpers and Datautils date splitting. Each database test first empties
 * MyPhotoWall, because the singleton's database outlives any single test.
 */
package com.lorsalin.framelibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.DataUtils.Datautils;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;
import com.ralteto.HjzLsd.Entity.GcEntity;
import com.ralteto.HjzLsd.MainActivity.Entity.MyPhotoWallEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Entities through BaseDBSQLite and AbstractGson, and the BaseGlobal/Datautils rules the jobs use. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkDataTest {

    /**
     * Builds a row for uid u1 with share word 春游; the tests vary only id, date and photo count.
     */
    private static MyPhotoWallEntity wall(String id, String date, int photos) {
        MyPhotoWallEntity entity = new MyPhotoWallEntity();
        entity.setId(id);
        entity.setUid("u1");
        entity.setShareDate(date);
        entity.setShareWord("春游");
        entity.setPhotoCount(photos);
        return entity;
    }

    @Test
    public void entitiesGoIntoTheirTableAndComeBackThroughGson() {
        BaseDBSQLite db = ((BaseApplication) RuntimeEnvironment.getApplication()).fetchDBSQLite();
        db.deleteAll("MyPhotoWall"); // the singleton keeps the first test's database for the whole run
        List<MyPhotoWallEntity> walls = new ArrayList<>(List.of(wall("w1", "2015-06-01", 3), wall("w2", "2015-06-02", 1)));
        // Although it is called on one entity, fetchContentValuesAll converts the whole list
        // passed in, producing one ContentValues per entity.
        List<ContentValues> values = walls.get(0).fetchContentValuesAll(walls);
        // There are 18 keys, although the helper sets only five fields.
        assertEquals(18, values.get(0).size());
        assertTrue(db.insertData("MyPhotoWall", values));
        // insertData empties the list it is given, so the same values cannot be inserted again.
        assertTrue(values.isEmpty());

        walls.get(1).setPhotoCount(5);
        // replaceData with photoCount 5 overwrites w2 instead of adding a row; the read below
        // still finds two rows.
        assertTrue(db.replaceData("MyPhotoWall", null, walls.get(1).fetchContentValuesAll(walls.subList(1, 2))));

        // Ordered by shareDate desc, so w2 (2015-06-02) comes first and w1 second.
        String json = db.getTableJsonData("MyPhotoWall", null, "uid=?", new String[]{"u1"}, null, null, "shareDate desc", null);
        List<MyPhotoWallEntity> read = new AbstractGson<List<MyPhotoWallEntity>>() {
        }.fromJson(json);
        assertEquals(2, read.size());
        assertEquals("w2", read.get(0).getId());
        assertEquals(5, read.get(0).getPhotoCount());
        assertEquals("春游", read.get(1).getShareWord());
        assertEquals(3, read.get(1).getPhotoCount());
        // A query with no matching rows gives JSON that AbstractGson parses to null, not to an
        // empty list.
        assertNull(new AbstractGson<List<MyPhotoWallEntity>>() {
        }.fromJson(db.getTableJsonData("MyPhotoWall", null, "uid=?", new String[]{"nobody"})));

        // A list field is stored as JSON text, as the gcContentData images column holds it.
        GcEntity gc = new AbstractGson<GcEntity>() {
        }.fromJson("{\"id\":\"g1\",\"images\":[{\"id\":\"i1\"}]}");
        // fetchContentValues stores images as JSON text; parsing that text as List<GcEntity>
        // returns the i1 entry.
        assertEquals("i1", new AbstractGson<List<GcEntity>>() {
        }.fromJson(gc.fetchContentValues().getAsString("images")).get(0).getId());
    }

    @Test
    public void storedTextWithQuotesReadsBackAndACursorKeepsItsRows() {
        BaseDBSQLite db = ((BaseApplication) RuntimeEnvironment.getApplication()).fetchDBSQLite();
        db.deleteAll("MyPhotoWall");
        MyPhotoWallEntity quoted = wall("w1", "2015-06-01", 3);
        // Quotes and a backslash check that getTableJsonData escapes stored text when it builds
        // JSON, so the value survives the round trip unchanged.
        quoted.setShareWord("他说\"春游\"在C:\\公园");
        assertTrue(db.insertData("MyPhotoWall", quoted.fetchContentValues()));
        assertEquals("他说\"春游\"在C:\\公园", new AbstractGson<List<MyPhotoWallEntity>>() {
        }.fromJson(db.getTableJsonData("MyPhotoWall")).get(0).getShareWord());

        // getCursor returns an open cursor that the caller must close.
        Cursor cursor = db.getCursor("MyPhotoWall", new String[]{"id"}, "uid=?", new String[]{"u1"}, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("w1", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void deleteReportsARemovedRowAndAFailedBatchUpdateLeavesTheDatabaseUsable() {
        BaseDBSQLite db = ((BaseApplication) RuntimeEnvironment.getApplication()).fetchDBSQLite();
        db.deleteAll("MyPhotoWall");
        assertTrue(db.insertData("MyPhotoWall", wall("w1", "2015-06-01", 3).fetchContentValues()));
        assertTrue(db.insertData("MyPhotoWall", wall("w2", "2015-06-02", 1).fetchContentValues()));
        assertTrue(db.deleteById("MyPhotoWall", "id", "w2"));
        // deleteById returns false once w2 is already gone, so its result reports whether a row
        // was removed.
        assertFalse(db.deleteById("MyPhotoWall", "id", "w2"));

        ContentValues count = new ContentValues();
        count.put("id", "w1");
        count.put("photoCount", 4);
        try { // a row with nothing to set: update throws
            // A valid row comes first, then an empty one. The exception comes from the empty row,
            // and the counts below show the first row's change was undone too.
            db.updateData("MyPhotoWall", new ArrayList<>(List.of(count, new ContentValues())), "id=?", "id");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // An insert after the failed batch still succeeds, so the database is left open and
        // writable.
        assertTrue(db.insertData("MyPhotoWall", wall("w3", "2015-06-03", 1).fetchContentValues()));
        // getTableDataCount takes a raw where clause.
        assertEquals(1, db.getTableDataCount("MyPhotoWall", "id='w3'"));
        assertEquals(1, db.getTableDataCount("MyPhotoWall", "id='w1' and photoCount=3")); // the batch was rolled back
    }

    @Test
    public void mobileNumberDownloadNameAndDateSplitting() {
        BaseGlobal global = new BaseGlobal();
        // Passing numbers have eleven digits and start with 1 followed by an allowed second digit.
        // A 12 prefix, ten or twelve digits, a letter or null all fail.
        assertTrue(global.isMobileNO("13800000001"));
        assertTrue(global.isMobileNO("19912345678"));
        assertFalse(global.isMobileNO("12800000001"));
        assertFalse(global.isMobileNO("1380000000"));
        assertFalse(global.isMobileNO("138000000011"));
        assertFalse(global.isMobileNO("1380000000a"));
        assertFalse(global.isMobileNO(null));

        // fetchUrlDownName keeps the text after the last slash, or the whole string when there is
        // no slash.
        assertEquals("b.jpg", BaseGlobal.fetchUrlDownName("http://127.0.0.1:8723/upload/a/b.jpg"));
        assertEquals("c.mp4", BaseGlobal.fetchUrlDownName("c.mp4"));

        // stringIntercept splits on the separators - / space : and _ and keeps each digit run as
        // written, leading zeros included. For example, "2015/6/1_8:05" gives 2015, 6, 1, 8, 05.
        assertEquals(List.of("2015", "06", "01", "10", "20", "30"), Datautils.stringIntercept("2015-06-01 10:20:30"));
        assertEquals(List.of("2015", "6", "1", "8", "05"), Datautils.stringIntercept("2015/6/1_8:05"));
    }
}
