/*
 * Holds one directory listing (a path, a return code and the child entries in insertion order)
 * together with the comparators that sort such entries. DirTreeNode implements
 * Utils.ComparableFile, so the first two comparators can rank entries by kind first: folder,
 * image, video, other known type, unknown type. They then fall back to FileTypeUtil's suffix and
 * name comparisons. Nodes decode their URL-encoded names lazily and cache the decoded name and the
 * image and video checks. They pass between components as Parcelables that carry only name,
 * attribute, size and path.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;

//按列表顺序排列每个元素的位置
public class XLDirChildren {

    /**
     * Children stay in the order addChild received them; nothing in this class sorts them, so
     * callers needing display order sort the list with one of the Utils comparators.
     */
    private ArrayList<DirTreeNode> mChildren = new ArrayList<DirTreeNode>();

    public int getRtn() {
        return rtn;
    }

    public void setRtn(int rtn) {
        this.rtn = rtn;
    }

    /**
     * Stored and returned exactly as given; no code here interprets its value.
     */
    private int rtn;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the live list rather than a copy, so sorting or editing it changes this listing.
     */
    public ArrayList<DirTreeNode> getChildrenList() {
        return mChildren;
    }

    public void addChild(DirTreeNode node) {
        this.mChildren.add(node);
    }

    /**
     * Takes the text after the last "/" and caches it: "/media/photos" gives "photos". A path with
     * no "/" leaves the name null. A trailing "/" yields "", and because empty counts as unset,
     * the name is derived again on each call.
     */
    public String getFileName() {
        if (mFileName == null || mFileName.isEmpty()) {
            String path = getPath();
            if (path != null) {
                int index = path.lastIndexOf("/");
                if (index != -1) {
                    mFileName = path.substring(index + 1);
                }
            }
        }
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    private String mFileName;

    /**
     * Values stored in DirTreeNode.attribute; isDir compares against DIR, so any other value
     * counts as a file.
     */
    public interface FILE_ATTR {
        /** 文件夹 */
        public static final int DIR = 1;

        /** 文件 */
        public static final int FILE = 2;
    }

    public static class Utils {

        public static interface ComparableFile {
            /** 文件名或文件夹名，编码为UTF-8。 */
            public String getUTF8Name();

            /** 是否是文件夹 */
            public boolean isDir();

            public boolean isImage();

            public boolean isVideo();
        }

        /**
         * Sorts by kind weight first and never by size or path; entries of equal weight are then
         * compared by suffix and name as below.
         */
        public final static Comparator<ComparableFile> TREE_NODE_COMPARATOR = new Comparator<ComparableFile>() {

            @Override
            public int compare(ComparableFile lhs, ComparableFile rhs) {
                String name1 = lhs.getUTF8Name();
                String name2 = rhs.getUTF8Name();
                int result = 0;
                try {
                    int power1 = getPowerByAttrAndType(lhs);
                    int power2 = getPowerByAttrAndType(rhs);
                    if (power1 != power2) {
                        // Weights run from 1 to 5, so the difference stays between -4 and 4 and
                        // cannot overflow. For a folder against an image, 1 - 2 = -1, which puts
                        // the folder first.
                        result = power1 - power2;
                    } else if (!(lhs.isDir() || lhs.isImage() || lhs.isVideo())) {
                        // 不同后缀名排列在同一目录时正确的显示顺序。
                        result = FileTypeUtil.compareSuffix(name1, name2);
                        // Reaching this branch means both sides weigh 4 or 5. Suffix order
                        // therefore groups such files by extension, and the name only breaks a tie
                        // within one extension.
                        if (result != 0) {
                            return result;
                        }
                        result = FileTypeUtil.compareName(name1, name2);
                    } else {
                        // Folders, images and videos are ordered by name alone, without grouping
                        // by suffix.
                        result = FileTypeUtil.compareName(name1, name2);
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException, for example from a null name reaching FileTypeUtil,
                    // is printed, and result stays 0, so the pair compares as equal.
                    e.printStackTrace();
                }

                return result;
            }
        };
        /**
         * Same scheme for download items, except that APK and music files also skip the suffix
         * step and sort by name alone. Their weight still comes from getPowerByAttrAndType's
         * 4-or-5 rule, because the item is handled there as a ComparableFile.
         */
        public static final Comparator<DownloadFileItem> DOWNLOADFILE_COMPARATOR = new Comparator<DownloadFileItem>() {

            @Override
            public int compare(DownloadFileItem lhs, DownloadFileItem rhs) {
                String name1 = lhs.name;
                String name2 = rhs.name;
                int result = 0;
                try {
                    int power1 = getPowerByAttrAndType(lhs);
                    int power2 = getPowerByAttrAndType(rhs);
                    if (power1 != power2) {
                        result = power1 - power2;
                    } else if (!(lhs.isDir() || lhs.isImage() || lhs.isVideo() || lhs.isAPK() || lhs.isMusic())) {// 不同后缀名排列在同一目录时正确的显示顺序。
                        result = FileTypeUtil.compareSuffix(name1, name2);
                        if (result != 0) {
                            return result;
                        }
                        result = FileTypeUtil.compareName(name1, name2);
                    } else {
                        result = FileTypeUtil.compareName(name1, name2);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return result;
            }
        };

        /**
         * Ignores kind entirely: suffix decides first, then name. Folders and files mix according
         * to their names.
         */
        public final static Comparator<DirTreeNode> TREE_NODE_COMPARATOR_FOR_OTHER = new Comparator<DirTreeNode>() {

            @Override
            public int compare(DirTreeNode lhs, DirTreeNode rhs) {

                String name1 = lhs.getUTF8Name();
                String name2 = rhs.getUTF8Name();
                int result = 0;
                try {
                    // 不同后缀名排列在同一目录时正确的显示顺序。
                    result = FileTypeUtil.compareSuffix(name1, name2);
                    if (result == 0) {
                        result = FileTypeUtil.compareName(name1, name2);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return result;
            }
        };


        /**
         * Orders by name only, with no kind or suffix step.
         */
        public final static Comparator<DirTreeNode> TREE_NODE_COMPARATOR_FOR_DIR_VIDEO_IAMGE = new Comparator<DirTreeNode>() {

            @Override
            public int compare(DirTreeNode lhs, DirTreeNode rhs) {

                String name1 = lhs.getUTF8Name();
                String name2 = rhs.getUTF8Name();
                int result = 0;
                try {
                    result = FileTypeUtil.compareName(name1, name2);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return result;
            }
        };



        /**
         * 排序权重：1=文件夹，2=图片，3=视频，4=其他已知类型，5=未知类型；数值越小越靠前
         */
        private static int getPowerByAttrAndType(ComparableFile file) {
            if (file.getUTF8Name().endsWith(".zip")) {
                XLLog.e("test", "test");
            }
            // The first matching test wins, so a folder named "x.jpg" still gets 1. A non-folder,
            // non-image, non-video entry gets 5 or 4 depending on whether FileTypeUtil knows its
            // type.
            return file.isDir() ? 1 : file.isImage() ? 2 : file.isVideo() ? 3
                    : FileTypeUtil.isUnknownType(file.getUTF8Name()) ? 5 : 4;
        }
    }

    /**
     * Subclasses decide per node whether it is hidden. Being Serializable lets a filter go
     * wherever Serializable values are accepted, such as Bundle extras, provided the subclass's
     * own fields are serializable too.
     */
    public static abstract class DirTreeNodeFilter implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 是否过滤掉这个节点（true:过滤掉; false:没被过滤掉） */
        public abstract boolean isFilterOut(DirTreeNode node);
    }

    /**
     * One entry of a listing. name holds the raw, possibly URL-encoded text; getUTF8Name gives the
     * decoded form, which is what the comparators and the type checks use.
     */
    public final static class DirTreeNode implements Parcelable, Utils.ComparableFile {
        private String name;
        private int attribute;
        private long size;
        /**
         * Starts as "" rather than null for nodes built with the public constructor.
         */
        private String mPath = "";
        /**
         * Boxed so that null means "not computed yet"; each flag is filled on the first isVideo or
         * isImage call and is not recalculated afterwards.
         */
        private Boolean mIsVideo;
        private Boolean mIsImage;
        private String mUtf8Name;

        /**
         * Reads the fields in the same order writeToParcel writes them. The cached flags and
         * decoded name are not parcelled and are rebuilt on demand.
         */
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

        public String getName() {
            return name;
        }

        /** 是否是文件夹 */
        @Override
        public boolean isDir() {
            return attribute == XLDirChildren.FILE_ATTR.DIR;
        }

        @Override
        public boolean isVideo() {
            if (mIsVideo == null) {
                // FileTypeUtil type code 2 counts as video; the check runs on the decoded name.
                mIsVideo = new Boolean(
                        FileTypeUtil.getFileType(getUTF8Name()) == 2);
            }
            return mIsVideo;
        }

        @Override
        public boolean isImage() {
            if (mIsImage == null) {
                // FileTypeUtil type code 5 counts as image, checked on the decoded name and cached
                // like the video flag.
                mIsImage = new Boolean(
                        FileTypeUtil.getFileType(getUTF8Name()) == 5);
            }
            return mIsImage;
        }

        /** 文件名或文件夹名，编码为UTF-8。 */
        @Override
        public String getUTF8Name() {
            // Decodes once and caches the result: "my%20photo.jpg" becomes "my photo.jpg", and "+"
            // turns into a space. A malformed escape makes URLDecoder throw, which the generic
            // catch logs before keeping the raw name. A null name returns null without caching, so
            // later calls try again.
            String ret = null;
            if (mUtf8Name != null) {
                ret = mUtf8Name;
            } else {
                if (name == null) {
                    ret = null;
                } else {
                    try {
                        mUtf8Name = URLDecoder.decode(name, "utf-8");
                    } catch (UnsupportedEncodingException ex) {
                        XLLog.e("Dir", "getUTF8Name() :" + ex.getMessage());
                        mUtf8Name = name;
                    } catch (Exception ex) {
                        XLLog.e("Dir", "getUTF8Name() :" + ex.getMessage());
                        mUtf8Name = name;
                    }
                    ret = mUtf8Name;
                }
            }

            return ret;
        }

        /**
         * Does not clear mUtf8Name, mIsVideo or mIsImage, so a node whose name was already read
         * keeps its old decoded name and type flags.
         */
        public void setName(String name) {
            this.name = name;
        }

        /** 1=文件夹，2=文件 */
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
            return this.mPath;
        }

        public void setPath(String path) {
            this.mPath = path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (name, attribute, size, path) must match the read order in the
            // Parcel constructor, or fields shift on unparcelling.
            dest.writeString(name);
            dest.writeInt(attribute);
            dest.writeLong(size);
            dest.writeString(mPath);
        }

        /**
         * Both createFromParcel variants build the node the same way; the ClassLoader goes unused
         * because only strings and primitives are read.
         */
        public static final Parcelable.Creator<DirTreeNode> CREATOR = new Parcelable.ClassLoaderCreator<DirTreeNode>() {

            @Override
            public DirTreeNode createFromParcel(Parcel source) {
                return new DirTreeNode(source);
            }

            @Override
            public DirTreeNode[] newArray(int size) {
                return new DirTreeNode[size];
            }

            @Override
            public DirTreeNode createFromParcel(Parcel in, ClassLoader loader) {
                return new DirTreeNode(in);
            }

        };

    }

}
