/*
 * Round-trips an update payload through UpdateDeserializerHelper and UpdateSerializerHelper. When
 * reading, the helper splits one object into the current fields, an optional "$original" object
 * and an "@changedFields" list, and each object is read as an Item through the parser's codec.
 * When writing, the changed-field list is either computed by comparing current with original or
 * taken from the changedFields set. That list is appended after the current object's fields.
 */
package edge.jackson.update.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UpdateHelpersTest {

	public static class Item {

		public String name;
		public String note;
		public int size;

		Item() { }

		Item(String name, String note, int size) {
			this.name = name;
			this.note = note;
			this.size = size;
		}

	}

	@JsonDeserialize(using = UpdateReader.class)
	@JsonSerialize(using = UpdateWriter.class)
	public static class Update {

		Item current;
		Item original;
		Set<String> changedFields;
		/**
		 * changed holds the names read back from a payload, while changedFields, when set, drives
		 * writing.
		 */
		List<String> changed;

	}

	public static class UpdateReader extends JsonDeserializer<Update> {

		@Override
		public Update deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			// The helper is created from the incoming parser before anything else reads it. The
			// sub-parsers it hands out are then read with the same codec.
			UpdateDeserializerHelper helper = UpdateDeserializerHelper.create(p);
			Update update = new Update();
			update.current = p.getCodec().readValue(helper.getParserForCurrent(), Item.class);
			// A payload without "$original" gives a null parser here, so original stays null.
			if (helper.getParserForOriginal() != null) {
				update.original = p.getCodec().readValue(helper.getParserForOriginal(), Item.class);
			}
			update.changed = helper.getChangedFields();
			return update;
		}

	}

	public static class UpdateWriter extends JsonSerializer<Update> {

		@Override
		public void serialize(Update value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
			// Looked up once and passed to whichever helper writes the current object's fields.
			JsonSerializer<Object> itemSerializer = serializers.findValueSerializer(Item.class);
			// A null set means the changes are derived from current and original, and a non-null
			// set is written as given.
			if (value.changedFields == null) {
				UpdateSerializerHelper.serializeUpdateFromObjects(value.current, value.original, gen, itemSerializer, serializers);
			} else {
				UpdateSerializerHelper.serializerUpdateFromFieldNames(value.current, value.changedFields, gen, itemSerializer, serializers);
			}
		}

	}

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	public void splitsAnUpdatePayload() throws IOException {

		Update update = mapper.readValue("{\"name\":\"new\",\"note\":null,"
			+ "\"$original\":{\"name\":\"old\",\"note\":\"kept\",\"size\":3},\"@changedFields\":[\"note\",\"name\"]}", Update.class);

		assertEquals("new", update.current.name);
		assertNull(update.current.note);
		// size is absent from the top level, yet 3 from "$original" is expected, so current takes
		// the fields the payload leaves out from the original.
		assertEquals(3, update.current.size);
		assertEquals("old", update.original.name);
		assertEquals("kept", update.original.note);
		// The names keep their payload order, note then name.
		assertEquals(Arrays.asList("note", "name"), update.changed);

	}

	@Test
	public void payloadWithoutOriginalHasNoOriginalParserNorChanges() throws IOException {

		Update update = mapper.readValue("{\"name\":\"new\"}", Update.class);

		assertEquals("new", update.current.name);
		assertNull(update.original);
		assertTrue(update.changed.isEmpty());

	}

	@Test
	public void writesTheFieldsThatDifferFromTheOriginal() throws IOException {

		Update update = new Update();
		update.current = new Item("new", "same", 4);
		update.original = new Item("old", "same", 3);

		// note is equal in both objects, so only name and size are listed, in field order.
		assertEquals("{\"name\":\"new\",\"note\":\"same\",\"size\":4,\"@changedFields\":[\"name\",\"size\"]}", mapper.writeValueAsString(update));

	}

	@Test
	public void writesTheGivenFieldNames() throws IOException {

		Update update = new Update();
		update.current = new Item("new", null, 4);
		update.changedFields = new LinkedHashSet<String>(Arrays.asList("unknown", "size"));

		// Names are written in the set's insertion order, including "unknown", which is not an
		// Item field.
		assertEquals("{\"name\":\"new\",\"note\":null,\"size\":4,\"@changedFields\":[\"unknown\",\"size\"]}", mapper.writeValueAsString(update));

	}

}
