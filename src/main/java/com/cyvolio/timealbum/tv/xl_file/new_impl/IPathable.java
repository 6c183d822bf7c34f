/*
 * Anything that can report its own path on the device as a string.
 */
package com.cyvolio.timealbum.tv.xl_file.new_impl;

public interface IPathable {
	String getPathOnDev();
}
