/*
 * Builds a table of accepted method names and the classes of their positional parameters. It
 * passes that table and standard input to JsonRpcDeserializer.deserialize, then prints the method,
 * the id and each typed parameter with its runtime class. An IOException prints its message and
 * ends the process with status 1.
 */
package edge.jackson.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import edge.jackson.jsonrpc.support.JsonRpcDeserializer;
import edge.jackson.jsonrpc.support.JsonRpcRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one JSON-RPC 2.0 request from standard input and prints its typed parameters.
 */
public class JsonRpcExample {

	public static class Address {

		public String street;
		public String city;

		@Override
		public String toString() {
			// A field that is null prints as "null", because of string concatenation.
			return street + ", " + city;
		}

	}

	public static void main(String[] args) {

		// Each array's length is the parameter count a request for that method is checked against.
		Map<String, Class<?>[]> methods = new HashMap<String, Class<?>[]>();
		methods.put("moveTo", new Class<?>[] {Address.class, Integer.class});
		methods.put("ping", new Class<?>[0]);

		try {

			JsonRpcRequest request = JsonRpcDeserializer.deserialize(new ObjectMapper(), new InputStreamReader(System.in, StandardCharsets.UTF_8), methods, Collections.<String, String[]>emptyMap());
			System.out.println("method: " + request.getMethod());
			System.out.println("id: " + request.getId());
			for (Object param : request.getParams()) {

				System.out.println("param: " + param + " (" + param.getClass().getName() + ")");

			}

		} catch (IOException e) {

			System.out.println(e.getMessage());
			System.exit(1);

		}

	}

}
