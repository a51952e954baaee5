package typeadapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.zenlenix.hcs.entity.ShortDate
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reads and writes ShortDate fields as yyyy-MM-dd. Only the date part of the text is read, so a
 * value with a time after the date ("2021-03-04T00:00:00") gives the same day; JSON null stays null.
 */
class ShortDateAdapter : TypeAdapter<ShortDate>() {

    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun write(out: JsonWriter, value: ShortDate?) {
        if (value == null) out.nullValue() else out.value(format().format(value))
    }

    override fun read(reader: JsonReader): ShortDate? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return ShortDate(format().parse(reader.nextString())!!.time)
    }
}
