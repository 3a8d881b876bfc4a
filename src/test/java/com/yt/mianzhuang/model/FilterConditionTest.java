/*
 * Tests how FilterCondition turns its filter fields into a URL query string, a selected-count
 * badge and a has-selection flag, and what clear() keeps. A Robolectric application context
 * supplies the stored device id. A shared app singleton supplies the optional login, whose partyId
 * shows up in the query. Each test builds a fresh FilterCondition and compares whole query
 * strings, so parameter order and encoding are part of what is checked.
 */
package com.yt.mianzhuang.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterConditionTest {

    /**
     * The areas parameter for an empty area list; it is expected even in the default query, so it
     * is never omitted.
     */
    private static final String EMPTY_AREAS = "areas=%7B%22areas%22%3A%5B%5D%7D&";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The expected clientId=dev-1 in every query comes from this stored "uuid" value.
        SharedPreferencesTools.getInstance(context).saveStringValueForShared("uuid", "dev-1");
        // The login lives on an app-wide singleton, so it is reset here and in tearDown to keep
        // one test's user from reaching the next.
        MianzhuangApp.getInstance().setUserLoginModel(null);
    }

    @After
    public void tearDown() {
        MianzhuangApp.getInstance().setUserLoginModel(null);
    }

    private static List<String> list(String... values) {
        // Copied into an ArrayList because List.of is immutable and the code under test may change
        // the lists, for example in clear().
        return new ArrayList<>(List.of(values));
    }

    @Test
    public void generateQueryStr_defaults() {
        String base = "appVersion=3.2&deviceType=android&clientId=dev-1&start=0&rows=10&" + EMPTY_AREAS;
        FilterCondition f = new FilterCondition();
        // With nothing set, start=0 and rows=10 are the defaults.
        assertEquals(base, f.generateQueryStr(context));

        // A user without partyId adds nothing; searchTerm is never sent.
        MianzhuangApp.getInstance().setUserLoginModel(new UserLoginModel());
        f.setSearchTerm("term");
        f.setProductId("");
        f.setWareHouse("");
        // Empty productId and warehouse strings are left out rather than sent as empty parameters.
        assertEquals(base, f.generateQueryStr(context));
    }

    @Test
    public void generateQueryStr_allFilters() {
        UserLoginModel user = new UserLoginModel();
        user.setPartyId("P9");
        MianzhuangApp.getInstance().setUserLoginModel(user);
        FilterCondition f = new FilterCondition();
        f.setStart(20);
        f.setRows(5);
        // productId is what goes out as searchTerm, URL-encoded so the space becomes '+'.
        f.setProductId("棉 1");
        f.setAreas(list("南疆", "北疆", "X"));
        f.setSourthernAddress(list("喀什", "阿克苏"));
        f.setNortherAddress(list("石河子"));
        f.setBatchSort("price asc");
        f.setYears(list("2022", "2023"));
        f.setCategorys(list("c1"));
        f.setTypes(list("t1"));
        f.setCottonTypes(list("ct1"));
        f.setLengths(list("28"));
        f.setColorLevels(list("31"));
        // provinces has no setter here and is filled through the field directly.
        f.provinces.add("XJ");
        f.setStatus(list("INV_AVAILABLE", "INV_ON_HOLD"));
        f.setMicValue("mainMicronaireLevel=B1");
        f.setStrangthInterval(new int[] {25, 30});
        f.setDustInterval(new double[] {0, 4.5});
        f.setLengthInterval(new int[] {80, 100});
        f.setWetInterval(new int[] {1, 10});
        f.setWareHouse("W");
        f.setPartyGroup("G");

        // Each area name is paired with the southern or northern children set above; "X" matches
        // neither and gets an empty childList.
        String areas = URLEncoder.encode("{\"areas\":[{\"name\":\"南疆\",\"childList\":[\"喀什\",\"阿克苏\"]},"
                + "{\"name\":\"北疆\",\"childList\":[\"石河子\"]},{\"name\":\"X\",\"childList\":[]}]}",
                StandardCharsets.UTF_8);
        // The sort value is sent without encoding, so its space stays literal. Double bounds print
        // as "0.0" and "4.5".
        assertEquals("appVersion=3.2&deviceType=android&clientId=dev-1&partyId=P9&start=20&rows=5&"
                + "searchTerm=%E6%A3%89+1&areas=" + areas + "&sort=price asc&"
                + "yearCode=2022&yearCode=2023&category=c1&type=t1&cottonType=ct1&mainLengthLevel=28&"
                + "mainColorLevel=31&province=XJ&inventoryStatusId=INV_AVAILABLE&inventoryStatusId=INV_ON_HOLD&"
                + "mainMicronaireLevel=B1&"
                + "pctAvgStrength=25&pctAvgStrength=30&percentDust=0.0&percentDust=4.5&"
                + "pctAvgLength=80&pctAvgLength=100&percentWet=1&percentWet=10&"
                + "warehouseName=W&ownerName=G&", f.generateQueryStr(context));
        // The badge is expected to be 20 here, and status adds nothing to it, as the last part of
        // the next test shows.
        assertEquals((2 + 1 + 1) + 2 + 6 + 1 + 8, f.getQueryCount());
    }

    @Test
    public void selectionRules_intervalsStatusAndSearchState() {
        FilterCondition f = new FilterCondition();
        // Ranges collapsed onto one default bound, and search state, are not selections.
        f.setStrangthInterval(new int[] {24, 24});
        f.setDustInterval(new double[] {5, 5});
        f.setLengthInterval(new int[] {77, 77});
        f.setWetInterval(new int[] {10, 10});
        f.setAddresses(list("A"));
        f.setProductId("P");
        assertFalse(f.checkHasSelectedValue());
        assertEquals(0, f.getQueryCount());
        assertFalse(f.generateQueryStr(context).contains("pct"));

        // Widening two ranges makes them count, raising the badge from 0 to 4.
        f.setStrangthInterval(new int[] {24, 32});
        f.setDustInterval(new double[] {0.5, 5});
        assertTrue(f.checkHasSelectedValue());
        assertEquals(4, f.getQueryCount());
        assertTrue(f.generateQueryStr(context).endsWith(
                "pctAvgStrength=24&pctAvgStrength=32&percentDust=0.5&percentDust=5.0&"));

        // status is a selection but is not counted in the badge.
        FilterCondition g = new FilterCondition();
        g.setStatus(list("ON"));
        assertTrue(g.checkHasSelectedValue());
        assertEquals(0, g.getQueryCount());
    }

    @Test
    public void clear_resetsSelectionsButKeepsSearchState() {
        FilterCondition f = new FilterCondition();
        // Kept as local variables so the test can see clear() reset the bounds inside these same
        // arrays.
        int[] strength = {25, 30};
        double[] dust = {1, 2};
        f.setStrangthInterval(strength);
        f.setDustInterval(dust);
        f.setYears(list("2022"));
        f.setAreas(list("北疆"));
        f.setStatus(list("ON"));
        f.setMicValue("m=1");
        f.setAddresses(list("A"));
        f.setProductId("P1");
        f.setBatchSort("s");
        f.setWareHouse("W");
        f.setStart(10);

        f.clear();
        assertFalse(f.checkHasSelectedValue());
        // Bounds are reset inside the arrays the caller handed in.
        assertArrayEquals(new int[] {24, 33}, strength);
        assertArrayEquals(new double[] {0, 5}, dust, 0);
        assertEquals(List.of("A"), f.getAddresses());
        // After clear(), start, productId, sort, warehouse and addresses survive, while years,
        // areas, status and the mic value are gone.
        assertEquals("appVersion=3.2&deviceType=android&clientId=dev-1&start=10&rows=10&searchTerm=P1&"
                + EMPTY_AREAS + "sort=s&warehouseName=W&", f.generateQueryStr(context));
    }
}
