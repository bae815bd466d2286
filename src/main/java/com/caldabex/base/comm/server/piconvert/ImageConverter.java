/*
 * Common converter contract; its arguments are untyped, so each converter casts the positions it
 * needs.
 */
package com.caldabex.base.comm.server.piconvert;

interface ImageConverter {
	void convert(Object... params);
}
