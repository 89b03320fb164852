/*
 * Splits an incoming update object into a current view, an original view and a list of changed
 * field names. create reads one object tree and removes its $original and @changedFields entries.
 * It fills each field missing from the current object with a deep copy of the original's value,
 * then returns parsers over both trees, already advanced to their first token.
 */
package edge.jackson.update.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UpdateDeserializerHelper {

	private final JsonParser originalParser;
	private final JsonParser currentParser;
	private final List<String> changedFields;

	static public UpdateDeserializerHelper create(JsonParser parser) throws IOException {

		ObjectNode originalNode;
		ObjectNode currentNode = parser.readValueAsTree();
		List<String> changedFields = new ArrayList<String>();

		if (currentNode != null) {

			originalNode = (ObjectNode) currentNode.remove("$original");
			ArrayNode changedFieldsNode = (ArrayNode) currentNode.remove("@changedFields");

			if (changedFieldsNode != null) {

				for (Iterator<JsonNode> changedFieldsIter = changedFieldsNode.elements(); changedFieldsIter.hasNext(); ) {

					changedFields.add(changedFieldsIter.next().asText());

				}

			}

			if (originalNode != null) {

				for (Iterator<String> fieldNameIter = originalNode.fieldNames(); fieldNameIter.hasNext(); ) {

					String fieldName = fieldNameIter.next();
					if (!currentNode.has(fieldName)) {

						// For example, {"a":2,"$original":{"a":1,"b":3},"@changedFields":["a"]}
						// yields current {"a":2,"b":3}, original {"a":1,"b":3} and changed [a];
						// deepCopy stops the two trees from sharing nodes.
						currentNode.set(fieldName, originalNode.get(fieldName).deepCopy());

					}

				}

			}


		} else {

			// With no tree to read, both parsers are null and getChangedFields returns an empty
			// list.
			originalNode = null;

		}

		return new UpdateDeserializerHelper(createParserOn(originalNode), createParserOn(currentNode), changedFields);

	}

	public List<String> getChangedFields() {

		return this.changedFields;

	}

	public JsonParser getParserForCurrent() {

		return this.currentParser;

	}

	public JsonParser getParserForOriginal() {

		return this.originalParser;

	}

	static private JsonParser createParserOn(ObjectNode node) throws IOException {

		if (node == null) {

			return null;

		} else {

			JsonParser parser = new TreeTraversingParser(node);
			// Advancing to START_OBJECT leaves the parser where an object deserializer expects to
			// begin.
			parser.nextToken();
			return parser;

		}

	}

	private UpdateDeserializerHelper(JsonParser original, JsonParser current, List<String> changed) {

		this.originalParser = original;
		this.currentParser = current;
		this.changedFields = Collections.unmodifiableList(changed);

	}

}
