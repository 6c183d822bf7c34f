/*
 * Derives on-device paths for cached thumbnails; the large and min entry points differ only in the
 * suffix chosen by getImageDiskPath.
 */
package com.cyvolio.timealbum.tv.xl_file.new_impl;

public class MinFullPathUtil {
	public static String calculateLargeImagePath(String inStrDirectory, long lSize)
	{
		return getImageDiskPath(false, inStrDirectory, lSize);	
	}
	
	public static String calculateMinImagePath(String inStrDirectory, long lSize)
	{
		return getImageDiskPath(true, inStrDirectory, lSize);	
	}
	
	/**
	 * Inserts .Thumbs after the third path segment (after the second for a file directly in it:
	 * /a/b/e.jpg gives /a/b/.Thumbs/e.jpg_min_1024.jpg) and appends name_min_SIZE.jpg or
	 * name_full_SIZE.jpg; e.g. /a/b/c/d/e.jpg with size 1024 gives
	 * /a/b/c/.Thumbs/d/e.jpg_min_1024.jpg.
	 */
	public static String getImageDiskPath(boolean bMiniThumbnail, String inStrPath, long lSize)
	{
		String strDiskPath = "";
		String[] strDiskArray = inStrPath.split("/");
		// Splitting "/a/b" gives "", "a", "b", length 3, so paths this short get an empty string.
		if(strDiskArray.length <= 3)
		{
			return strDiskPath;//不是根目录，不作处理
		}
		
		String[] strArray = new String[strDiskArray.length];
		strArray[0] = strDiskArray[0];
		strArray[1] = strDiskArray[1];
		strArray[2] = strDiskArray[2];
		strArray[3] = strDiskArray[3];
		// With four parts (/a/b/e.jpg), index 3 is overwritten by .Thumbs, dropping the file name
		// slot; otherwise .Thumbs lands at index 4 after the copied segments.
		int thumbs = Math.min(4, strDiskArray.length - 1);
		strArray[thumbs] = ".Thumbs";
		// Shifts the remaining directories right by one; the file name never lands in strArray and
		// is appended below with its suffix.
		for(int i=5;i<strArray.length;++i)
		{
			strArray[i] = strDiskArray[i-1];
		}

		StringBuilder strSb = new StringBuilder();
		// Each part gets a trailing slash, so the leading empty part of an absolute path yields
		// the first slash.
		for(int j=0;j<strArray.length;++j)
		{
			strSb.append(strArray[j]);
			strSb.append("/");
		}
		
		String str = "";
		if(bMiniThumbnail)
		{
			str = String.format("%s_min_%d.jpg", strDiskArray[strDiskArray.length - 1],lSize);
		}
		else
		{
			str = String.format("%s_full_%d.jpg", strDiskArray[strDiskArray.length - 1],lSize);	
		}
		strSb.append(str);

		strDiskPath = strSb.toString();
		
		return strDiskPath;

}
}
