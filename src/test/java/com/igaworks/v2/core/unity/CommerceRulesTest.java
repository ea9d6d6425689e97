/*
 * Checks how AbxUnityPlugin turns Unity's JSON strings into commerce models: product arrays into
 * lists, the first valid product into one model, and dotted category strings into category lists.
 * An invalid item is skipped instead of failing the whole array, while unparsable or empty input
 * gives null.
 */
package com.igaworks.v2.core.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.igaworks.v2.core.AdBrixRm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The JSON rules by which Unity's strings become commerce models. */
@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {
    /**
     * A valid product: price and quantity are numeric strings, discount is a number, category is
     * dotted and extra_attrs is an object.
     */
    static final String PRODUCT = "{\"productId\":\"sku-1\",\"productName\":\"Apple\",\"price\":\"1200\","
            + "\"discount\":100,\"quantity\":\"2\",\"currency\":\"KRW\",\"category\":\"Food.Fruit\","
            + "\"extra_attrs\":{\"size\":42}}";

    @Test
    public void invalidItemsAreSkippedAndTheRestKept() {
        String noName = PRODUCT.replace("\"productName\":\"Apple\",", "");
        String halfQuantity = PRODUCT.replace("\"quantity\":\"2\"", "\"quantity\":2.5");
        String sixLevels = PRODUCT.replace("Food.Fruit", "a.b.c.d.e.f");
        String textAttrs = PRODUCT.replace("{\"size\":42}", "\"big\"");
        String second = PRODUCT.replace("sku-1", "sku-2");
        List<AdBrixRm.CommerceProductModel> items = AbxUnityPlugin.makeProductsFromJsonForCommerce(
                "[" + noName + "," + halfQuantity + "," + sixLevels + "," + textAttrs + "," + PRODUCT + "," + second + "]");
        assertEquals(2, items.size());
        // All items invalid gives an empty list, while "[]" and malformed JSON give null.
        assertEquals(0, AbxUnityPlugin.makeProductsFromJsonForCommerce("[" + noName + "]").size());
        assertNull(AbxUnityPlugin.makeProductsFromJsonForCommerce("[]"));
        assertNull(AbxUnityPlugin.makeProductsFromJsonForCommerce("{oops"));
    }

    @Test
    public void oneProductIsTheFirstValidOne() throws Exception {
        String second = PRODUCT.replace("sku-1", "sku-2");
        String noPrice = PRODUCT.replace("\"price\":\"1200\",", "");
        // The first valid entry wins: noPrice is skipped, so sku-2 is picked over the later sku-1.
        AdBrixRm.CommerceProductModel item = AbxUnityPlugin.makeProductFromJsonForCommerce("[" + noPrice + "," + second + "," + PRODUCT + "]");
        assertNull(AbxUnityPlugin.makeProductFromJsonForCommerce("[" + noPrice + "]"));
        assertNull(AbxUnityPlugin.makeProductFromJsonForCommerce("not json"));
        // The model's JSON lives in a private field of its superclass, read through reflection.
        java.lang.reflect.Field json = item.getClass().getSuperclass().getDeclaredField("json");
        json.setAccessible(true);
        // Keys become snake_case, numeric strings become numbers, category becomes an array, and
        // extra_attrs values become strings (42 to "42").
        assertEquals("{\"product_id\":\"sku-2\",\"product_name\":\"Apple\",\"price\":1200,\"discount\":100,\"quantity\":2,"
                + "\"currency\":\"KRW\",\"categories\":[\"Food\",\"Fruit\"],\"extra_attrs\":{\"size\":\"42\"}}",
                json.get(item).toString());
    }

    @Test
    public void categoryStringsSplitOnDotsUpToFiveLevels() throws Exception {
        java.lang.reflect.Field categories = AdBrixRm.CommerceCategoriesModel.class.getDeclaredField("categories");
        categories.setAccessible(true);
        // A trailing dot adds no empty level.
        assertEquals("[\"A\",\"B\"]", categories.get(AbxUnityPlugin.makeCategoryFromStringForCommerce("A.B.")).toString());
        assertEquals("[\"a\",\"b\",\"c\",\"d\",\"e\"]", categories.get(AbxUnityPlugin.makeCategoryFromStringForCommerce("a.b.c.d.e")).toString());
        // More than five levels, or a null string, gives null.
        assertNull(AbxUnityPlugin.makeCategoryFromStringForCommerce("a.b.c.d.e.f"));
        assertNull(AbxUnityPlugin.makeCategoryFromStringForCommerce(null));
    }
}
