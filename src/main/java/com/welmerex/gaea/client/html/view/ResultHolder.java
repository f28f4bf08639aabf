/*
 * Passes one call's string result between threads; empty until set.
 */
package com.welmerex.gaea.client.html.view;

class ResultHolder {
	public String retValue;
	public ResultHolder(){
		retValue = "";
	};
}
