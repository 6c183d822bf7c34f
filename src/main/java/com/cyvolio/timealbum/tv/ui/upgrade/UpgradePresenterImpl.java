/*
 * Drives the app's self-update flow for an UpgradeView. checkUpgrade queries the update service
 * off the main thread. If an update exists, it keeps the response and tells the view whether the
 * update is forced; if not, it deletes any leftover package. gotoUpgrade reuses a cached package
 * whose MD5 matches the response's ETag, or else opens a download dialog that installs the file
 * once it is downloaded. Installation makes the APK world-readable with chmod and hands it to the
 * system installer through an ACTION_VIEW intent. mResponse and mApkLocalUri carry state between
 * steps: checkUpgrade must deliver an update before gotoUpgrade, and gotoUpgrade must run before
 * installApk(Activity).
 */
package com.cyvolio.timealbum.tv.ui.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.net.pub_protocol.QueryUpdateObservable;
import com.cyvolio.timealbum.tv.net.response.QueryUpdateResponse;
import com.cyvolio.timealbum.tv.ui.dialog.DownloadFileDialog;
import com.cyvolio.timealbum.tv.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 升级Presenter
 */
public class UpgradePresenterImpl implements UpgradePresenter {

    private static final String TAG = "UpgradePresenterImpl";

    private UpgradeView mView;

    /**
     * 最新版本信息
     */
    QueryUpdateResponse mResponse;

    /**
     * Set by gotoUpgrade to either the verified cached package or the download target;
     * installApk(Activity) reads it, so it stays null until gotoUpgrade has run.
     */
    private String mApkLocalUri;//安装包本地地址

    private long mDownloadId;

    Timer mTimer = new Timer();

    TimerTask mTimerTask;

    /**
     * Kept so onDestroy can unsubscribe the pending update query and stop its callbacks once the
     * view is gone.
     */
    private Subscription mSubscription;

    public UpgradePresenterImpl(UpgradeView view) {
        this.mView = view;
    }

    @Override
    public void checkUpgrade() {
        // The query runs on the IO scheduler and its result is delivered on the main thread, so
        // the view methods below are called on the UI thread.
        mSubscription = QueryUpdateObservable.getSoftObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryUpdateResponse>() {
                    @Override
                    public void call(QueryUpdateResponse queryUpdateResponse) {
                        XLLog.d(TAG, "onNext:" + queryUpdateResponse);
                        // A null response is handled like "no update"; mResponse is only assigned
                        // on an update, so it keeps any earlier value otherwise.
                        if(queryUpdateResponse != null && queryUpdateResponse.hasUpdate()){
                            mResponse = queryUpdateResponse;
                            //有更新
                            if(queryUpdateResponse.isForce()){
                                //强制更新
                                mView.showHasForceUpgrade();
                            }else{
                                //非强制更新
                                mView.showHasNonForceUpgrade(queryUpdateResponse.getSoftVerCode(), queryUpdateResponse.versionInfo);
                            }
                        }else{
                            //没有更新
                            mView.hasNoUpgrade();
                            //清除更新安装包
                            clearUpdateApkFile();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are only logged; the view gets no callback and stays in whatever
                    // state it had before the check.
                    @Override
                    public void call(Throwable throwable) {
                        XLLog.d(TAG, "throwable" + throwable);
                    }
                });
    }

    /**
     * Deletes the package named after the installed versionCode; for versionCode 25 that is the
     * path ending in xiazaibao_update_25.apk. Any failure, including a missing file, is swallowed.
     */
    private void clearUpdateApkFile(){            //清除更新的安装包
        try {
            PackageInfo pi = TimeAlbumTVApplication.getInstance().getPackageManager().getPackageInfo(TimeAlbumTVApplication.getInstance().getPackageName(), 0);
            FileUtil.deleteFile(getApkLocationPath(TimeAlbumTVApplication.getInstance(), String.valueOf(pi.versionCode)));
        }catch (Exception e){

        }
    }

    /**
     * Requires mResponse from checkUpgrade, or the dereference below throws; the response's ETag
     * serves as the expected MD5 of the cached package.
     */
    @Override
    public void gotoUpgrade( Context context) {
        //检查本地是否有安装包
        String apkFilePath = isApkExist(context, mResponse.ETag);
        if(apkFilePath != null){
            mApkLocalUri = apkFilePath;
            //存在安装包
            if(!mResponse.isForce()){
                mView.dismissUpdateAlertDialog();
            }
            installApk(context, apkFilePath);

        }else{
            mView.dismissUpdateAlertDialog();
            // Uses the same path formula as isApkExist, so a finished download is found and
            // MD5-checked on the next call.
            mApkLocalUri = getApkLocationPath(context, mResponse.softVersion);
            //不存在安装包
            showDownloadApkFileDialog(context, mApkLocalUri);
        }
    }

    /**
     * The dialog downloads mResponse.url to apkFilePath, and its right button installs from that
     * path; for a forced update both the left button and cancelling the dialog exit the app.
     */
    private void showDownloadApkFileDialog(final Context context, final String apkFilePath) {
        DownloadFileDialog dlg = new DownloadFileDialog(context);
        dlg.setDetailInfo("特性说明:", null, mResponse.versionInfo);
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.upgrade_is_upgrading));
        // The spans colour the fixed character ranges 0–8 and 9–13 of the upgrade_is_upgrading
        // string, so that string must be at least 13 characters long or setSpan throws.
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_text_green)), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_text_orange)), 9,13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        dlg.setTitleInfo(sb);
        dlg.setDownloadInfos(mResponse.url, apkFilePath);
        dlg.setLeftBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消下载
                if(mResponse.isForce()){
                    TimeAlbumTVApplication.getInstance().exitApp();
                }
            }
        });
        dlg.setRightBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //安装
                installApk(context, apkFilePath);
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mResponse.isForce()){
                    TimeAlbumTVApplication.getInstance().exitApp();
                }
            }
        });
        dlg.show();
    }

    /**
     * 获取Apk的存放位置
     */
    private String getApkLocationPath(Context context, String version){
        // Picks one of three locations, each ending in xiazaibao_update_<version>.apk: the
        // internal cache when no SD card is mounted or the context has no external cache dir,
        // otherwise an update subfolder of FileUtil's external cache dir. For version "25" with no
        // SD card, the result is <cacheDir>/xiazaibao_update_25.apk.
        if(FileUtil.isSDCardMounted()){
            String path = null;
            if(context.getExternalCacheDir() == null){
                path= String.format("%s/xiazaibao_update_%s.apk", context.getCacheDir().getPath(), version);
            }else{
                path = String.format("%s/update/xiazaibao_update_%s.apk", FileUtil.getExternalCacheDir(), version);
            }
            return path;
        }else {
            return String.format("%s/xiazaibao_update_%s.apk", context.getCacheDir().getPath(), version);
        }
    }



    /**
     * 检查安装包是否存在
     * @param md5 安装包的md5值
     */
    private String isApkExist(Context context, String md5){
        // The path is keyed by softVersion rather than by the md5 argument, so each version has
        // one slot, and a mismatching file there is deleted to make way for a fresh download.
        String apkFilePath = getApkLocationPath(context, mResponse.softVersion);

        if(FileUtil.isFileExist(apkFilePath)){
            if(isMd5Valid(apkFilePath, md5)){
                return apkFilePath;
            }else{//文件存在，但是md5对不上，需要把错误的文件删除
                FileUtil.deleteFile(apkFilePath);//删除文件
            }
        }
        return null;//文件不存在
    }

    /**
     * 校验md5值
     */
    public boolean isMd5Valid(String path, String strMd5) {
        // An empty expected hash counts as a mismatch, so without an ETag a cached package is
        // never reused.
        if (TextUtils.isEmpty(strMd5))
            return false;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        long timeStart = System.currentTimeMillis();
        // Null from getMd5 means hashing failed, which is also treated as a mismatch.
        String computeMd5 = FileUtil.getMd5(file);
        if (computeMd5 == null)
            return false;
        long timeEnd = System.currentTimeMillis();
        XLLog.d(TAG, "文件 md 5 耗时" + (timeEnd - timeStart));
        XLLog.d(TAG, String.format("isMd5FileExist-> input md5: %s, computeMd5: %s ", strMd5.toLowerCase(), computeMd5));
        // Matches when either string contains the other, lowercasing the expected value and, in
        // the second test, the computed one; an expected value with extra characters around the
        // digest, such as surrounding quotes, still matches.
        boolean bEqual = (computeMd5.contains(strMd5.toLowerCase()) || strMd5.toLowerCase().contains(computeMd5.toLowerCase()));
        if (!bEqual) {
            XLLog.d(TAG, "文件md5不匹配，安装文件损坏，准备删除");
            return false;
        }

        return true;
    }

    @Override
    public QueryUpdateResponse getResponse() {
        return mResponse;
    }

    @Override
    public void onDestroy() {
        // Guards against onDestroy being called before checkUpgrade has created a subscription.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void installApk(final Activity context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(mApkLocalUri)),"application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * Runs chmod 644 on the package to grant read access to other users before opening the package
     * installer on it.
     */
    public void installApk(Context context, String apkFilePath) {
        String[] chmodCommand = { "chmod", "644", apkFilePath };
        ProcessBuilder builder = new ProcessBuilder(chmodCommand);
        Process process = null;
        try {
            process = builder.start();
            // Closing stdin and waiting makes chmod finish before the installer intent is sent.
            process.getOutputStream().close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of discarding it; the intent below is still
            // sent.
            Thread.currentThread().interrupt();
        } finally {
            // Closes the remaining pipes and destroys the child process whether or not chmod
            // succeeded.
            if (process != null) {
                try {
                    process.getInputStream().close();
                    process.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(apkFilePath)),"application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
