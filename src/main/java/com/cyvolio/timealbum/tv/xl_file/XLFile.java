/*
 * Attribute bit flags, cache image-size codes and combined masks for files on the device. Each
 * flag is its own power of two, so FA_HELPER builds its masks by OR-ing them together.
 */
package com.cyvolio.timealbum.tv.xl_file;

public interface XLFile {
	
	/*文档对象定义*/
    interface FA_HELPER {

		/**
		 * The backup attribute bit is OR-ed in alongside the type and visibility bits.
		 */
		long NON_BACKUP_FILES = FA_IMAGE | FA_OPEN | FA_HIDE | FA_SHARED
				| FA_OWN | OTHER_ATTR_NON_BACKUP;

		long PRIVATE_IMAGE = FA_IMAGE | FA_OPEN | FA_HIDE
				| FA_OWN;

		long PRIVATE_VIDEO = FA_INDUSTRYVIDEO | FA_SELFTIMERVIDEO | FA_OTHERVIDEO
				| FA_OPEN | FA_HIDE | FA_OWN;

		/**
		 * IMAGE_ALL also takes the time-lapse video bit: 1|4|16|32|256|512 = 821.
		 */
		long IMAGE_ALL = FA_IMAGE | FA_SELFTIMERVIDEO | FA_OPEN | FA_HIDE | FA_SHARED | FA_OWN;

		long VIDEO_ALL = FA_INDUSTRYVIDEO | FA_SELFTIMERVIDEO | FA_OTHERVIDEO | FA_OPEN | FA_HIDE | FA_SHARED | FA_OWN;
    }

    long FA_IMAGE = 1;				//图片
    long FA_INDUSTRYVIDEO = 2;		//工业监控视频
    long FA_SELFTIMERVIDEO = 4;		//延时摄像
    long FA_OTHERVIDEO = 8;			//其他视频
    long FA_OPEN = 16;
    long FA_HIDE = 32;				//隐藏文件
    long FA_SHARED = 256;			//共享文件
    long FA_OWN = 512;				//私有文件
    
    long OTHER_ATTR_MOBILE_BACKUP = 4096;	//手机备份文件
    long OTHER_ATTR_SD_BACKUP = 8192;		//SD卡备份
    long OTHER_ATTR_NON_BACKUP = 16384;		//非备份
    
    int IMGTYPE_ORIGINAL = 0;		//原始照片
    int IMGTYPE_LARGE = 1;			//大缩略图
    int IMGTYPE_THUMBNAIL = 2;		//小缩略图

}
