/*
 * Exercises ApplyParser, which turns request-list and request-detail JSON into ApplyModel objects.
 * It runs under Robolectric so that Android classes such as org.json behave as they do on a
 * device. Each test builds its JSON inline and passes it to one of the static parse methods. The
 * tests check how keys map to fields, that null or empty values become blank defaults, and that a
 * non-numeric time string aborts the whole parse with JSONException. Expected dates follow from
 * the two calendar constants, and the tests share no state.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.yt.mianzhuang.model.ApplyModel;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyParserTest {

    // Local noon, so the date does not depend on the time zone.
    private static final long MAY_6 = new GregorianCalendar(2023, Calendar.MAY, 6, 12, 0).getTimeInMillis();
    private static final long JUN_7 = new GregorianCalendar(2023, Calendar.JUNE, 7, 12, 0).getTimeInMillis();

    @Test
    public void listParse_entriesEmptyAndMalformed() throws JSONException {
        // The first entry gives requestTime as a bare number and lastModifyTime as a quoted
        // string, so both forms must convert. It also carries both "comments" and "comment", and
        // the assertions show the list parser takes the remark from "comments". The second entry
        // is made only of null and empty values.
        List<ApplyModel> list = ApplyParser.listParse("{\"productPropertyRequestList\":[{"
                + "\"requestNumber\":\"R1\",\"requestNumberDisplay\":\"No.1\",\"status\":\"S\","
                + "\"statusDisplay\":\"Done\",\"requestTime\":" + MAY_6 + ",\"lastModifyTime\":\""
                + JUN_7 + "\",\"comments\":\"c\",\"comment\":\"ignored\"},"
                + "{\"requestNumber\":null,\"requestTime\":\"\",\"lastModifyTime\":null}]}");
        // The all-blank second entry is still kept as a model rather than dropped.
        assertEquals(2, list.size());
        ApplyModel a = list.get(0);
        assertEquals("R1", a.applyNo);
        assertEquals("No.1", a.applyNoDisplay);
        assertEquals("S", a.status);
        assertEquals("Done", a.statusDisPlay);
        // MAY_6 in milliseconds comes back formatted as a yyyy-MM-dd local date, 2023-05-06.
        assertEquals("2023-05-06", a.applyTime);
        assertEquals("2023-06-07", a.finishTime);
        assertEquals("c", a.remark);
        ApplyModel blank = list.get(1);
        // Null and empty string values both become empty strings, not null.
        assertEquals("", blank.applyNo);
        assertEquals("", blank.applyTime);
        assertEquals("", blank.finishTime);

        // A missing list key and an empty array both yield an empty list rather than null or an
        // exception.
        assertTrue(ApplyParser.listParse("{}").isEmpty());
        assertTrue(ApplyParser.listParse("{\"productPropertyRequestList\":[]}").isEmpty());
        // A non-numeric requestTime such as "yesterday" is not blanked but throws, so one bad
        // entry loses the whole list.
        assertThrows(JSONException.class, () -> ApplyParser.listParse(
                "{\"productPropertyRequestList\":[{\"requestTime\":\"yesterday\"}]}"));
    }

    @Test
    public void detailparse_readsHeaderAndLists() throws JSONException {
        // The quoting of the two times is the reverse of the list test. The remark key is also
        // reversed: the detail parser reads "comment" and ignores "comments".
        ApplyModel a = ApplyParser.detailparse("{\"requestNumber\":\"R1\",\"requestTime\":\"" + MAY_6 + "\","
                + "\"lastModifyTime\":" + JUN_7 + ",\"comment\":\"c\",\"comments\":\"ignored\","
                + "\"requestItemList\":[{\"status\":\"OK\",\"product\":{\"batchNo\":\"B1\","
                + "\"weightPublic\":1,\"isChecked\":false}},{}],"
                + "\"batchFileList\":[{\"path\":\"p1\",\"fileType\":\"jpg\"},{}],"
                + "\"certificationFileList\":[{\"path\":\"c1\",\"fileType\":\"pdf\"}]}");
        assertEquals("R1", a.applyNo);
        assertEquals("2023-05-06", a.applyTime);
        assertEquals("2023-06-07", a.finishTime);
        assertEquals("c", a.remark);
        // The empty object {} in requestItemList still produces a batch entry.
        assertEquals(2, a.batchList.size());
        assertEquals("OK", a.batchList.get(0).getHandleStatus());
        // An item with no status gets an empty handle status, not null.
        assertEquals("", a.batchList.get(1).getHandleStatus());
        assertEquals(2, a.picList.size());
        assertEquals("p1", a.picList.get(0).path);
        assertEquals("jpg", a.picList.get(0).type);
        // A file entry with no path keeps a null path, unlike the string fields on ApplyModel
        // itself, which fall back to "".
        assertNull(a.picList.get(1).path);
        assertEquals("c1", a.certificateList.get(0).path);
    }

    @Test
    public void detailparse_emptyListsAndMalformed() throws JSONException {
        // The item and file arrays are empty, and the certificate list is JSON null.
        ApplyModel a = ApplyParser.detailparse("{\"requestTime\":\"\",\"requestItemList\":[],"
                + "\"batchFileList\":[],\"certificationFileList\":null}");
        assertEquals("", a.applyTime);
        // Empty arrays and a JSON null list both leave the model's lists null rather than set to
        // empty lists.
        assertNull(a.batchList);
        assertNull(a.picList);
        assertNull(a.certificateList);
        // A product without weightPublic fails the whole detail.
        assertThrows(JSONException.class, () -> ApplyParser.detailparse(
                "{\"requestItemList\":[{\"product\":{\"isChecked\":true}}]}"));
        // A non-numeric lastModifyTime throws in the detail parser just as a bad requestTime does
        // in the list parser.
        assertThrows(JSONException.class, () -> ApplyParser.detailparse("{\"lastModifyTime\":\"x\"}"));
    }
}
