/*
 * Result built by JsonRpcDeserializer that holds the version, id, method and already-typed params.
 * Its getters are annotated so Jackson writes them out under the protocol names jsonrpc, id,
 * method and params.
 */
package edge.jackson.jsonrpc.support;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JsonRpcRequest {

	private String version;
	private Object id;
	private String method;
	private List<Object> params;

	public JsonRpcRequest() { }

	@JsonProperty("jsonrpc")
	public String getVersion() {
		return version;
	}

	/**
	 * The setters are package-private, so only code in this package fills the object.
	 */
	@SuppressWarnings("unused")
	void setVersion(String version) {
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
	public List<Object> getParams() {
		return params;
	}

	@SuppressWarnings("unused")
	void setParams(List<Object> params) {
		this.params = params;
	}

}
