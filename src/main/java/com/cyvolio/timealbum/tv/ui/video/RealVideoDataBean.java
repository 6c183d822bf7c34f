/*
 * Holds the data for one video tile: its image paths, video name, series name, id and file count,
 * type, file path, size and first letter. It is a plain value holder built on DataBean, filled
 * either through the full constructor or the setters. The series adapter reads the name, file path
 * and size to pick a tile's caption and screenshot. Only setFirstLetter guards against null; the
 * full constructor stores any value it is given, null included.
 */
package com.cyvolio.timealbum.tv.ui.video;

import com.cyvolio.timealbum.tv.ui.DataBean;

public class RealVideoDataBean extends DataBean{
    private String imagePath; // 图片URL
    private String imgPath; // 解析路径
    private String videoName; // 视频名称
    private String serialName; // 系列名称
    private int serialFileCount; // 系列文件数
    private int type; // 类型（文件/文件夹）
    private String filePath; // 文件路径
    private long serialId;//系列id
    /**
     * Byte size of the file; the adapter passes it, with the file path, into the VideoFile used to
     * build the screenshot path.
     */
    private long fileSize;
    private String firstLetter = ""; //视频名第一个首字母
    
    
    /**
     * Leaves every field at its default: null strings, zero numbers, and an empty firstLetter.
     */
    public RealVideoDataBean() {}
    
    /**
     * Copies each argument as given, with no checks, so a null firstLetter stays null here, unlike
     * through setFirstLetter.
     */
    public RealVideoDataBean(String imagePath, String imgPath, String videoName,
    		String serialName, int serialFileCount, int type, String filePath,
    		long serialId, long fileSize, String firstLetter) {
        this.imagePath = imagePath;
        this.imgPath = imgPath;
        this.videoName = videoName;
        this.serialName = serialName;
        this.serialFileCount = serialFileCount;
        this.type = type;
        this.filePath = filePath;
        this.serialId = serialId;
        this.fileSize = fileSize;
        this.firstLetter = firstLetter;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getSerialFileCount() {
        return serialFileCount;
    }

    public void setSerialFileCount(int serialFileCount) {
        this.serialFileCount = serialFileCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
    }
    
    public void setFilePath(String filePath) {
        this.filePath =  filePath;
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    public void setSerialId(long serialId){
        this.serialId =  serialId;
    }
    
    public long getSerialId() {
        return serialId;
    }

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	/**
	 * Stores an empty string in place of null, so later reads after this call never see null.
	 */
	public void setFirstLetter(String letter){
		if(letter == null){
			this.firstLetter = "";
		}else{
			this.firstLetter = letter;
		}
	}
	
	public String getFirstLetter(){
		return this.firstLetter;
	}
}
