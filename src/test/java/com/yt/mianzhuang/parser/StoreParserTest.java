/*
 * Runs under Robolectric so that android.util.SparseArray works off-device. Checks how
 * StoreParser.listParse fills its slots: 0 holds responseMessage, 1 holds numFound as an int or
 * the errorMessage, and 2 holds the MyBatchViewModel list.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreParserTest {

    @Test
    @SuppressWarnings("unchecked")
    public void listParse_success() throws JSONException {
        // numFound and countBatchOnhold come as strings and the other counts as numbers, so the
        // parse has to accept both; the second item has only a null storeName.
        SparseArray<Object> r = StoreParser.listParse("""
                {"responseMessage":"success","numFound":"3","response":[{"partyId":"p1",
                "storeName":"S","storeType":"T","location":"L","countBatchAvailable":1,
                "countBatchOnhold":"2","countBatchDeactivated":3},{"storeName":null}]}""");
        assertEquals("success", r.get(0));
        assertEquals(3, r.get(1));
        List<MyBatchViewModel> list = (List<MyBatchViewModel>) r.get(2);
        assertEquals(2, list.size());
        MyBatchViewModel s = list.get(0);
        assertEquals("p1", s.getId());
        assertEquals("S", s.getName());
        assertEquals("T", s.getType());
        // The expected 1, 3, 2 follow the getter order (active, deactivated, on hold), not the
        // JSON key order.
        assertEquals(List.of(1, 3, 2), List.of(s.getActiveCount(), s.getDeactiveCount(), s.getHoldCount()));
        assertNull(list.get(1).getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listParse_emptyAndErrorResponses() throws JSONException {
        SparseArray<Object> empty = StoreParser.listParse(
                "{\"responseMessage\":\"success\",\"numFound\":0,\"response\":[]}");
        assertTrue(((List<MyBatchViewModel>) empty.get(2)).isEmpty());

        // An error reply puts errorMessage in slot 1 and leaves slot 2 unset, so get(2) is null.
        SparseArray<Object> err = StoreParser.listParse(
                "{\"responseMessage\":\"error\",\"errorMessage\":\"denied\"}");
        assertEquals("error", err.get(0));
        assertEquals("denied", err.get(1));
        assertNull(err.get(2));

        // An error reply without errorMessage throws instead of giving null, and so does a
        // numFound that is not a number.
        assertThrows(JSONException.class, () -> StoreParser.listParse("{\"responseMessage\":\"error\"}"));
        assertThrows(JSONException.class, () -> StoreParser.listParse(
                "{\"responseMessage\":\"success\",\"numFound\":\"n/a\",\"response\":[]}"));
    }
}
