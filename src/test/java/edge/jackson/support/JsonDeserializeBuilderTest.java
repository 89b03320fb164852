/*
 * Checks that the JsonDeserialize annotations built by JsonDeserializeBuilder steer Jackson when
 * supplied through an introspector instead of being written on fields. BuiltIntrospector maps
 * property names to built annotations. The test fills that map, sets the introspector on an
 * ObjectMapper and reads one document into Holder. It then checks each property's concrete
 * collection class, key order and custom deserializer.
 */
package edge.jackson.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import org.junit.Test;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class JsonDeserializeBuilderTest {

	public static class Item {

		public String name;

	}

	public static class UpperCase extends JsonDeserializer<String> {

		@Override
		public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			return p.getText().toUpperCase();
		}

	}

	public static class Joined extends JsonDeserializer<String> {

		@Override
		public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			// Reads the array as a List and returns its toString, so [1,2] becomes "[1, 2]".
			return p.readValueAs(List.class).toString();
		}

	}

	public static class Holder {

		public Object list;
		public Object map;
		public Object treeMap;
		public List<String> upper;
		public Object joined;

	}

	/**
	 * Hands the built annotation to Jackson for the property of that name, as a caller's introspector does.
	 */
	private static class BuiltIntrospector extends JacksonAnnotationIntrospector {

		/**
		 * Keyed by Annotated.getName(), which for Holder's public fields is the field name.
		 */
		private final Map<String, JsonDeserialize> annotations = new HashMap<String, JsonDeserialize>();

		@Override
		@SuppressWarnings("unchecked")
		protected <A extends Annotation> A _findAnnotation(Annotated ann, Class<A> annoClass) {
			// Only JsonDeserialize lookups on registered names are replaced. Every other
			// annotation query goes to the normal lookup, so the other properties deserialize as
			// usual.
			if (annoClass == JsonDeserialize.class && annotations.containsKey(ann.getName())) {
				return (A) annotations.get(ann.getName());
			}
			return super._findAnnotation(ann, annoClass);
		}

	}

	@Test
	public void jacksonDeserializesWithTheBuiltAnnotations() throws IOException {

		BuiltIntrospector introspector = new BuiltIntrospector();
		introspector.annotations.put("list", JsonDeserializeBuilder.generateList(Item.class));
		introspector.annotations.put("map", JsonDeserializeBuilder.generateMap(Item.class));
		introspector.annotations.put("treeMap", JsonDeserializeBuilder.generateTreeMap(Item.class));
		// The given deserializer is expected to apply to each element, upper-casing "x" and "y"
		// one by one rather than the list as a whole.
		introspector.annotations.put("upper", JsonDeserializeBuilder.generateList(String.class, new UpperCase()));
		introspector.annotations.put("joined", JsonDeserializeBuilder.generateCustomUsingAnnotation(String.class, new Joined()));
		ObjectMapper mapper = new ObjectMapper().setAnnotationIntrospector(introspector);

		Holder holder = mapper.readValue("{\"list\":[{\"name\":\"a\"}],\"map\":{\"z\":{\"name\":\"z\"},\"a\":{}},"
			+ "\"treeMap\":{\"z\":{},\"a\":{}},\"upper\":[\"x\",\"y\"],\"joined\":[1,2]}", Holder.class);

		// The property is declared as Object, so the concrete ArrayList can only come from the
		// built annotation.
		assertEquals(ArrayList.class, holder.list.getClass());
		assertEquals("a", ((Item) ((List<?>) holder.list).get(0)).name);
		Map<?, ?> map = (Map<?, ?>) holder.map;
		// The plain map keeps insertion order, z then a, while treeMap sorts its keys to a then z.
		assertEquals(Arrays.asList("z", "a"), new ArrayList<Object>(map.keySet()));
		assertEquals("z", ((Item) map.get("z")).name);
		assertEquals(Arrays.asList("a", "z"), new ArrayList<Object>(((Map<?, ?>) holder.treeMap).keySet()));
		assertEquals(Arrays.asList("X", "Y"), holder.upper);
		assertEquals("[1, 2]", holder.joined);

	}

}
