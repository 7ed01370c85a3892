/*
 * Writes a java.sql.Timestamp as a JSON string. Its output can be parsed again by the matching
 * deserializer.
 */
package sinm.oc.mz.json.datatype;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.sql.Timestamp;

public final class TimestampSerializer extends StdScalarSerializer<Timestamp> {
	private static final long serialVersionUID = 1L;

	static final TimestampSerializer INSTANCE = new TimestampSerializer();

	public TimestampSerializer() {
		super(Timestamp.class);
	}

	@Override
	public void serialize(Timestamp timestamp, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// toString gives yyyy-mm-dd hh:mm:ss.f in local time, with trailing zero nanos trimmed
		// down to one digit. Timestamp.valueOf accepts this form, so the value parses back.
		generator.writeString(timestamp.toString());
	}
}
