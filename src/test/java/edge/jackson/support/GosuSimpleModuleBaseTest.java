/*
 * Checks that a module built on GosuSimpleModuleBase applies both the serializer added in its
 * constructor and the deserializers registered in doSetupModule. It does this by writing and
 * reading Money through one ObjectMapper.
 */
package edge.jackson.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class GosuSimpleModuleBaseTest {

	public static class Money {

		final int cents;

		Money(int cents) {
			this.cents = cents;
		}

	}

	private static class MoneyModule extends GosuSimpleModuleBase {

		MoneyModule() {
			addSerializer(Money.class, new JsonSerializer<Money>() {
				@Override
				public void serialize(Money value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
					// Integer division and remainder split the cents, so 1234 becomes 12 and 34
					// and is written as "12.34".
					gen.writeString(value.cents / 100 + "." + value.cents % 100);
				}
			});
		}

		@Override
		protected void doSetupModule(SetupContext context) {
			SimpleDeserializers deserializers = new SimpleDeserializers();
			deserializers.addDeserializer(Money.class, new JsonDeserializer<Money>() {
				@Override
				public Money deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
					// Parsing "12.34" as a float and scaling it gives about 1234.0, and Math.round
					// turns that into the exact 1234 cents.
					return new Money(Math.round(Float.parseFloat(p.getText()) * 100));
				}
			});
			// The deserializers reach the mapper only through this context call.
			context.addDeserializers(deserializers);
		}

	}

	@Test
	public void appliesBaseRegistrationsAndDoSetupModule() throws IOException {

		ObjectMapper mapper = new ObjectMapper().registerModule(new MoneyModule());

		assertEquals("\"12.34\"", mapper.writeValueAsString(new Money(1234)));
		assertEquals(1234, mapper.readValue("\"12.34\"", Money.class).cents);

	}

}
