/*
 * Registers one Timestamp deserializer and one Timestamp serializer so that Jackson reads and
 * writes SQL timestamps as strings.
 */
package sinm.oc.mz.json.datatype;

import com.fasterxml.jackson.databind.module.SimpleModule;

import java.sql.Timestamp;

public final class TimestampConvertModule extends SimpleModule {

	public TimestampConvertModule() {
		addDeserializer(Timestamp.class, TimestampDeserializer.INSTANCE);
		addSerializer(Timestamp.class, TimestampSerializer.INSTANCE);
	}
}
