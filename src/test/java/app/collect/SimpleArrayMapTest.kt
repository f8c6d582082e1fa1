/*
 * Checks put and get over keys whose hashes collide, a null key and a null value, then checks
 * equality and hash code against an ordinary Map.
 */
package app.collect

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SimpleArrayMapTest {
    @Test
    fun putAndGetAcrossEqualHashesAndNullKeyAndEqualToMap() {
        // "Aa", "BB" and "C#" share one hash; "" hashes to 0 like the null key.
        val map = SimpleArrayMap<String?, Int?>()
        val keys = listOf("b", "Aa", null, "BB", "", "C#")
        keys.forEachIndexed { i, k -> assertNull(map.put(k, i)) }
        // put hands back the old value, 1, stored when "Aa" went in at index 1.
        assertEquals(1, map.put("Aa", 10))
        assertNull(map.put("z", null))
        assertEquals(listOf(0, 10, 2, 3, 4, 5, null), (keys + "z").map { map[it] })
        assertNull(map["a"])
        assertFalse(map.containsKey("a"))

        val same = mapOf("b" to 0, "Aa" to 10, null to 2, "BB" to 3, "" to 4, "C#" to 5, "z" to null)
        assertTrue(map.equals(same))
        assertEquals(same.hashCode(), map.hashCode())
        assertFalse(map.equals(same + ("BB" to 9)))
        // Both sides hold one null-valued key, but "y" and "z" differ, so equality must test
        // whether a key is present, not just whether get() returns null.
        assertFalse(map.equals(same - "z" + ("y" to null)))
    }
}
