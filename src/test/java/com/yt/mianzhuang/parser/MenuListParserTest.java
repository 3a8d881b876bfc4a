/*
 * Checks MenuListParser.parse, which reads an AppConfig object and returns its Tab array as
 * MenuTabModel objects. As side effects it writes the product and huojia search tags and the
 * update flag into static SearchDataHolder fields. These fields outlive a single test, so the
 * holder is reset before and after each one. The second test relies on that reset to show which
 * keys overwrite the stored state and which leave it alone.
 */
package com.yt.mianzhuang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.MenuTabModel;

import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuListParserTest {

    @Before
    @After
    public void resetHolder() {
        SearchDataHolder.serchTags.clear();
        SearchDataHolder.huojiaTags.clear();
        // Starting from "NO" means a "YES" assertion can only pass if parse set the flag.
        SearchDataHolder.needShowUpdate = "NO";
    }

    @Test
    public void parse_tabsTagsAndUpdateFlag() throws JSONException {
        // ProductSearchTags is a JSON array, while HuojiaSearchTags is one string of bracketed,
        // comma-separated text. Both end up as FilterModel lists.
        List<MenuTabModel> tabs = MenuListParser.parse("""
                {"AppConfig":{"Tab":[{"type":"html","text":"Find","iconSelected":"s",
                "iconUnselected":"u","url":"http://x"},{"type":"profile","url":null}],
                "ProductSearchTags":["a","b c"],"HuojiaSearchTags":"[x, y]",
                "AppRequireUpdate":"YES"}}""");
        assertEquals(2, tabs.size());
        MenuTabModel t = tabs.get(0);
        assertEquals("html", t.getType());
        assertEquals("Find", t.getText());
        assertEquals("s", t.getIconSelected());
        assertEquals("u", t.getIconUnselected());
        assertEquals("http://x", t.getUrl());
        assertEquals("profile", tabs.get(1).getType());
        // A JSON null url stays null on the tab.
        assertEquals(null, tabs.get(1).getUrl());

        List<FilterModel> tags = SearchDataHolder.serchTags;
        assertEquals(2, tags.size());
        assertEquals("a", tags.get(0).getFilterCode());
        assertEquals("b c", tags.get(1).getFilterCode());
        // A tag's code and value are both taken from its text, and its status starts false.
        assertEquals("b c", tags.get(1).getFilterValue());
        assertFalse(tags.get(1).isFilterStatus());
        // The space after a comma stays part of the tag.
        assertEquals(" y", SearchDataHolder.huojiaTags.get(1).getFilterCode());
        assertEquals("YES", SearchDataHolder.needShowUpdate);
    }

    @Test
    public void parse_absentKeysKeepPreviousState() throws JSONException {
        // This seeds the tags and the update flag, which the next three parses do not mention.
        MenuListParser.parse("{\"AppConfig\":{\"ProductSearchTags\":[\"old\"],\"AppRequireUpdate\":\"YES\"}}");

        // A missing AppConfig, an empty Tab array and a null Tab all return an empty list.
        assertTrue(MenuListParser.parse("{}").isEmpty());
        assertTrue(MenuListParser.parse("{\"AppConfig\":{\"Tab\":[]}}").isEmpty());
        assertTrue(MenuListParser.parse("{\"AppConfig\":{\"Tab\":null}}").isEmpty());

        // Tags and the update flag from the earlier parse survive calls that lack those keys.
        assertEquals(1, SearchDataHolder.serchTags.size());
        assertEquals("old", SearchDataHolder.serchTags.get(0).getFilterCode());
        assertEquals("YES", SearchDataHolder.needShowUpdate);
        // A new tag list replaces the old one instead of being appended.
        MenuListParser.parse("{\"AppConfig\":{\"ProductSearchTags\":[\"n1\",\"n2\"]}}");
        assertEquals(2, SearchDataHolder.serchTags.size());
        assertEquals("n1", SearchDataHolder.serchTags.get(0).getFilterCode());
    }
}
