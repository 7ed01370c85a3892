/*
 * Turns a JSON scalar into a java.sql.Timestamp by parsing its text in the JDBC escape format. It
 * is the reading half of the pair that the module registers.
 */
package sinm.oc.mz.json.datatype;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;
import java.sql.Timestamp;

public final class TimestampDeserializer extends StdScalarDeserializer<Timestamp> {
	private static final long serialVersionUID = 1L;

	static final TimestampDeserializer INSTANCE = new TimestampDeserializer();

	public TimestampDeserializer() {
		super(Timestamp.class);
	}

	@Override
	public Timestamp deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		// Timestamp.valueOf needs text of the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException on any other text. The value is read in the JVM's default time
		// zone.
		return Timestamp.valueOf(parser.getText());
	}
}
