/*
 * Marks a path-bearing object as a directory; it adds nothing to IPathable.
 */
package com.cyvolio.timealbum.tv.xl_file.new_impl;

public interface IDirectory extends IPathable{
	
}
