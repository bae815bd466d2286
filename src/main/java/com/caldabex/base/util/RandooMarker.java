/*
 * Collects named values in a map and passes them, with a configuration name and output file, to
 * the inherited Marker processing.
 */
package com.caldabex.base.util;

import abu.configlib.ConfigLib;
import abu.marker.Marker;

import java.util.HashMap;

public class RandooMarker extends Marker {
	public RandooMarker() {
		// The default root is read once, at class load, from the BASE / MARKER_CFG_ROOT config
		// item.
		this(markerCfgRoot);
	}
	
	public RandooMarker(String cfgRootPath) {
		super(cfgRootPath);
	}
	
	public void putMarker(String name, Object value) {
		markers.put(name, value);
	}
	
	public void process(String cfgName, String outFileName) throws Exception {
		process(cfgName, markers, outFileName); 
	}

	public static void main(String[] args) throws Exception {
	}
	
	protected HashMap<String, Object> markers = new HashMap<String, Object>();
	private static String markerCfgRoot = ConfigLib.getInstance().getSystemItemValue("BASE", "MARKER_CFG_ROOT");
}
