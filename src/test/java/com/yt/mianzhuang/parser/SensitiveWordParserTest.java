/*
 * Checks SensitiveWordParser.dataParse against a SQLite database provided by Robolectric, and
 * checks KeyWordDBManager's own insert, update, delete and clean rules. dataParse stores the
 * response timestamp in SearchDataHolder.timeStamp and applies each word change through the
 * manager. rows() reads the table through a separate KeyWordDBHelper, so the results are checked
 * independently of manager.query. setUp clears the table and the timestamp, and tearDown closes
 * both database handles.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.database.KeyWordDBHelper;
import com.yt.mianzhuang.database.KeyWordDBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensitiveWordParserTest {

    private KeyWordDBManager manager;
    private KeyWordDBHelper helper;

    @Before
    public void setUp() {
        SearchDataHolder.timeStamp = "";
        manager = new KeyWordDBManager(RuntimeEnvironment.getApplication());
        // Clearing the table here means each test starts with no rows.
        manager.cleanAllData();
        helper = new KeyWordDBHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        helper.close();
        manager.closeDB();
        SearchDataHolder.timeStamp = "";
    }

    // Rows as "wordid=value", in insertion order.
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Ordering by _id returns rows in insertion order, so the assertions can check that order.
        // The try-with-resources block closes the cursor.
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT wordid, value FROM sensitiveword ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void dataParse_appliesChangesById() throws JSONException {
        manager.insert("1", "old");
        manager.insert("2", "gone");
        // The changes are: U updates id 1, A adds id 3 and D deletes id 2. The unknown type X is
        // skipped, and U on the absent id 9 adds nothing.
        SensitiveWordParser.dataParse("""
                {"responseMessage":"success","response":{"timeStamp":"T1","words":[
                {"type":"U","id":"1","value":"new"},{"type":"A","id":"3","value":"added"},
                {"type":"D","id":"2"},{"type":"X","id":"4","value":"skipped"},
                {"type":"U","id":"9","value":"nowhere"}]}}""", manager);
        assertEquals("T1", SearchDataHolder.timeStamp);
        // The updated row keeps its place, so id 1 still comes before the newly added id 3.
        assertEquals(List.of("1=new", "3=added"), rows());
        assertEquals(2, manager.query().size());
    }

    @Test
    public void dataParse_failuresAndEmptyWords() throws JSONException {
        SensitiveWordParser.dataParse("{\"responseMessage\":\"fail\",\"response\":{\"timeStamp\":\"T0\","
                + "\"words\":[{\"type\":\"A\",\"id\":\"1\",\"value\":\"v\"}]}}", manager);
        // With a "fail" message nothing is applied and the timestamp is not stored.
        assertEquals("", SearchDataHolder.timeStamp);
        assertEquals(0, manager.query().size());

        SensitiveWordParser.dataParse("{\"responseMessage\":\"success\",\"response\":{\"timeStamp\":\"T1\","
                + "\"words\":[]}}", manager);
        // An empty words array still stores the timestamp.
        assertEquals("T1", SearchDataHolder.timeStamp);

        // Entries before a broken one stay applied, and the timestamp is already stored.
        assertThrows(JSONException.class, () -> SensitiveWordParser.dataParse(
                "{\"responseMessage\":\"success\",\"response\":{\"timeStamp\":\"T2\",\"words\":["
                        + "{\"type\":\"A\",\"id\":\"1\",\"value\":\"v\"},{\"type\":\"A\",\"value\":\"w\"}]}}",
                manager));
        assertEquals("T2", SearchDataHolder.timeStamp);
        assertEquals(List.of("1=v"), rows());
        // A response with no timeStamp throws.
        assertThrows(JSONException.class, () -> SensitiveWordParser.dataParse(
                "{\"responseMessage\":\"success\",\"response\":{\"words\":[]}}", manager));
    }

    @Test
    public void keyWordDBManager_rules() {
        manager.insert("1", "a");
        manager.insert("1", "b");
        manager.insert("2", null);
        // A second insert with the same wordid adds another row. The null value reads back as
        // "null" because rows() concatenates it into the string.
        assertEquals(List.of("1=a", "1=b", "2=null"), rows());
        assertEquals(3, manager.query().size());

        // update and delete act on every row sharing the wordid; update never inserts.
        manager.update("1", "c");
        // Updating the absent id 7 changes nothing.
        manager.update("7", "x");
        assertEquals(List.of("1=c", "1=c", "2=null"), rows());
        manager.delete("1");
        assertEquals(List.of("2=null"), rows());

        manager.cleanAllData();
        // cleanAllData removes every row, including rows whose value is null.
        assertEquals(0, manager.query().size());
    }
}
