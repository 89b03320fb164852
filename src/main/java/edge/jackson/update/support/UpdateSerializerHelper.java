/*
 * Writes an object as JSON with an extra @changedFields array that names which of its fields
 * changed. Each value is first run through the supplied serializer into a TokenBuffer and read
 * back as a tree, so its fields can be copied and compared one by one. serializeUpdateFromObjects
 * works out the changed names by comparing against an original value, while
 * serializerUpdateFromFieldNames takes them from the caller.
 */
package edge.jackson.update.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UpdateSerializerHelper {

	static public void serializeUpdateFromObjects(Object currentValue, Object originalValue, JsonGenerator gen, JsonSerializer<Object> serializer, SerializerProvider serializers) throws IOException {

		TreeNode current = serializeToTree(currentValue, gen, serializer, serializers);
		TreeNode original = serializeToTree(originalValue, gen, serializer, serializers);

		gen.writeStartObject();

		List<String> changedFields = new ArrayList<String>();
		for (Iterator<String> fieldNamesIt = current.fieldNames(); fieldNamesIt.hasNext(); ) {

			String fieldName = fieldNamesIt.next();
			TreeNode fieldValue = current.get(fieldName);

			gen.writeFieldName(fieldName);
			gen.writeTree(fieldValue);

			// A field missing from the original makes get return null, so it counts as changed,
			// and fields found only in the original are never listed. For example, current
			// {"a":1,"b":2} against original {"a":1,"b":3} writes
			// {"a":1,"b":2,"@changedFields":["b"]}.
			if (!current.get(fieldName).equals(original.get(fieldName))) {

				changedFields.add(fieldName);

			}

		}

		serializeFieldNames(gen, changedFields);
		gen.writeEndObject();

	}

	static public void serializerUpdateFromFieldNames(Object currentValue, Set<String> changedFields, JsonGenerator gen, JsonSerializer<Object> serializer, SerializerProvider serializers) throws IOException {

		TreeNode current = serializeToTree(currentValue, gen, serializer, serializers);

		gen.writeStartObject();

		for (Iterator<String> fieldNames = current.fieldNames(); fieldNames.hasNext(); ) {

			String fieldName = fieldNames.next();
			TreeNode fieldValue = current.get(fieldName);

			gen.writeFieldName(fieldName);
			gen.writeTree(fieldValue);

		}

		// The given set is written in its own iteration order and is not checked against the
		// fields just written.
		serializeFieldNames(gen, changedFields);
		gen.writeEndObject();

	}

	static private void serializeFieldNames(JsonGenerator gen, Collection<String> changedFields) throws IOException {

		gen.writeFieldName("@changedFields");
		gen.writeStartArray();
		for (String changedField : changedFields) {

			gen.writeString(changedField);

		}
		gen.writeEndArray();

	}

	static private TreeNode serializeToTree(Object value, JsonGenerator gen, JsonSerializer<Object> serializer, SerializerProvider serializers) throws IOException {

		// The buffer carries the generator's codec, which readValueAsTree on the buffer's parser
		// needs in order to build the tree.
		TokenBuffer buffer = new TokenBuffer(gen.getCodec(), false);
		serializer.serialize(value, buffer, serializers);
		return buffer.asParser().readValueAsTree();

	}
}
