/*
 * Models a directory listing. DirNode holds a path, a file name derived from it on demand, a
 * cursor made of an index plus an offset, and a live list of DirTreeNode children. DirTreeNode is
 * a parcelable entry whose URL-encoded name is decoded and cached the first time it is asked for.
 * Utils.TREE_NODE_COMPARATOR orders such entries by a type weight first, then by name or by
 * suffix.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;

public class DirNode {

    private String path;

    private String mFileName;

    /**
     * getChildrenList returns this same list, so a caller that changes it changes this node's
     * children. addChild appends without checking for duplicates.
     */
    private ArrayList<DirTreeNode> mChildren = new ArrayList<DirTreeNode>();

    private int rtn;

    // 当前定位的文件的索引，以及当前文件定位的偏移
    private int curIndex, curPos;

    public int getRtn() {
        return rtn;
    }

    public void setRtn(int rtn) {
        this.rtn = rtn;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<DirTreeNode> getChildrenList() {
        return mChildren;
    }

    public void addChild(DirTreeNode child) {
        mChildren.add(child);
    }

    public int getCurPos() {
        return curPos;
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * The cursor index and offset are set only together, here. getCurIndex and getCurPos read them
     * back.
     */
    public void setCurPos(int index, int curPos) {
        this.curIndex = index;
        this.curPos = curPos;
    }

    /**
     * Takes the text after the last '/' of the path and caches it, e.g. "/a/b/c.jpg" gives
     * "c.jpg". A null path, or one with no '/', leaves the stored value (possibly null) unchanged.
     * Once a name is cached, a later setPath does not refresh it, while setFileName with null or
     * "" makes it derive again.
     */
    public String getFileName() {
        if (mFileName == null || mFileName.isEmpty()) {
            String absPath = getPath();
            if (absPath != null) {
                int index = absPath.lastIndexOf("/");
                if (index != -1) {
                    mFileName = absPath.substring(index + 1);
                }
            }
        }
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public static class Utils {

        /**
         * Compares the getPowerByAttrAndType weights first, so folders sort before images, images
         * before videos, and so on. On equal weights, a folder, image or video on the left
         * compares by name. Other files compare by suffix and fall back to name when the suffixes
         * tie. A NullPointerException leaves result at 0, so that pair counts as equal.
         */
        public static final Comparator<DirTreeNode> TREE_NODE_COMPARATOR = new Comparator<DirTreeNode>() {

            @Override
            public int compare(DirTreeNode lhs, DirTreeNode rhs) {
                String name1 = lhs.getUTF8Name();
                String name2 = rhs.getUTF8Name();
                int result = 0;
                try {
                    int power1 = getPowerByAttrAndType(lhs);
                    int power2 = getPowerByAttrAndType(rhs);
                    if (power1 != power2) {
                        result = power1 - power2;
                    } else if (lhs.getAttribute() == FILE_ATTR.DIR // 文件夹按名字
                            || lhs.isImage() || lhs.isVideo()) // 图片和视频按名字
                    {
                        result = FileTypeUtil.compareName(name1, name2);
                    } else {
                        result = FileTypeUtil.compareSuffix(name1, name2);
                        if (result == 0) {
                            result = FileTypeUtil.compareName(name1, name2);
                        }
                    }
                } catch (NullPointerException e) {
                    // TOOD 这里 name1 和name2 存在为null的可能啊，导致下面任意调用造成 NPE
                    e.printStackTrace();
                }
                return result;
            }

        };

        // 排序权重：文件夹 < 图片 < 视频 < 其它已知类型 < 未知类型
        private static int getPowerByAttrAndType(DirTreeNode file) {
            if (file.getName().endsWith(".zip")) {
                XLLog.e("test", "test");
            }
            // Gives a folder weight 1. Otherwise it looks up the raw, undecoded name: FileTypeUtil
            // type 5 gives 2, type 2 gives 3, a name that FileTypeUtil reports as unknown gives 5,
            // and anything else gives 4.
            return (file.getAttribute() == FILE_ATTR.DIR) ? 1
                    : (FileTypeUtil.getFileType(file.getName()) == 5 ? 2
                            : (FileTypeUtil.getFileType(file.getName()) == 2 ? 3
                                    : (FileTypeUtil.isUnknownType(file
                                            .getName()) ? 5 : 4)));
        }

    }

    public interface FILE_ATTR {
        int DIR = 1;

        int FILE = 2;
    }

    /**
     * The Parcel form carries name, attribute, size and path in that order, so the Parcel
     * constructor and writeToParcel must change together. The decoded-name and type caches are not
     * parcelled and are rebuilt when needed.
     */
    public final static class DirTreeNode implements Parcelable {

        private Boolean mIsVideo, mIsImage;
        private String mUtf8Name;
        private String mPath = "";

        private DirTreeNode(Parcel in) {
            name = in.readString();
            attribute = in.readInt();
            size = in.readLong();
            mPath = in.readString();
        }

        public DirTreeNode(String name, int attribute, long size) {
            this.name = name;
            this.attribute = attribute;
            this.size = size;
        }

        /**
         * Cached after the first call and computed from the decoded name, so a later setName does
         * not change the answer. isImage works the same way.
         */
        private boolean isVideo() {
            if (mIsVideo == null) {
                mIsVideo = new Boolean(FileTypeUtil.getFileType(getUTF8Name()) == 2);
            }
            return mIsVideo;
        }

        private boolean isImage() {
            if (mIsImage == null) {
                mIsImage = new Boolean(FileTypeUtil.getFileType(getUTF8Name()) == 5);
            }
            return mIsImage;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the cached decoded name if there is one. A null name returns null and caches
         * nothing. URLDecoder turns "%20" and "+" into spaces, so "my%20photo.jpg" becomes "my
         * photo.jpg". If decoding throws, for example on a malformed "%" sequence, the raw name is
         * cached instead. setName does not clear this cache.
         */
        public String getUTF8Name() {
            if (this.mUtf8Name != null) {
                return this.mUtf8Name;
            }

            if (name == null) {
                return null;
            }

            try {
                // 名字为URL编码，解码后缓存
                mUtf8Name = URLDecoder.decode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                XLLog.e("Dir", "getUTF8Name() :" + e.getMessage());
                mUtf8Name = name;
            } catch (Exception e) {
                XLLog.e("Dir", "getUTF8Name() :" + e.getMessage());
                mUtf8Name = name;
            }
            return mUtf8Name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAttribute() {
            return attribute;
        }

        public void setAttribute(int attribute) {
            this.attribute = attribute;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            this.mPath = path;
        }

        private int attribute;
        private long size;
        private String name;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(attribute);
            dest.writeLong(size);
            dest.writeString(mPath);
        }

        public static final Parcelable.Creator<DirTreeNode> CREATOR = new ClassLoaderCreator<DirTreeNode>() {

            @Override
            public DirTreeNode createFromParcel(Parcel source) {
                return null;
            }

            @Override
            public DirTreeNode[] newArray(int size) {
                return new DirTreeNode[size];
            }

            // Builds the node through the private Parcel constructor, which reads the fields in
            // writeToParcel's order.
            @Override
            public DirTreeNode createFromParcel(Parcel source,
                    ClassLoader loader) {
                return new DirTreeNode(source);
            }
        };
    }
}
