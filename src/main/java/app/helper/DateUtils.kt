package app.helper

import android.icu.text.SimpleDateFormat

import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Expects "year-month-day". The month is moved to Calendar's zero-based month field, and the
     * time of day stays at now. Null, short or non-numeric input returns the
     * current time.
     */
    fun parseDate(dateStr: String?) : Date {
        return try {
            val dateParts = dateStr?.split("-")
            val date = Calendar.getInstance()
            date.set(Integer.parseInt(dateParts!![0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
            date.time
        }catch (ex: Exception){
            Date()
        }
    }
    fun formatDateTime(dateTime: Date = Calendar.getInstance().time) : String {
        // Create a date formatter with the desired format
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
        // Format the date and return the result
        return dateFormat.format(dateTime)
    }

    /**
     * Only values above 1 are pluralised, so 0 gives "0 Day". The three known units need a
     * non-null value.
     */
    fun formatDuration(value: Int?, durationUnit: String?) : String{
        return value.toString() + " " +  when(durationUnit){
            "Days" -> if (value!! > 1) "Days" else "Day"
            "Min" -> if (value!! > 1) "Mins" else "Min"
            "Hours" -> if (value!! > 1) "Hours" else "Hour"
            else -> durationUnit
        }
    }
}
