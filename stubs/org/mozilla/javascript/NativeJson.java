// Stand-in: a JSON text handed to page script, from the client's own Rhino build, which is not
// served; JScript.callJSFunction passes it to the function as the parsed JSON object.
package org.mozilla.javascript;

public class NativeJson extends NativeObject {
	public final String json;

	public NativeJson(String json) {
		this.json = json;
	}
}
