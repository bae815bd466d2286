/*
 * Common entry point each file-type handler implements for ConvertToPic.
 */
package com.caldabex.base.commnew.server.piconvert;

interface Converter {
	void convert(Object... parm);
}
