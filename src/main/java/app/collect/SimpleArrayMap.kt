package app.collect

import java.util.ConcurrentModificationException

/**
 * Array-backed map that keeps its keys ordered by hash code.
 * See [binarySearch] for the implementation of a binary search algorithm for arrays.
 *
 * @param capacity Initial [capacity] of a map. The [capacity] can still grow over time.
 * If not specified, starts with capacity 0 and gradually expands as elements are added.
 */
public class SimpleArrayMap<K, V>(capacity: Int = 0) {

    /**
     * The array of integer hash codes for the keys in the map.
     */
    private var hashes: IntArray

    /**
     * The array of keys and values stored in the map.
     *
     * The format is key1, value1, key2, value2, ...
     */
    private var array: Array<Any?>

    /**
     * The size of the map.
     */
    private var size: Int

    /**
     * hashes and array stay parallel. Slot i of hashes matches the key at array[2i] and the value
     * at array[2i+1], so array is always twice as long as hashes.
     */
    init {
        if (capacity == 0) {
            hashes = EMPTY_INTS
            array = EMPTY_OBJECTS
        } else {
            hashes = IntArray(capacity)
            array = arrayOfNulls(capacity shl 1)
        }
        size = 0
    }

    /**
     * Returns `true` if the given [key] is in the map.
     */
    public fun containsKey(key: K): Boolean = indexOfKey(key) >= 0

    /**
     * Returns the value corresponding to the given [key], or `null` if that key is not in the map.
     *
     *
     * **Note**: Since null values are allowed, having a `null` value doesn't necessarily
     * indicate that the [key] is not in the map.
     */
    public operator fun get(key: K): V? {
        val index = indexOfKey(key)
        // Values sit at odd slots. For example, entry 3 has its value at array[7].
        return if (index >= 0) array[(index shl 1) + 1] as V? else null
    }

    /**
     * Hashes are sorted but not unique, so binarySearch may land anywhere in a run of equal
     * hashes. Both directions are scanned for an equal key.
     */
    protected fun indexOf(key: Any, hash: Int): Int {
        val count = size
        if (count == 0) {
            return -1
        }
        var index = hashes.binarySearch(count, hash)

        // If the hash was not found, then index is (- (insert point) - 1) and is < 0
        if (index < 0) {
            return index
        }

        // If the key at index matches, just use that index.
        if (key == array[index shl 1]) {
            return index
        }

        // Search for a matching key after the index
        var end = index + 1
        // end stops just past the run of equal hashes. That is the insert point returned when the
        // key is absent, so a new colliding key goes after the run.
        while (end < count && hashes[end] == hash) {
            if (key == array[end shl 1]) {
                return end
            }
            end++
        }

        // Search for a matching key before the index
        index--
        while (index >= 0 && hashes[index] == hash) {
            if (key == array[index shl 1]) {
                return index
            }
            index--
        }

        // Key not found -- return negative value indicating where a new entry for this key should go.
        return end.inv()
    }

    /**
     * Returns the index of the given [key] in the map, or a negative value if the [key] is
     * not in the map.
     */
    public fun indexOfKey(key: Any?): Int {
        return if (key == null) {
            indexOfNull()
        } else {
            indexOf(key, key.hashCode())
        }
    }

    /**
     * A null key is stored with hash 0, in the same run as keys whose hashCode is 0, so each
     * candidate is checked for null.
     */
    protected fun indexOfNull(): Int {
        val count = size
        if (count == 0) {
            return -1
        }
        var index = hashes.binarySearch(count, 0)
        // If the hash was not found, then index is
        // (- (insert point) - 1) and is < 0
        if (index < 0) {
            return index
        }
        // If the key at index is null, just use that index.
        if (array[index shl 1] == null) {
            return index
        }
        // Search for a null key after the index
        var end = index + 1
        while (end < count && hashes[end] == 0) {
            if (array[end shl 1] == null) {
                return end
            }
            end++
        }
        // Search for a null key before the index
        index--
        while (index >= 0 && hashes[index] == 0) {
            if (array[index shl 1] == null) {
                return index
            }
            index--
        }
        // Key not found -- return negative value indicating where a new
        // entry for this key should go.
        return end.inv()
    }

    /**
     * Returns true if the given object is an instance of [SimpleArrayMap] or [Map], and
     * if the contents of [other] are equal to the contents of this map, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Lookups in the other map may throw NullPointerException or ClassCastException for this
        // key type. Those cases report not equal.
        return try {
            // For SimpleArrayMap
            if (other is SimpleArrayMap<*, *>) {

                val count = size
                if (count != other.size) {
                    return false
                }

                for (i in 0 until count) {
                    val key = keyAt(i)
                    val mine = valueAt(i)
                    val o = (other as SimpleArrayMap<K, V>)[key]
                    // get returns null both for a null value and for an absent key, so a null
                    // value only matches when the other map also holds the key.
                    if (mine == null) {
                        if (o != null || !other.containsKey(key)) {
                            return false
                        }
                    } else if (mine != o) {
                        return false
                    }
                }
                return true
            } else if (other is Map<*, *>) {
                // For Kotlin map

                if (size != other.size) {
                    return false
                }

                for (i in 0 until size) {
                    val key = keyAt(i)
                    val mine = valueAt(i)
                    val o: V? = (other as Map<K, V?>)[key]

                    if (mine == null) {
                        if (o != null || !other.containsKey(key)) {
                            return false
                        }
                    } else if (mine != o) {
                        return false
                    }
                }
                return true
            } else {
                false
            }
        } catch (e: NullPointerException) {
            false
        } catch (e: ClassCastException) {
            false
        }
    }

    /**
     * Returns `true` if the map is empty (`size == 0`), `false` otherwise.
     */
    public fun isEmpty(): Boolean = size <= 0

    /**
     * Returns the key at the given [index] in the map.
     *
     * @param index The desired index, must be between 0 and [size]-1.
     */
    public fun keyAt(index: Int): K = array[index shl 1] as K

    /**
     * Adds a mapping from the specified [key] to the specified [value] to this map.
     * If the map previously contained a mapping for the [key], the old value is replaced by
     * the specified value.
     */
    public fun put(key: K, value: V): V? {
        val osize = size
        val hash: Int
        val index: Int
        if (key == null) {
            hash = 0
            index = indexOfNull()
        } else {
            hash = key.hashCode()
            index = indexOf(key, hash)
        }
        if (index >= 0) {
            val valueIndex = (index shl 1) + 1
            val old = array[valueIndex]
            array[valueIndex] = value
            return old as V?
        }

        // index is negative here, so inv gives the insert point that keeps hashes sorted.
        val insertIndex = index.inv()

        if (osize >= hashes.size) {

            // Grow by half once at 8 entries, otherwise step up to 4 and then 8
            val n = when {
                // Example: capacity steps 0 -> 4 -> 8, then 8 entries grow to 12 and 12 grow to
                // 18.
                osize >= 8 -> osize + (osize shr 1)
                osize >= 4 -> 8
                else -> 4
            }

            hashes = hashes.copyOf(n)
            array = array.copyOf(n shl 1)

            // If size changed while growing, the map was modified concurrently, so the insert
            // stops.
            if (osize != size) throw ConcurrentModificationException()
        }

        // Entries from insertIndex onward shift right by one slot, which is two array cells, to open
        // room for the new entry.
        if (insertIndex < osize) {
            hashes.copyInto(
                destination = hashes,
                destinationOffset = insertIndex + 1,
                startIndex = insertIndex,
                endIndex = osize
            )
            array.copyInto(
                destination = array,
                destinationOffset = (insertIndex + 1) shl 1,
                startIndex = insertIndex shl 1,
                endIndex = size shl 1
            )
        }

        // The entry is written only if no concurrent change was seen and the slot is within
        // capacity. Otherwise it throws.
        if (osize == size && insertIndex < hashes.size) {
            hashes[insertIndex] = hash
            array[insertIndex shl 1] = key
            array[(insertIndex shl 1) + 1] = value
            size = osize + 1
            return null
        }
        throw ConcurrentModificationException()
    }

    /**
     * Returns a hash code for this map.
     */
    override fun hashCode(): Int {
        // Sums key hash xor value hash per entry, the same formula java.util.Map uses, so the
        // result doesn't depend on entry order. A null key counts as hash 0.
        val hashes = hashes
        val array = array
        var result = 0
        var i = 0
        var v = 1
        val s = size
        while (i < s) {
            val value: Any? = array[v]
            result += hashes[i] xor (value?.hashCode() ?: 0)
            i++
            v += 2
        }
        return result
    }

    /**
     * Returns the value corresponding to the given [index] in the map.
     *
     * @param index The desired index, must be between 0 and [size]-1.
     */
    public fun valueAt(index: Int): V = array[(index shl 1) + 1] as V

    /**
     * Returns a string containing a concise, human-readable description of this object.
     */
    override fun toString(): String {
        if (isEmpty()) {
            return "{}"
        }

        // Reserves about 28 characters per entry up front. The builder still grows when needed.
        val buffer = StringBuilder(size * 28)
        buffer.append('{')

        val count = size

        for (i in 0 until count) {
            if (i > 0) {
                buffer.append(", ") // separator
            }
            val key = keyAt(i)

            // A map stored inside itself prints as (this Map) instead of recursing forever.
            if (key !== this) {
                buffer.append(key)
            } else {
                buffer.append("(this Map)")
            }

            buffer.append('=')

            val value = valueAt(i)

            if (value !== this) {
                buffer.append(value)
            } else {
                buffer.append("(this Map)")
            }
        }

        buffer.append('}')
        return buffer.toString()
    }
}
