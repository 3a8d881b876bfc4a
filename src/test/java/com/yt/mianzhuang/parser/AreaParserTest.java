/*
 * Checks AreaParser's three entry points against one response shape: a responseMessage, an
 * optional errorMessage, and a response array of areas, each with its own warehouseList. listParse
 * returns a SparseArray holding the message at 0, the error at 1 and the area list at 2.
 * companyParse and warehouseParse put, at index 1, either one flat list of every area's warehouses
 * or the error text. The tests cover counts given as numbers or numeric strings, the
 * case-sensitive success check, and the exceptions raised when required keys are absent.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.yt.mianzhuang.model.CompanyModel;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AreaParserTest {

    @Test
    public void listParse_success() throws JSONException {
        // countOnhold is the string "3" and still reads as an int. The third area is an empty
        // object.
        SparseArray<Object> r = AreaParser.listParse("""
                {"responseMessage":"success","response":[{"name":"A","countAvailable":1,
                "countDeactivated":2,"countOnhold":"3","warehouseList":[{"name":"W",
                "countOnhold":4,"countDeactivated":5,"countAvailable":6,"count":7}]},
                {"warehouseList":[]},{}]}""");
        assertEquals("success", r.get(0));
        // On success the error slot at index 1 stays null.
        assertNull(r.get(1));
        List<MyBatchViewModel> areas = (List<MyBatchViewModel>) r.get(2);
        MyBatchViewModel a = areas.get(0);
        assertEquals("A", a.getName());
        assertEquals(List.of(1, 2, 3), List.of(a.getActiveCount(), a.getDeactiveCount(), a.getHoldCount()));
        WarehouseModel w = a.getWareHouses().get(0);
        assertEquals("W", w.getFacilityName());
        // Warehouses use the same count keys as areas but list them in a different order here, so
        // the result 6, 5, 4 shows that each key maps to its own field.
        assertEquals(List.of(6, 5, 4), List.of(w.getActiveCount(), w.getDeactiveCount(), w.getHoldCount()));
        assertEquals(7, w.getProductCount());
        // An empty warehouseList sets an empty list; a missing one leaves null.
        assertTrue(areas.get(1).getWareHouses().isEmpty());
        assertNull(areas.get(2).getWareHouses());
    }

    @Test
    public void listParse_emptyAndErrorResponses() throws JSONException {
        SparseArray<Object> r = AreaParser.listParse("{\"responseMessage\":\"success\",\"response\":[]}");
        assertTrue(((List<MyBatchViewModel>) r.get(2)).isEmpty());

        // "SUCCESS" in upper case takes the error path. Slot 1 gets the error text and slot 2
        // stays null even though the response holds an entry.
        r = AreaParser.listParse("{\"responseMessage\":\"SUCCESS\",\"errorMessage\":\"E\",\"response\":[{}]}");
        assertEquals("SUCCESS", r.get(0));
        assertEquals("E", r.get(1));
        assertNull(r.get(2));

        // A failed message with no errorMessage throws, and so does an object with no
        // responseMessage at all.
        assertThrows(JSONException.class, () -> AreaParser.listParse("{\"responseMessage\":\"fail\"}"));
        assertThrows(JSONException.class, () -> AreaParser.listParse("{\"response\":[]}"));
    }

    @Test
    public void companyAndWarehouseParse_flattenWarehouseLists() throws JSONException {
        String json = """
                {"responseMessage":"success","response":[{"warehouseList":[{"name":"A","id":"1"},
                {"name":"B"}]},{},{"warehouseList":[{"name":"A","id":"1"}]}]}""";
        // The middle area {} contributes no warehouses, so the flat list has 2 + 0 + 1 = 3
        // entries. The duplicate warehouse "A"/"1" is kept twice.
        List<CompanyModel> companies = (List<CompanyModel>) AreaParser.companyParse(json).get(1);
        assertEquals(3, companies.size());
        assertEquals("A", companies.get(0).getFacilityName());
        assertEquals("1", companies.get(0).getFacilityId());
        // A warehouse with no id gives a null facility id.
        assertNull(companies.get(1).getFacilityId());
        List<WarehouseModel> houses = (List<WarehouseModel>) AreaParser.warehouseParse(json).get(1);
        assertEquals(3, houses.size());
        assertEquals("1", houses.get(2).getFacilityId());
        assertEquals("B", houses.get(1).getFacilityName());

        String empty = "{\"responseMessage\":\"success\",\"response\":[]}";
        // An empty response array still yields a result with exactly one entry.
        assertEquals(1, AreaParser.companyParse(empty).size());
        assertEquals(1, AreaParser.warehouseParse(empty).size());
        String error = "{\"responseMessage\":\"fail\",\"errorMessage\":\"E\"}";
        // On failure the error text sits at index 1, the same slot the list takes on success.
        assertEquals("E", AreaParser.companyParse(error).get(1));
        assertEquals("E", AreaParser.warehouseParse(error).get(1));
    }
}
