/*
 * A file entry on the device: its path plus size, directory flag and type.
 */
package com.cyvolio.timealbum.tv.xl_file.new_impl;

public interface IFileOnDev extends IPathable{
	long getFileSize();
	boolean isDir();
	long getFileType();
}
