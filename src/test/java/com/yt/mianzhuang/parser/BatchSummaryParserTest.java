/*
 * Checks BatchSummaryParser.parse, which turns one summary response into a map keyed by section
 * name. The map holds the message strings, three count sections as string maps, a producer list,
 * and an area list with nested warehouses. Sections that are missing, null or empty are left out
 * of the map. Blank or null values in the count sections become "0", while counts inside list
 * entries throw on non-numeric text, including an empty string.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchSummaryParserTest {

    @Test
    @SuppressWarnings("unchecked")
    public void parse_allSections() throws JSONException {
        Map<String, Object> r = BatchSummaryParser.parse("""
                {"responseMessage":"fail","errorMessage":"e",
                "total":{"countAvailable":"","countOnhold":"5"},
                "guochu":{"countAvailable":1,"countDeactivated":"2","countOnhold":null},
                "feiguochu":{"countDeactivated":"4"},
                "producer":[{"countBatchAvailable":1,"countBatchDeactivated":"2",
                "countBatchOnHold":3,"partyId":"p1","storeName":"S"}],
                "area":[{"countAvailable":4,"countDeactivated":5,"countOnhold":6,"name":"A",
                "warehouseList":[{"countAvailable":7,"countOnhold":8,"id":"w1","name":"W"}]},
                {"name":"B","warehouseList":[]}]}""");
        // A failure message does not stop the sections from being parsed.
        assertEquals("fail", r.get("responseMessage"));
        assertEquals("e", r.get("errorMessage"));
        // Each count section always holds all three keys as strings. Blank, null and missing
        // values become "0", and "5" stays "5".
        assertEquals(Map.of("countAvailable", "0", "countDeactivated", "0", "countOnhold", "5"),
                r.get("total"));
        assertEquals(Map.of("countAvailable", "1", "countDeactivated", "2", "countOnhold", "0"),
                r.get("guochu"));
        assertEquals(Map.of("countAvailable", "0", "countDeactivated", "4", "countOnhold", "0"),
                r.get("feiguochu"));

        // Producer entries reuse WarehouseModel: their countBatch keys fill the counts, partyId
        // becomes the facility id and storeName the facility name.
        WarehouseModel p = ((List<WarehouseModel>) r.get("producer")).get(0);
        assertEquals(List.of(1, 2, 3), List.of(p.getActiveCount(), p.getDeactiveCount(), p.getHoldCount()));
        assertEquals("p1", p.getFacilityId());
        assertEquals("S", p.getFacilityName());

        List<MyBatchViewModel> areas = (List<MyBatchViewModel>) r.get("area");
        MyBatchViewModel a = areas.get(0);
        assertEquals("A", a.getName());
        assertEquals(List.of(4, 5, 6), List.of(a.getActiveCount(), a.getDeactiveCount(), a.getHoldCount()));
        WarehouseModel w = a.getWareHouses().get(0);
        assertEquals("w1", w.getFacilityId());
        // A warehouse with no countDeactivated key gets 0.
        assertEquals(List.of(7, 0, 8), List.of(w.getActiveCount(), w.getDeactiveCount(), w.getHoldCount()));
        // An empty warehouseList gives null here, whereas AreaParser gives an empty list for the
        // same input.
        assertNull(areas.get(1).getWareHouses());
    }

    @Test
    public void parse_emptySectionsAreLeftOut() throws JSONException {
        Map<String, Object> r = BatchSummaryParser.parse("{\"responseMessage\":null,"
                + "\"guochu\":[],\"feiguochu\":null,\"producer\":[],\"area\":[]}");
        // A null message, empty arrays and a null section together produce an empty map.
        assertEquals(Map.of(), r);
        assertFalse(r.containsKey("total"));
    }

    @Test
    public void parse_malformedSectionsThrow() {
        // "total" has no "[]" check, and counts in lists must be numeric.
        String[] bad = {
                "{\"total\":[]}",
                "{\"guochu\":\"x\"}",
                "{\"producer\":[{\"countBatchAvailable\":\"many\"}]}",
                "{\"area\":[{\"warehouseList\":[{\"countOnhold\":\"\"}]}]}",
        };
        for (String json : bad) {
            assertThrows(json, JSONException.class, () -> BatchSummaryParser.parse(json));
        }
    }
}
