package app.collect

@JvmField
internal val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

@JvmField
internal val EMPTY_INTS = intArrayOf()

/**
 * Searches a range in the given array for the given key using the binary search algorithm.
 *
 * **Precondition:** Current array is already sorted.
 *
 * @param size The maximum size of elements to consider from array. Must be less than or equal to array size.
 * @param value The value to search for.
 *
 * @return the index of the value (>= 0) if it was found, otherwise the bitwise complement
 * (NOT) of the index where it would be inserted.
 */
internal fun IntArray.binarySearch(size: Int, value: Int): Int {
    // Only the first size entries are searched, so slots past size are ignored even if the array
    // is longer.
    var lower = 0
    var upper = size - 1

    while (lower <= upper) {
        // ushr 1 keeps the midpoint non-negative even if lower + upper overflows Int.
        val mid: Int = (lower + upper) ushr 1
        val midVal: Int = get(mid)

        if (midVal < value) {
            lower = mid + 1
        } else if (midVal > value) {
            upper = mid - 1
        } else {
            return mid // value found
        }
    }
    // Example: searching 5 in [1, 3, 7] ends with lower = 2 and returns -3. Callers recover 2 with
    // inv().
    return lower.inv() // value not found
}
