/*
 * Drives each of BatchParser's entry points: listParse for a search response, batchParse for one
 * batch object, itemParse for rows with upper-case keys, collectionParse for suffixed keys and
 * applyBatchParse for request items. The tests check how loosely typed JSON values become
 * BatchModel fields. batchParse also looks up the static lists in SearchDataHolder to set the
 * comparison, favourite and cart flags. The holder is therefore cleared around every test, and the
 * batch() helper builds models carrying only the batch number those lookups match on.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.ApplyBatchModel;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchParserTest {

    // The keys batchParse requires in every batch.
    private static final String REQUIRED =
            "\"isChecked\":true,\"weightPublic\":1,\"weightGross\":2,\"weightScale\":3,\"weightTare\":4";

    /**
     * Resetting both before and after each test keeps the static holder lists from leaking into or
     * out of this class's tests.
     */
    @Before
    @After
    public void resetHolder() {
        SearchDataHolder.comparisonBatches.clear();
        SearchDataHolder.collects.clear();
        SearchDataHolder.shopcartlist.clear();
    }

    private static BatchModel batch(String no) {
        BatchModel b = new BatchModel();
        b.setBatchNo(no);
        return b;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listParse_success_parsesBatches() throws JSONException {
        // Values are deliberately mixed: isChecked and weightPublic are strings, and numberChecked
        // is the fractional string "12.7".
        String item = """
                {"batchNo":"B1","isBundle":"Y","batchSizeInBundle":40,"isChecked":"true",
                "weightPublic":"12.5","weightGross":20,"weightScale":21,"weightTare":0.5,
                "packageSize":100,"checkDate":{"time":1000},"percentDust":1.5,"description":"q",
                "yellowLevel1":"3","numberChecked":"12.7"}""";
        SparseArray<Object> result = BatchParser.listParse(
                "{\"responseMessage\":\"success\",\"numFound\":7,\"response\":[" + item + "]}");

        assertEquals("success", result.get(0));
        // numFound is a JSON number but comes back as the string "7".
        assertEquals("7", result.get(1));
        List<BatchModel> list = (List<BatchModel>) result.get(2);
        BatchModel b = list.get(0);
        // The original source is the entry re-serialized as JSON. Comparing against new
        // JSONObject(item).toString() removes the text block's line breaks and spacing from the
        // comparison.
        assertEquals(new JSONObject(item).toString(), b.getOriginalSource());
        assertEquals("B1", b.getBatchNo());
        // listParse also copies the batch number into the product id.
        assertEquals("B1", b.getProductId());
        assertTrue(b.isBundle());
        assertEquals("40", b.getBatchSizeInBundle());
        assertTrue(b.isChecked());
        assertEquals(12.5, b.getWeightPublic(), 0);
        assertEquals(100, b.getPackageSize());
        // checkDate must be an object, and its "time" field is returned as the string "1000".
        assertEquals("1000", b.getCheckDate());
        assertEquals(1.5, b.getPercentDust(), 0);
        BatchSummary s = b.getSummary();
        assertEquals("q", s.getQualityFlag());
        assertEquals(3, s.getYellowLevel1(), 0);
        // yellowLevel1 "3" reads as a number, while numberChecked "12.7" is truncated to the int
        // 12.
        assertEquals(12, s.getNumberChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listParse_emptyResponsesAndErrors() throws JSONException {
        // Both an empty array and a JSON null response give an empty list, not null.
        for (String response : new String[] {"[]", "null"}) {
            SparseArray<Object> r = BatchParser.listParse(
                    "{\"responseMessage\":\"success\",\"numFound\":0,\"response\":" + response + "}");
            assertTrue(((List<BatchModel>) r.get(2)).isEmpty());
        }
        // Matching is case-sensitive: "Success" takes the error path.
        SparseArray<Object> err = BatchParser.listParse(
                "{\"responseMessage\":\"Success\",\"errorMessage\":\"bad\",\"response\":[{}]}");
        assertEquals("Success", err.get(0));
        assertEquals("bad", err.get(1));
        // On the error path slot 2 stays null even though the response holds an entry.
        assertNull(err.get(2));
        // A failed message with no errorMessage throws instead of returning an error result.
        assertThrows(JSONException.class,
                () -> BatchParser.listParse("{\"responseMessage\":\"fail\"}"));
        // One broken entry loses the whole list.
        assertThrows(JSONException.class, () -> BatchParser.listParse(
                "{\"responseMessage\":\"success\",\"numFound\":2,\"response\":[{" + REQUIRED + "},{}]}"));
    }

    @Test
    public void batchParse_blankAndLooseValues() throws JSONException {
        BatchModel b = BatchParser.batchParse(new JSONObject("{\"isChecked\":\"\","
                + "\"weightPublic\":\" \",\"weightGross\":\"\",\"weightScale\":\"\",\"weightTare\":\"\","
                + "\"isBundle\":false,\"percentWet\":\"\",\"yellowLevel1\":\"  \",\"numberChecked\":\"\"}"));
        assertNull(b.getBatchNo());
        // A JSON false is still non-empty text, so the bundle flag is raised.
        assertTrue(b.isBundle());
        // An empty isChecked string reads as false.
        assertFalse(b.isChecked());
        // A whitespace-only weight is treated as blank and left at 0.
        assertEquals(0, b.getWeightPublic(), 0);
        // A blank percentWet is also skipped and stays 0.
        assertEquals(0, b.getPrecentWet(), 0);
        // Every batch gets a summary, even an empty one.
        assertEquals(0, b.getSummary().getYellowLevel1(), 0);
        assertNull(b.getSummary().getQualityFlag());

        // An empty isBundle string and a missing isBundle key both leave the flag false.
        assertFalse(BatchParser.batchParse(new JSONObject("{" + REQUIRED + ",\"isBundle\":\"\"}")).isBundle());
        assertFalse(BatchParser.batchParse(new JSONObject("{" + REQUIRED + "}")).isBundle());
        // A JSON null weight is skipped like a blank one.
        assertEquals(0, BatchParser.batchParse(new JSONObject(
                "{" + REQUIRED.replace("\"weightGross\":2", "\"weightGross\":null") + "}")).getWeightGross(), 0);
    }

    @Test
    public void batchParse_requiredAndMalformedValuesThrow() {
        // Each string breaks one rule in turn: isChecked missing, weightPublic missing, isChecked
        // set to "yes", packageSize blank, checkDate given as plain text instead of an object, and
        // a non-numeric avgLength.
        String[] bad = {
                "{\"weightPublic\":1,\"weightGross\":2,\"weightScale\":3,\"weightTare\":4}",
                "{\"isChecked\":true,\"weightGross\":2,\"weightScale\":3,\"weightTare\":4}",
                "{" + REQUIRED.replace("true", "\"yes\"") + "}",
                "{" + REQUIRED + ",\"packageSize\":\"\"}",
                "{" + REQUIRED + ",\"checkDate\":\"2020-01-01\"}",
                "{" + REQUIRED + ",\"avgLength\":\"abc\"}",
        };
        for (String json : bad) {
            // The JSON is passed as the failure message so a failing case names its input.
            assertThrows(json, JSONException.class, () -> BatchParser.batchParse(new JSONObject(json)));
        }
    }

    @Test
    public void batchParse_flagsFromSearchDataHolder() throws JSONException {
        SearchDataHolder.comparisonBatches.add(batch("B1"));
        SearchDataHolder.collects.add(batch("B1"));
        SearchDataHolder.shopcartlist.add(batch("B2"));
        BatchModel b1 = BatchParser.batchParse(new JSONObject("{\"batchNo\":\"B1\"," + REQUIRED + "}"));
        BatchModel b2 = BatchParser.batchParse(new JSONObject("{\"batchNo\":\"B2\"," + REQUIRED + "}"));
        // The flags are matched by batch number: B1 is in the comparison and favourite lists, and
        // B2 only in the cart.
        assertTrue(b1.isHasAddComparison());
        assertTrue(b1.isHasAddFav());
        assertFalse(b1.isHasAddShopcart());
        assertFalse(b2.isHasAddComparison());
        assertFalse(b2.isHasAddFav());
        assertTrue(b2.isHasAddShopcart());
    }

    @Test
    public void itemParse_upperCaseKeysAndOptionalSummary() throws JSONException {
        BatchModel b = BatchParser.itemParse(new JSONObject("{\"PRODUCT_ID\":\"P1\","
                + "\"FACILITY_NAME\":\"W\",\"FACILITY_ID\":\"w1\",\"STATUS_ID\":\"ON\","
                + "\"DEFAULTPRICE\":\"15000\",\"DESCRIPTION\":\"q\"}"));
        assertEquals("P1", b.getProductId());
        // itemParse copies PRODUCT_ID into both the product id and the batch number.
        assertEquals("P1", b.getBatchNo());
        assertEquals("W", b.getWareHouseName());
        assertEquals("ON", b.getInventorySatus());
        // DEFAULTPRICE given as the string "15000" is parsed to a number.
        assertEquals(15000, b.getDefaultPrice(), 0);
        assertEquals("q", b.getSummary().getQualityFlag());

        BatchModel bare = BatchParser.itemParse(new JSONObject("{\"PRODUCT_ID\":null}"));
        assertNull(bare.getBatchNo());
        // With no summary key present, itemParse leaves the summary null, whereas batchParse
        // always builds one.
        assertNull(bare.getSummary());
        // The original source is the input JSON text, even when it holds only a null id.
        assertEquals("{\"PRODUCT_ID\":null}", bare.getOriginalSource());
    }

    @Test
    public void collectionParse_suffixedKeys() throws JSONException {
        SearchDataHolder.collects.add(batch("C1"));
        List<BatchModel> list = BatchParser.collectionParse("""
                {"response":[{"productId_s":"C1","defaultPrice":100,"packageSize_l":10,
                "mainColorLevel_s":"31","pctAvgLength_d":27.5},{}]}""");
        assertEquals(2, list.size());
        BatchModel c = list.get(0);
        assertEquals("C1", c.getBatchNo());
        // collectionParse fills the batch number from productId_s but leaves the product id null.
        assertNull(c.getProductId());
        // C1 is in the favourites list, yet the flag stays false, so collectionParse does not
        // apply the holder lookups.
        assertFalse(c.isHasAddFav());
        assertEquals(100, c.getDefaultPrice(), 0);
        assertEquals(10, c.getPackageSize());
        assertEquals("31", c.getSummary().getMainColorLevel());
        assertEquals(27.5, c.getSummary().getPctAvgLength(), 0);
        // The empty entry still yields a model with a non-null summary whose fields are unset.
        assertNull(list.get(1).getBatchNo());
        assertNull(list.get(1).getSummary().getMainColorLevel());

        assertTrue(BatchParser.collectionParse("{\"response\":[]}").isEmpty());
        // A missing response key also gives an empty list.
        assertTrue(BatchParser.collectionParse("{}").isEmpty());
    }

    @Test
    public void applyBatchParse_readsTopLevelAndProduct() throws JSONException {
        ApplyBatchModel m = BatchParser.applyBatchParse(new JSONObject("""
                {"comment":"ok","requestPrice":1234.9,"product":{"batchNo":"B1",
                "weightPublic":"20.5","isChecked":"true","packageSize":"","percentDust":1.2,
                "pctMaxStrength":31,"avgLength":""}}"""));
        assertEquals("ok", m.getHandleRemark());
        // requestPrice 1234.9 is truncated to 1234.
        assertEquals(1234, m.getRequestPrice());
        assertEquals("B1", m.getBatchNo());
        // Unlike listParse, applyBatchParse does not copy the batch number into the product id.
        assertNull(m.getProductId());
        assertEquals(20.5, m.getWeightPublic(), 0);
        assertTrue(m.isChecked());
        // A blank packageSize gives 0 here, whereas batchParse throws on the same value.
        assertEquals(0, m.getPackageSize());
        assertEquals(1.2, m.getPercentDust(), 0);
        assertEquals(31, m.getSummary().getPctMaxStrength(), 0);
        // A blank avgLength in the summary also reads as 0.
        assertEquals(0, m.getSummary().getAvgLength(), 0);
    }

    @Test
    public void applyBatchParse_missingOrMalformedProduct() throws JSONException {
        // Even with status "S", the handle status stays empty and no summary is built when product
        // is missing or is an empty string.
        for (String json : new String[] {"{\"status\":\"S\"}", "{\"status\":\"S\",\"product\":\"\"}"}) {
            ApplyBatchModel empty = BatchParser.applyBatchParse(new JSONObject(json));
            assertEquals("", empty.getHandleStatus());
            assertNull(empty.getSummary());
        }
        // A non-empty string product, an empty product object, and a product without isChecked all
        // throw.
        String[] bad = {
                "{\"product\":\"B1\"}",
                "{\"product\":{}}",
                "{\"product\":{\"weightPublic\":1}}",
        };
        for (String json : bad) {
            assertThrows(json, JSONException.class,
                    () -> BatchParser.applyBatchParse(new JSONObject(json)));
        }
    }
}
