/*
 * Checks the collection helpers against JDK behaviour under Robolectric. ArrayMap is compared with
 * a HashMap over random operations and through its views. LongSparseArray is checked for sorted
 * keys after deletes and growth, CollectionsKt for fixed lists, and ThemedResources against real
 * resources.
 */
package com.gallerex.cn.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

import app.util.resource.ThemedResources;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.arraymap.ArrayMap;
import util.arraymap.LongSparseArray;
import util.collections.CollectionsKt;

/**
 * The library helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Keys with equal hash codes ("Aa" and "BB") and null, so lookups must compare keys. */
    private static final String[] KEYS = {null, "Aa", "BB", "AaAa", "BBBB", "AaBB", "BBAa", "x", "y", "z"};

    @Test
    public void arrayMapBehavesLikeAHashMapAndGrows() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        Map<String, Integer> expected = new HashMap<>();
        // A fixed seed makes the 2000 operations the same on every run.
        Random random = new Random(3);
        for (int i = 0; i < 2000; i++) {
            // About one key in four comes from KEYS and the rest from 60 plain keys, so removals
            // often hit present keys and hash collisions recur.
            String key = random.nextInt(4) == 0 ? KEYS[random.nextInt(KEYS.length)] : "k" + random.nextInt(60);
            if (random.nextInt(3) == 0) {
                // Return values must match as well: the old value on put and remove, or null when
                // the key is absent.
                assertEquals(expected.remove(key), map.remove(key));
            } else {
                assertEquals(expected.put(key, i), map.put(key, i));
            }
            assertEquals(expected.size(), map.size());
            assertEquals(expected.get(key), map.get(key));
            assertEquals(expected.containsKey(key), map.containsKey(key));
        }
        assertEquals(expected, new HashMap<>(map));

        ArrayMap<String, Integer> copy = new ArrayMap<>(map);
        copy.putAll(Map.of("extra", -1));
        assertTrue(copy.containsValue(-1));
        // The original must not see an entry that was put in the copy.
        assertFalse(map.containsKey("extra"));
        assertTrue(copy.removeAll(map.keySet()));
        assertEquals(Map.of("extra", -1), new HashMap<>(copy));
        // No listed key is present, so nothing changes and removeAll reports false.
        assertFalse(copy.removeAll(List.of("absent")));
    }

    @Test
    public void arrayMapViewsReadAndRemoveThroughTheMap() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            map.put(KEYS[i], i);
        }
        Iterator<Map.Entry<String, Integer>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Integer> entry = entries.next();
            // Values are the KEYS indexes. The even ones (null, BB, BBBB, BBAa, y) are removed
            // mid-iteration, and the odd ones become 10, 30, 50, 70 and 90.
            if (entry.getValue() % 2 == 0) {
                entries.remove();
            } else {
                entry.setValue(entry.getValue() * 10);
            }
        }
        assertEquals(5, map.size());
        assertEquals(Integer.valueOf(10), map.get("Aa"));
        assertNull(map.get("BB"));

        assertTrue(map.keySet().remove("AaAa"));
        assertFalse(map.keySet().contains("AaAa"));
        // Removing by value walks the values iterator; 50 belongs to AaBB.
        assertTrue(map.values().remove(50));
        assertFalse(map.containsKey("AaBB"));
        assertTrue(map.keySet().removeAll(List.of("Aa", "absent")));
        // With AaAa, AaBB and Aa gone, only x and z remain, holding their scaled values.
        assertEquals(Map.of("x", 70, "z", 90), new HashMap<>(map));
        assertTrue(map.entrySet().contains(Map.entry("z", 90)));

        // Clearing through a view empties the map, which must still accept puts afterwards.
        map.values().clear();
        assertTrue(map.isEmpty());
        map.put("again", 1);
        assertEquals(Integer.valueOf(1), map.get("again"));
    }

    @Test
    public void longSparseArrayKeepsKeysInOrderAcrossDeletesAndGrowth() {
        LongSparseArray<String> array = new LongSparseArray<>();
        // The keys are unsorted, with one negative and one beyond int range, so ordering and long
        // comparison are both exercised.
        long[] keys = {50, -3, 7, 1000000000000L, 0, 12, 99, 8, 31, 64, 5, 77};
        for (long key : keys) {
            array.put(key, "v" + key);
        }
        assertEquals(12, array.size());
        assertEquals("v7", array.get(7));
        assertEquals("none", array.get(6, "none"));

        array.delete(7);
        // A second delete of an absent key leaves the size unchanged; only 7 and 99 account for
        // the drop to 10.
        array.delete(7);
        assertNull(array.get(7));
        assertEquals("gone", array.get(7, "gone"));
        array.removeAt(array.indexOfKey(99));
        assertEquals(10, array.size());
        array.put(7, "again");
        assertEquals("again", array.get(7));

        long[] sorted = {-3, 0, 5, 7, 8, 12, 31, 50, 64, 77, 1000000000000L};
        assertEquals(sorted.length, array.size());
        for (int i = 0; i < sorted.length; i++) {
            assertEquals(sorted[i], array.keyAt(i));
            assertEquals(i, array.indexOfKey(sorted[i]));
        }
        // Key 7 sits at index 3, after -3, 0 and 5.
        assertEquals("again", array.valueAt(3));
        assertTrue(array.indexOfKey(6) < 0);

        LongSparseArray<String> clone = array.clone();
        // The clone must not share storage: putting 6 in it leaves the original at 11.
        clone.put(6, "six");
        assertEquals(11, array.size());
        assertEquals(12, clone.size());
        // Only the first five entries are compared, from the smallest key up, with 6 now between 5
        // and 7.
        assertEquals("{-3=v-3, 0=v0, 5=v5, 6=six, 7=again}", trimmed(clone.toString(), 5));
        assertEquals("{}", new LongSparseArray<String>(0).toString());
    }

    /** The first n entries of a toString, closed again. */
    private static String trimmed(String text, int n) {
        // Drops the outer braces and splits on the separator; with fewer than n entries, copyOf
        // pads with null, which prints as null.
        String[] parts = text.substring(1, text.length() - 1).split(", ");
        return "{" + String.join(", ", Arrays.copyOf(parts, n)) + "}";
    }

    @Test
    public void listHelpersGiveFixedLists() {
        List<String> one = CollectionsKt.singletonListOf("a");
        assertEquals(List.of("a"), one);
        List<String> empty = CollectionsKt.emptyList();
        assertTrue(empty.isEmpty());
        assertSame(empty, CollectionsKt.emptyList());
        assertEquals(List.of(), empty);
        for (List<String> list : Arrays.asList(one, empty)) {
            try {
                list.add("b");
                fail();
            } catch (UnsupportedOperationException expected) {
                // fixed
            }
        }
    }

    @Test
    public void themedResourcesLoadRealResources() {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 when the app has no drawable named loading.
        int loading = context.getResources().getIdentifier("loading", "drawable", context.getPackageName());
        assertTrue(ThemedResources.getDrawable(context, loading) instanceof GradientDrawable);
        // This framework color is a state list, so the result must vary by state.
        ColorStateList colors = ThemedResources.getColorStateList(context, android.R.color.primary_text_dark);
        assertTrue(colors.isStateful());
    }
}
