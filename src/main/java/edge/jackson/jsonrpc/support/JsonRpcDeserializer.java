/*
 * Turns a JSON-RPC 2.0 request body into a JsonRpcRequest whose params are typed Java objects.
 * deserialize first binds the body to JsonRpcRequestInternal, keeping params as an untyped
 * JsonNode. validateRequest then checks version, method name, params shape and count, and id
 * before any parameter is converted. Each parameter's type comes from the caller's
 * methodParameters map, keyed by method name, and gosuMethodParameters supplies a companion string
 * per position that one special type uses.
 */
package edge.jackson.jsonrpc.support;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonRpcDeserializer {

	/**
	 * Binding target for the raw body, with params kept as a JsonNode so each element can be
	 * converted once the method's parameter types are known.
	 */
	private static class JsonRpcRequestInternal {

		private String version;
		private Object id;
		private String method;
		private JsonNode params;

		@JsonProperty("jsonrpc")
		public String getVersion() {
			return version;
		}

		@SuppressWarnings({"WeakerAccess", "unused"})
		public void setVersion(String version) {
			this.version = version;
		}

		@JsonProperty("id")
		public Object getId() {
			return id;
		}

		@SuppressWarnings("unused")
		void setId(Object id) {
			this.id = id;
		}

		@JsonProperty("method")
		public String getMethod() {
			return method;
		}

		@SuppressWarnings("unused")
		void setMethod(String method) {
			this.method = method;
		}

		@JsonProperty("params")
		public JsonNode getParams() {
			return params;
		}

		@SuppressWarnings("unused")
		public void setParams(JsonNode params) {
			this.params = params;
		}

	}

	private JsonRpcDeserializer() {}

	/**
	 * Any JsonMappingException from validateRequest is thrown before parameters are converted. The
	 * result holds one param per array element, in order.
	 */
	static public JsonRpcRequest deserialize(ObjectMapper mapper, Reader requestReader, Map<String, Class<?>[]> methodParameters, Map<String, String[]> gosuMethodParameters) throws IOException, JsonMappingException {

		JsonRpcRequestInternal requestInternal = mapper.readValue(requestReader, JsonRpcRequestInternal.class);
		validateRequest(requestInternal, methodParameters);

		// The JSON body of the request has been validated so at this point we are certain that the method
		// being requested does exist and therefore the types of the parameters can be retrieved. Each parameter
		// is deserialized into its actual type.
		List<Object> deserializedParameters;
		JsonNode params = requestInternal.getParams();
		Class<?>[] parameterTypes = methodParameters.get(requestInternal.getMethod());
		String[] gosuParameterTypes = gosuMethodParameters.get(requestInternal.getMethod());

		// Absent and JSON-null params both give an empty list, the same two cases in which
		// validateRequest skips its params checks.
		if (params != null && !params.isNull()) {

			deserializedParameters = new ArrayList<Object>(params.size());
			for (int i = 0; i < params.size(); i++) {
				Class<?> type = parameterTypes[i];
				// A parameter declared with this exact class name is not bound to a type. It
				// becomes the string typelist::text, so a companion entry Color and the JSON value
				// "red" give "Color::red".
				if(type.getName().equals("com.guidewire.commons.typelist.ClasslessTypeKey")) {
					String typelist = gosuParameterTypes[i];
					deserializedParameters.add(typelist + "::" + params.get(i).asText());
				}  else {
					// Each element gets its own tree parser, so readValue binds it to the type
					// declared at that position; for example, [5,"x"] against {Integer, String}
					// gives 5 and "x".
					JsonParser argParser = new TreeTraversingParser(params.get(i));
					deserializedParameters.add(mapper.readValue(argParser, type));
				}
			}

		} else {

			deserializedParameters = Collections.emptyList();

		}

		JsonRpcRequest request = new JsonRpcRequest();
		request.setVersion(requestInternal.getVersion());
		request.setMethod(requestInternal.getMethod());
		request.setId(requestInternal.getId());
		request.setParams(deserializedParameters);

		return request;

	}

	/**
	 * Performs a basic validation of the request against the JSON-RPC specification.
	 *
	 * @throws JsonMappingException if the JSON body is not valid
	 */
	static private void validateRequest(JsonRpcRequestInternal request, Map<String, Class<?>[]> methodParameters) throws JsonMappingException {

		String requestVersion = request.getVersion();
		if (requestVersion == null) {

			throw new JsonMappingException("Missing JSON-RPC version");

		}
		if (!"2.0".equals(requestVersion)) {

			throw new JsonMappingException(String.format("Invalid JSON-RPC version (%s). '2.0' expected", requestVersion));

		}

		String methodName = request.getMethod();
		if (methodName == null || methodName.length() <= 0) {

			throw new JsonMappingException("Method name is missing or empty");

		}

		JsonNode params = request.getParams();
		// The method name is looked up only when params is present and not JSON null, so a request
		// without params passes for any non-empty name.
		if (params != null && !params.isNull()) {

			if (params.isObject()) {

				throw new JsonMappingException("Named parameters are not supported by this implementation");

			} else if (!params.isArray()) {

				throw new JsonMappingException(String.format("Invalid parameters object type: %s", params.getNodeType().name()));

			}

			Class<?>[] parameterTypes = methodParameters.get(request.getMethod());
			if (parameterTypes == null) {

				throw new JsonMappingException(String.format("Unknown method name: %s", methodName));

			}
			// Counts must match exactly, which lets deserialize index parameterTypes by element
			// position.
			if (parameterTypes.length != params.size()) {

				throw new JsonMappingException(String.format("Parameter count does not match: expected %d but go %d", parameterTypes.length, params.size()));

			}

		}

		Object requestId = request.getId();
		// Accepted ids are null, Integer, Long, or a string passing isValidStringId; any other
		// Number subclass is rejected.
		if (requestId != null
			&& !isValidStringId(requestId)
			&& !(requestId instanceof Integer)
			&& !(requestId instanceof Long)) {

			throw new JsonMappingException(String.format("Invalid request id (%s). It must be a String, Number or null", requestId));

		}

	}

	static private boolean isValidStringId(Object requestId) {
		if(requestId instanceof String) {
			// The whole string must be one or more word characters or hyphens, so an empty string
			// or one containing spaces or dots fails.
			Pattern pattern = Pattern.compile("^[\\w-]+$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher((String) requestId);
			return matcher.find();
		}
		return false;
	}
}
