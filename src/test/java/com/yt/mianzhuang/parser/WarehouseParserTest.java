/*
 * Checks three WarehouseParser methods that turn JSON replies into a SparseArray whose slot 1
 * holds a WarehouseModel list. listParse reads facilityResult before response, searchListParse
 * reads only the first promote option, and recentListParse reads itemList. In every failure case
 * tested, only slot 0 is set, and it holds the message.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.yt.mianzhuang.model.WarehouseModel;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarehouseParserTest {

    /**
     * The cast is unchecked because SparseArray holds Object.
     */
    @SuppressWarnings("unchecked")
    private static List<WarehouseModel> list(SparseArray<Object> r) {
        return (List<WarehouseModel>) r.get(1);
    }

    @Test
    public void listParse_prefersFacilityResult() throws JSONException {
        // facilityResult wins while it has items, so the single response entry is never read;
        // PRODUCT_COUNT comes as the string "4" and reads back as the int 4.
        SparseArray<Object> r = WarehouseParser.listParse("""
                {"responseMessage":"success","facilityResult":[{"FACILITY_ID":"F1",
                "facilityId":"f1","INFORMATION":"i","FACILITY_NAME":"N","PRODUCT_COUNT":"4"},
                {"FACILITY_ID":null,"facilityId":"f2","facilityName":"n2"},{}],
                "response":[{"FACILITY_ID":"R"}]}""");
        assertEquals("success", r.get(0));
        List<WarehouseModel> l = list(r);
        assertEquals(3, l.size());
        assertEquals("F1", l.get(0).getFacilityId());
        assertEquals("i", l.get(0).getInformation());
        assertEquals("N", l.get(0).getFacilityName());
        assertEquals(4, l.get(0).getProductCount());
        // Lower-case keys are the fallback when the upper-case ones are null.
        assertEquals("f2", l.get(1).getFacilityId());
        assertEquals("n2", l.get(1).getFacilityName());
        // An item with no id key at all gives an empty facilityId, not null.
        assertEquals("", l.get(2).getFacilityId());
    }

    @Test
    public void listParse_fallbacksAndFailure() throws JSONException {
        // Because facilityResult is empty, the list falls back to response, and R comes from
        // there.
        SparseArray<Object> r = WarehouseParser.listParse("{\"responseMessage\":\"success\","
                + "\"facilityResult\":[],\"response\":[{\"FACILITY_ID\":\"R\"}]}");
        assertEquals("R", list(r).get(0).getFacilityId());
        r = WarehouseParser.listParse("{\"responseMessage\":\"success\",\"response\":[]}");
        assertTrue(list(r).isEmpty());
        // A responseMessage other than success sets only slot 0, even though response holds an
        // item.
        r = WarehouseParser.listParse("{\"responseMessage\":\"fail\",\"response\":[{}]}");
        assertEquals(1, r.size());
        assertEquals("fail", r.get(0));
    }

    @Test
    public void searchListParse_firstOptionOrError() throws JSONException {
        // Only the first option's warehouseList is read; an entry without a name leaves
        // facilityName null.
        SparseArray<Object> r = WarehouseParser.searchListParse("""
                {"warehousePromoteOptionList":[{"warehouseList":[{"name":"A","id":"1"},{}]},
                {"warehouseList":[{"name":"ignored"}]}]}""");
        List<WarehouseModel> l = list(r);
        assertEquals(2, l.size());
        assertEquals("A", l.get(0).getFacilityName());
        assertEquals("1", l.get(0).getFacilityId());
        assertNull(l.get(1).getFacilityName());

        r = WarehouseParser.searchListParse("{\"warehousePromoteOptionList\":[{\"warehouseList\":[]}]}");
        assertTrue(list(r).isEmpty());
        // An option without a warehouseList gives an empty SparseArray, with neither a list nor an
        // error.
        assertEquals(0, WarehouseParser.searchListParse("{\"warehousePromoteOptionList\":[{}]}").size());
        r = WarehouseParser.searchListParse("{\"warehousePromoteOptionList\":[],\"error\":\"E\"}");
        assertEquals(1, r.size());
        assertEquals("E", r.get(0));
    }

    @Test
    public void recentListParse_itemsOrError() throws JSONException {
        // When itemList has items, the error field is ignored and only slot 1 is set.
        SparseArray<Object> r = WarehouseParser.recentListParse(
                "{\"itemList\":[{\"name\":\"A\",\"id\":\"1\"}],\"error\":\"E\"}");
        assertEquals(1, r.size());
        assertEquals("A", list(r).get(0).getFacilityName());
        assertEquals("1", list(r).get(0).getFacilityId());
        r = WarehouseParser.recentListParse("{\"itemList\":[],\"error\":\"E\"}");
        assertEquals(1, r.size());
        assertEquals("E", r.get(0));
        assertEquals(0, WarehouseParser.recentListParse("{\"itemList\":null}").size());
    }
}
