/*
 * Opens media and files from a paired device: videos go to a system viewer, the bundled player, or
 * a named player component, and other files open from a local cache or are handed to a download
 * screen. openOrDownloadFile decides between the cached copy and a download.
 * openDownloadFileWithDefault then opens the local file with the app remembered for its MIME type,
 * or asks the user to pick one. The remembered choices are kept in AppSettings through
 * saveDefaultOpenApp and getDefaultOpenApp.
 */
package com.cyvolio.timealbum.tv.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvolio.library.vod.VodUtil;
import com.cyvolio.timealbum.tv.ui.OpenAndDownloadFileActivity;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OperateResourceUtil {
    private static String TAG = OperateResourceUtil.class.getSimpleName();

    public static boolean playVideoWithAction(Context activity,String videoUrl){
        boolean flag=true;
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setDataAndType(Uri.parse(videoUrl), "video/*");
            activity.startActivity(it);

        }catch (Exception e){
            flag=false;
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Hands the URL unchanged to the bundled VodUtil player, which is also the path the
     * package-name overload takes for the built-in package.
     */
    public static void openVideoFileWithDefault(Context context, String videoFileUri) {
        VodUtil.getInstance().startVodPlayFromNetwork(context,videoFileUri);
    }

    public static void openVideoFileWithDefault(Context context,String videoFileUri,String packgename,String activityname) {
        // The package "com.cyvolio.library" means the built-in player, so activityname is ignored
        // then. Otherwise the named component is started directly, and unlike playVideoWithAction
        // a failed start is not caught here.
        if (TextUtils.equals(packgename,"com.cyvolio.library")){
            openVideoFileWithDefault(context,videoFileUri);
            return;
        }

        Intent vodPlay = new Intent();
        vodPlay.setComponent(new ComponentName(packgename,activityname ));
        vodPlay.setData(Uri.parse(videoFileUri));
        vodPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(vodPlay);
    }

    public static void openVideoFileWithDefault(Context context, ArrayList<String> videoUrls) {
        ArrayList<String> videoUrlList = new ArrayList<String>();
        for (String videoUrl : videoUrls) {
            videoUrlList.add(UrlUitl.generateVideoPlayUrlWithFilePath(Uri.encode(videoUrl, "/")));
        }
        VodUtil.getInstance().startVodPlayFromNetwork(context,videoUrlList);
    }

    public static void openOrDownloadFile(Activity context, String fileUri,String fileName) {
        // A size of 0 still takes part in the cache key, so this overload and a call with a real
        // size map the same URI to different cached files.
        openOrDownloadFile(context,fileUri,fileName,0);
    }

    public static void openOrDownloadFile(Activity context, String fileUri,String fileName,long filesize) {
        StringBuffer sbFileName= new StringBuffer();
        sbFileName.append(fileUri);
        sbFileName.append(filesize);

        // The cache name is the MD5 of the URI followed by the size, then "_" and the display
        // name. For example "/doc/a.pdf" with size 1024 hashes "/doc/a.pdf1024", so the same URI
        // with a new size is downloaded again instead of reusing the old copy.
        String filePath = FileUtil.getTmpFileCacheDir() + File.separator + StringUtil.md5(sbFileName.toString()) + "_" + fileName;
        File downloadFile = new File(filePath);
        if (downloadFile.exists()) {
            openDownloadFileWithDefault(context, filePath);
        } else {
            PackageManager packageManager = context.getPackageManager();
            // Runs before any download, against the target path, so nothing is fetched for a file
            // type no installed app can open.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(FileTypeUtil.getOpenFileIntent(downloadFile), 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                OpenAndDownloadFileActivity.startFrom(context,fileUri,fileName,filesize);

            } else {
                DialogUtil.showOneButtonDlg(context, "请选择打开方式", "手机中未找到可以打开该文件的工具，请安装后再试！", "我知道了", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        }
    }

    /**
     * The value is stored under the MIME type as given; openDownloadFileWithDefault reads it back
     * expecting "package|activity".
     */
    public static void saveDefaultOpenApp(String mime,String packageName){
        AppSettings.setString(mime, packageName);
    }

    public static String getDefaultOpenApp(String mime){
        // Returns "" when nothing has been saved, and callers treat "" as no choice.
        return AppSettings.getString(mime,"");

    }

    public static void openDownloadFileWithDefault(final Activity context, final String filePath) {
        final File downloadFile = new File(filePath);
        PackageManager packageManager = context.getPackageManager();
        // If no app handles this file type, the user gets the one-button notice instead of the
        // chooser.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(FileTypeUtil.getOpenFileIntent(downloadFile), 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            String defaultApp = getDefaultOpenApp(FileTypeUtil.getMIMEType(filePath));
            if (!defaultApp.equals("")) {
                // The saved value is split on a literal "|" because split takes a regex, giving
                // the package in [0] and the activity in [1].
                String[] appParts = defaultApp.split("\\|");
                Intent intent = FileTypeUtil.getOpenFileIntent(new File(filePath));
                // The component is pinned so the saved app opens the file without a system
                // chooser.
                intent.setComponent(new ComponentName(appParts[0], appParts[1]));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The saved app is no longer available, so the user picks another one.
                    ChooseOpenFileDialog dialog = new ChooseOpenFileDialog(context, filePath);
                    dialog.show();
                }
            }else{
                ChooseOpenFileDialog  dialog = new ChooseOpenFileDialog(context, filePath);
                dialog.show();
            }
        } else {
            DialogUtil.showOneButtonDlg(context, "请选择打开方式", "手机中未找到可以打开该文件的工具，请安装后再试！", "我知道了", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }
}
