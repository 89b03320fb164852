/*
 * Builds JsonDeserialize annotation instances at runtime, for callers that need the annotation's
 * settings without putting it on a declaration. Each generate method picks a concrete container
 * class (ArrayList, LinkedHashMap, TreeMap or LinkedHashSet) and an element type, then delegates
 * to doGenerate, which returns an anonymous implementation of the annotation interface.
 * generateCustomUsingAnnotation instead names a deserializer for the whole value. Members left
 * unset return Jackson's placeholder classes (None, Void, NoClass), which the library reads as not
 * specified.
 */
package edge.jackson.support;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.NoClass;
import com.fasterxml.jackson.databind.util.Converter;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;

public class JsonDeserializeBuilder {

	private JsonDeserializeBuilder() {}

	static public JsonDeserialize generateList(Class<?> contentAs) {

		return doGenerate(ArrayList.class, contentAs);

	}

	/**
	 * Only the runtime class of customValueDeserializer is kept, as contentUsing, and the instance
	 * passed in is not retained, so any state it holds does not reach the annotation.
	 */
	static public JsonDeserialize generateList(Class<?> contentAs,  JsonDeserializer customValueDeserializer) {

		return doGenerate(ArrayList.class, contentAs, customValueDeserializer.getClass());

	}

	static public JsonDeserialize generateMap(Class<?> contentAs) {

		return doGenerate(LinkedHashMap.class, contentAs);

	}

	static public JsonDeserialize generateMap(Class<?> contentAs, JsonDeserializer customValueDeserializer) {

		return doGenerate(LinkedHashMap.class, contentAs, customValueDeserializer.getClass());

	}

	/**
	 * TreeMap orders entries by key, whereas generateMap's LinkedHashMap keeps them in the order
	 * they were read.
	 */
	static public JsonDeserialize generateTreeMap(Class<?> contentAs) {

		return doGenerate(TreeMap.class, contentAs);

	}

	static public JsonDeserialize generateTreeMap(Class<?> contentAs, JsonDeserializer customValueDeserializer) {

		return doGenerate(TreeMap.class, contentAs, customValueDeserializer.getClass());

	}

	static public JsonDeserialize generateSet(Class<?> contentAs) {

		return doGenerate(LinkedHashSet.class, contentAs);

	}

	static public JsonDeserialize generateSet(Class<?> contentAs, JsonDeserializer customValueDeserializer) {

		return doGenerate(LinkedHashSet.class, contentAs, customValueDeserializer.getClass());

	}

	static private JsonDeserialize doGenerate(final Class<?> as, final Class<?> contentAs) {

		// JsonDeserializer.None as contentUsing leaves element deserialization to the default for
		// contentAs.
		return doGenerate(as, contentAs, JsonDeserializer.None.class);
	}

	static private JsonDeserialize doGenerate(final Class<?> as, final Class<?> contentAs, final Class<? extends JsonDeserializer> valueDeserializer) {

		return new JsonDeserialize() {
			@Override
			public Class<? extends Annotation> annotationType() {
				return JsonDeserialize.class;
			}

			@Override
			public Class<? extends JsonDeserializer> using() {
				return JsonDeserializer.None.class;
			}

			@Override
			public Class<? extends JsonDeserializer> contentUsing() {
				return valueDeserializer;
			}

			@Override
			public Class<? extends KeyDeserializer> keyUsing() {
				return KeyDeserializer.None.class;
			}

			@Override
			public Class<?> builder() {
				return Void.class;
			}

			@Override
			public Class<? extends Converter> converter() {
				return Converter.None.class;
			}

			@Override
			public Class<? extends Converter> contentConverter() {
				return Converter.None.class;
			}

			@Override
			public Class<?> as() {
				return as;
			}

			@Override
			public Class<?> keyAs() {
				return Void.class;
			}

			@Override
			public Class<?> contentAs() {
				return contentAs;
			}
		};

	}

	/**
	 * Sets using to the custom deserializer's class for a whole value of type as, and sets
	 * contentAs to NoClass so that no element type is imposed.
	 */
	static public JsonDeserialize generateCustomUsingAnnotation(final Class<?> as, final JsonDeserializer customDeserializer) {

		return new JsonDeserialize() {
			@Override
			public Class<? extends Annotation> annotationType() {
				return JsonDeserialize.class;
			}

			@Override
			public Class<? extends JsonDeserializer> using() {
				return customDeserializer.getClass();
			}

			@Override
			public Class<? extends JsonDeserializer> contentUsing() {
				return JsonDeserializer.None.class;
			}

			@Override
			public Class<? extends KeyDeserializer> keyUsing() {
				return KeyDeserializer.None.class;
			}

			@Override
			public Class<?> builder() {
				return Void.class;
			}

			@Override
			public Class<? extends Converter> converter() {
				return Converter.None.class;
			}

			@Override
			public Class<? extends Converter> contentConverter() {
				return Converter.None.class;
			}

			@Override
			public Class<?> as() {
				return as;
			}

			@Override
			public Class<?> keyAs() {
				return Void.class;
			}

			@Override
			public Class<?> contentAs() {
				return NoClass.class;
			}
		};
	}
}
