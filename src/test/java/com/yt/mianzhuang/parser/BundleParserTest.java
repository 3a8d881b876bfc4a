/*
 * Checks BundleParser.parse, which reads a "result" object that may hold a bundleInfo record and a
 * batchList. It returns a map with the response message and a "bundle" BatchModel. bundleInfo
 * fields go onto the bundle model itself, and each batchList entry becomes a nested batch reached
 * through getBatchlist. Those nested entries follow the same required-key rules as a single batch.
 * The holder lists are cleared before each test so that no flags carry over from earlier tests.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.BatchModel;

import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleParserTest {

    // All fields bundleInfo requires.
    private static final String INFO = "\"batchNo\":\"K1\",\"ownerName\":\"O\",\"ownerId\":\"o\","
            + "\"inventoryStatusId\":\"ON\",\"warehouseName\":\"W\",\"warehouseId\":\"w\","
            + "\"companyProduce\":\"P\",\"companyStorage\":\"S\",\"companyCheck\":\"C\","
            + "\"cottonType\":\"CT\",\"defaultPrice\":\"12.5\",\"isChecked\":\"\","
            + "\"weightPublic\":1,\"weightGross\":2,\"weightScale\":3,\"weightTare\":4";

    @Before
    public void resetHolder() {
        SearchDataHolder.comparisonBatches.clear();
        SearchDataHolder.collects.clear();
        SearchDataHolder.shopcartlist.clear();
    }

    @Test
    public void parse_bundleWithBatches() throws JSONException {
        Map<String, Object> r = BundleParser.parse("{\"responseMessage\":\"success\",\"result\":{"
                + "\"batchList\":[{\"batchNo\":\"B1\",\"isChecked\":true,\"weightPublic\":1,"
                + "\"weightGross\":2,\"weightScale\":3,\"weightTare\":4}],\"bundleInfo\":{" + INFO
                + ",\"amount\":9,\"isBundle\":\"Y\",\"bundleNo\":\"N\",\"packageSize\":3.7,"
                + "\"checkDate\":{\"time\":5},"
                + "\"percentDust\":1.5,\"description\":\"q\",\"mm30Length\":2}}}");
        assertEquals("success", r.get("responseMessage"));
        BatchModel b = (BatchModel) r.get("bundle");
        assertEquals("K1", b.getBatchNo());
        // defaultPrice given as the string "12.5" is parsed to a number.
        assertEquals(12.5, b.getDefaultPrice(), 0);
        assertEquals(9, b.getAmount(), 0);
        assertTrue(b.isBundle());
        // INFO sets isChecked to an empty string, which reads as false.
        assertFalse(b.isChecked());
        // packageSize 3.7 is truncated to 3.
        assertEquals(3, b.getPackageSize());
        // The "time" field of checkDate comes back as the string "5".
        assertEquals("5", b.getCheckDate());
        assertEquals(1.5, b.getPercentDust(), 0);
        assertEquals("q", b.getSummary().getQualityFlag());
        assertEquals(2, b.getSummary().getMm30Length(), 0);
        assertEquals(1, b.getBatchlist().size());
        assertEquals("B1", b.getBatchlist().get(0).getBatchNo());
    }

    @Test
    public void parse_optionalParts() throws JSONException {
        Map<String, Object> r = BundleParser.parse("{\"responseMessage\":null,\"result\":{\"batchList\":[]}}");
        // A null responseMessage leaves the key out of the map rather than storing null.
        assertFalse(r.containsKey("responseMessage"));
        BatchModel empty = (BatchModel) r.get("bundle");
        // With an empty batchList and no bundleInfo, the bundle still exists but has a null batch
        // list and no summary.
        assertNull(empty.getBatchlist());
        assertNull(empty.getSummary());

        // With no result object at all, no bundle key is added.
        assertFalse(BundleParser.parse("{}").containsKey("bundle"));

        BatchModel b = (BatchModel) BundleParser.parse("{\"result\":{\"bundleInfo\":{" + INFO
                + ",\"isBundle\":\"\"}}}").get("bundle");
        // An empty isBundle string is false, and a missing amount is 0. A summary is still built
        // from bundleInfo, with a missing mm30Length left at 0.
        assertFalse(b.isBundle());
        assertEquals(0, b.getAmount(), 0);
        assertEquals(0, b.getSummary().getMm30Length(), 0);
    }

    @Test
    public void parse_missingRequiredFieldThrows() {
        // The cases are, in order: weightTare removed, isChecked set to "no", checkDate given as
        // plain text, a batch entry missing its required keys, and result given as a string.
        String[] bad = {
                "{\"result\":{\"bundleInfo\":{" + INFO.replace(",\"weightTare\":4", "") + "}}}",
                "{\"result\":{\"bundleInfo\":{" + INFO.replace("\"isChecked\":\"\"", "\"isChecked\":\"no\"") + "}}}",
                "{\"result\":{\"bundleInfo\":{" + INFO + ",\"checkDate\":\"2020\"}}}",
                "{\"result\":{\"batchList\":[{}]}}",
                "{\"result\":\"x\"}",
        };
        for (String json : bad) {
            assertThrows(json, JSONException.class, () -> BundleParser.parse(json));
        }
    }
}
