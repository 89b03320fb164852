// Stand-in for the host platform's typelist key class, which cannot be had here. Only its fully
// qualified name matters: JsonRpcDeserializer compares a parameter's declared class against it.
package com.guidewire.commons.typelist;

public class ClasslessTypeKey {
}
