// Stand-in for Capacitor's JSArray; not Capacitor itself.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {}
