/*
 * Tests JsonRpcDeserializer.deserialize against one shared method table, where moveTo takes an
 * Address, an Integer and a ClasslessTypeKey, and ping takes no parameters. The passing cases
 * check the version, method, id and parameter typing. The failing cases expect a
 * JsonMappingException whose message begins with a given prefix.
 */
package edge.jackson.jsonrpc.support;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.guidewire.commons.typelist.ClasslessTypeKey;
import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JsonRpcDeserializerTest {

	public static class Address {

		public String city;

	}

	private static JsonRpcRequest deserialize(String json) throws IOException {

		Map<String, Class<?>[]> methods = new HashMap<String, Class<?>[]>();
		methods.put("moveTo", new Class<?>[] {Address.class, Integer.class, ClasslessTypeKey.class});
		methods.put("ping", new Class<?>[0]);
		// Typelist names line up by position with the parameter classes. Only the third moveTo
		// parameter names one, and the first test expects its value "US" to come back as
		// "Country::US".
		Map<String, String[]> typelists = Collections.singletonMap("moveTo", new String[] {null, null, "Country"});
		return JsonRpcDeserializer.deserialize(new ObjectMapper(), new StringReader(json), methods, typelists);

	}

	@Test
	public void typesParamsByTheMethodTable() throws IOException {

		JsonRpcRequest request = deserialize("{\"jsonrpc\":\"2.0\",\"id\":\"req-1\",\"method\":\"moveTo\",\"params\":[{\"city\":\"Paris\"},3,\"US\"]}");

		assertEquals("2.0", request.getVersion());
		assertEquals("moveTo", request.getMethod());
		assertEquals("req-1", request.getId());
		List<Object> params = request.getParams();
		assertEquals(3, params.size());
		assertEquals("Paris", ((Address) params.get(0)).city);
		// The JSON number 3 is read into the declared Integer class, so it equals the boxed int 3.
		assertEquals(3, params.get(1));
		assertEquals("Country::US", params.get(2));

	}

	@Test
	public void missingOrNullParamsGiveAnEmptyList() throws IOException {

		assertTrue(deserialize("{\"jsonrpc\":\"2.0\",\"method\":\"ping\"}").getParams().isEmpty());
		assertTrue(deserialize("{\"jsonrpc\":\"2.0\",\"method\":\"ping\",\"params\":null}").getParams().isEmpty());

	}

	@Test
	public void acceptsStringIntegerAndLongIds() throws IOException {

		assertEquals("req-42", deserialize("{\"jsonrpc\":\"2.0\",\"id\":\"req-42\",\"method\":\"ping\"}").getId());
		// These literals box to Integer and Long, so a small id must come back as an Integer and
		// 12345678901, which is past the int range, as a Long.
		assertEquals(7, deserialize("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"ping\"}").getId());
		assertEquals(12345678901L, deserialize("{\"jsonrpc\":\"2.0\",\"id\":12345678901,\"method\":\"ping\"}").getId());

	}

	@Test
	public void rejectsInvalidRequests() throws IOException {

		assertRejected("{\"method\":\"ping\"}", "Missing JSON-RPC version");
		assertRejected("{\"jsonrpc\":\"1.0\",\"method\":\"ping\"}", "Invalid JSON-RPC version (1.0)");
		assertRejected("{\"jsonrpc\":\"2.0\",\"method\":\"\"}", "Method name is missing or empty");
		assertRejected("{\"jsonrpc\":\"2.0\",\"method\":\"jump\",\"params\":[]}", "Unknown method name: jump");
		assertRejected("{\"jsonrpc\":\"2.0\",\"method\":\"ping\",\"params\":[1]}", "Parameter count does not match");
		// Ids that contain a space or are fractional numbers are rejected, as is a params object
		// given instead of an array.
		assertRejected("{\"jsonrpc\":\"2.0\",\"id\":\"a b\",\"method\":\"ping\"}", "Invalid request id (a b)");
		assertRejected("{\"jsonrpc\":\"2.0\",\"id\":1.5,\"method\":\"ping\"}", "Invalid request id (1.5)");
		assertRejected("{\"jsonrpc\":\"2.0\",\"method\":\"ping\",\"params\":{\"a\":1}}", "Named parameters are not supported");

	}

	private static void assertRejected(String json, String message) throws IOException {

		try {

			deserialize(json);
			// fail throws an AssertionError, which is not a JsonMappingException, so an accepted
			// input escapes the catch and fails the test.
			fail("accepted " + json);

		} catch (JsonMappingException e) {

			// Only the prefix is compared, so the messages may carry more text after it. The
			// assertion message shows the actual text on failure.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));

		}

	}

}
