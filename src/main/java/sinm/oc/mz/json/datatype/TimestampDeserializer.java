package sinm.oc.mz.json.datatype;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.y.x;

import java.sql.Timestamp;

public final class TimestampDeserializer extends x<Timestamp> {
	private static final long serialVersionUID = 1L;

	static final TimestampDeserializer INSTANCE = new TimestampDeserializer();

	public TimestampDeserializer() {
		super(Timestamp.class);
	}

	@Override
	public Timestamp deserialize(JsonParser parser, DeserializationContext context) {
		// Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss[.fffffffff] in the local zone; other
		// text throws IllegalArgumentException.
		return Timestamp.valueOf(parser.o0());
	}
}
