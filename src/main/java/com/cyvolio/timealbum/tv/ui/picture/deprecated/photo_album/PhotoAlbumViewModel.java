/*
 * Turns a successful folder-listing response from the device into display data: the folder path
 * and one File per entry, with paths and names URL-decoded as UTF-8. Each File serves as a grid
 * item. It gives its name, a folder flag, a full device path built from its parent path and name,
 * a cached size text, and thumbnail loading into an ImageView. As an IFileOnDev it also supplies
 * the path that FileTypeUtil checks to pick out images.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.net.Uri;
import android.widget.ImageView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.net.response.DevGetPhotoAlbumResponse;
import com.cyvolio.timealbum.tv.utils.ConvertUtil;
import com.cyvolio.timealbum.tv.utils.FileUtil;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumViewModel {
    private static final String TAG = PhotoAlbumViewModel.class.getSimpleName();
    public final List<File> filelist = new ArrayList<File>();
    public final String path;
    /**
     * Only responses with rtn 0 are accepted, so callers check rtn before building one.
     */
    public PhotoAlbumViewModel(DevGetPhotoAlbumResponse response){
        if(response.rtn != 0){
            throw new IllegalArgumentException("response is not success one");
        }
        try {
            // URLDecoder also turns '+' into a space, so a literal '+' in the path does not
            // survive decoding.
            this.path = URLDecoder.decode(response.path,"utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("protocol err, path is not utf-8 encoded:"+response.path);
        }
        // Entries keep the device's order, which the grid and the image wrapper rely on for
        // position mapping.
        for(DevGetPhotoAlbumResponse.File file : response.filelist){
            filelist.add(new File(file));
        }
    }

    /**
     * 获取目录名
     * @return
     */
    public String getDirName(){
        return FileUtil.extractFileNameFromPath(path);
    }

    public static PhotoAlbumViewModel newInstance(DevGetPhotoAlbumResponse response){
        return new PhotoAlbumViewModel(response);
    }
    /**
     * Inner class, so each File keeps a reference to the PhotoAlbumViewModel that made it.
     */
    public class File implements IFileOnDev {
        private final String name;
        private final String path;
        private String attribute;
        boolean mIsDir;
        private long size;
        private ConvertUtil.FileSize mFileSize; //缓存值

        public File(DevGetPhotoAlbumResponse.File file){
            try {
                this.path = URLDecoder.decode(file.path,"utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("protocol err, file.path is not utf-8 encoded:"+file.path);
            }
            try {
                this.name = URLDecoder.decode(file.name,"utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("protocol err, file.name is not utf-8 encoded:"+file.name);
            }
            // Any '1' in the attribute string marks a folder; for example, both "1" and "01"
            // count.
            this.mIsDir = file.attribute.contains("1");
            this.size = file.size;
        }
        /**
         * 是不是文件夹。
         * @return
         */
        public boolean isDir(){
            return mIsDir;
        }

        public String getName() {
            return name;
        }

        /**
         * 设备返回的父级路径。
         * @return
         */
        public String getParentPath() {
            return path;
        }

        /**
         * 获取自己在设备上的完整路径。
         * @return
         */
        public String getSelfPath(){
            // Example: parent path /sda1/photos and name a.jpg give /sda1/photos/a.jpg. A folder
            // tap sends this value to the next page's listing request.
            String s = path+"/"+name;
            XLLog.d("uri encoder:"+ Uri.encode(s));
            return s;
        }


        /**
         * 获得展示用大小
         * @return
         */
        public String getSizeDesc() {
            // Computed once and cached. A later setSize clears the cached text.
            if(mFileSize == null){
                mFileSize = ConvertUtil.convertFileSizeComp(size,1);
            }
            return mFileSize.getDescString();
        }

        public void setSize(long size) {
            this.size = size;
            mFileSize = null;
        }

        /**
         * 显示缩略图
         * @param thumb
         */
        public void loadThumb(String ip,ImageView thumb) {
            // Folders get a fixed icon and no request. Files get the placeholder set first, then
            // the thumbnail at the built URL is requested into the same view.
            if(isDir()){
                thumb.setImageResource(R.drawable.query_dir_folder);
            }else{
                thumb.setImageResource(R.drawable.query_dir_pic_default);
                String url = MediaFileWrapper.toolsGetMinPath(ip, this);
                XLLog.d(TAG,"image url is :"+url);
                ImageLoadManager.getInstance().showImageWithUrl(url,thumb);
            }
        }

        /**
         * 文件在设备上的路径，完整路径。
         *
         * @return
         */
        @Override
        public String getPathOnDev() {
            // Returns the full path, the same as getSelfPath. FileTypeUtil checks this value to
            // pick out images.
            return getSelfPath();
        }

        @Override
        public long getFileSize() {
            return size;
        }

        /**
         * file 还是目录？
         *
         * @return
         */
        @Override
        public long getFileType() {
            return 0;
        }
    }
}
