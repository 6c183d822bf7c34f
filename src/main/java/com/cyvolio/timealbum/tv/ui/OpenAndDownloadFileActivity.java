/*
 * Downloads a file named by the launching intent into a temporary cache path and opens it with the
 * default handler after a successful download. startFrom packs the url, file name and size into
 * extras, and onCreate reads them back, binds the views and starts the download. The canceled flag
 * is shared with the download callback, which polls it through isCanceled; the cancel button and
 * onDestroy set it so the download can stop. Progress callbacks update the bar and a written/total
 * label built by formatByte.
 */
package com.cyvolio.timealbum.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.view.TitleBarView;
import com.cyvolio.timealbum.tv.utils.DownloadInfo;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;
import com.cyvolio.timealbum.tv.utils.FileUtil;
import com.cyvolio.timealbum.tv.utils.HttpUtility;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;
import com.cyvolio.timealbum.tv.utils.StringUtil;

import java.io.File;
import java.text.DecimalFormat;

public class OpenAndDownloadFileActivity extends Activity {
	private static final String URL = "url";
	private static final String FILENAME = "fileName";
	private static final String FILESIZE = "fileSize";
	private TextView mLoadingTv;
	private ProgressBar mProgressBar;
	private Button mCancelBtn;
	private TitleBarView mTitleBar;
	private TextView mProgressTv;
	private ImageView mFileTypeIc;
	/**
	 * Read by the download callback through isCanceled, and reset to false at the start of
	 * onCreate before the download begins.
	 */
	private boolean canceled = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canceled = false;
		setContentView(R.layout.activity_open_and_download_file);
		
		String url = "";
		String fileName = "";
		// These defaults are kept only when there is no intent; getStringExtra still returns null
		// for an extra that was never put.
		long fileSize = 0;
		Intent intent = getIntent();
		if(intent != null){
			url = intent.getStringExtra(URL);
			fileName = intent.getStringExtra(FILENAME);
			fileSize = intent.getLongExtra(FILESIZE, 0);
		}
		
		mTitleBar = (TitleBarView)findViewById(R.id.title_bar);
		mFileTypeIc = (ImageView)findViewById(R.id.file_type_ic);
		mLoadingTv = (TextView)findViewById(R.id.loading_tv);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mProgressTv = (TextView)findViewById(R.id.progress_tv);
		mCancelBtn = (Button)findViewById(R.id.cancel_btn);
		
		mTitleBar.setTitleText(fileName);
		mFileTypeIc.setImageResource(FileTypeUtil.getFileIconResourceId(fileName));
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before finish so the running download sees the cancel on its next isCanceled
				// check.
				canceled = true;
				finish();
			}
		});
		
		downloadBtFile(url, fileName, fileSize);
	} 

private void downloadBtFile(String fileUrl, String fileName, long fileSize) {
    // The cache name is the StringUtil.md5 digest of the url followed by the size, then "_" and
    // the file name, so the same url and size always map to the same path; for url "u" and size 10
    // the digest input is "u10".
    StringBuffer sbFileName = new StringBuffer();
    sbFileName.append(fileUrl);
    sbFileName.append(fileSize);
    final String filePath = FileUtil.getTmpFileCacheDir() + File.separator + StringUtil.md5(sbFileName.toString())
            + "_" + fileName;

    HttpUtility.asynDownloadFile(fileUrl, filePath, new HttpUtility.onAsyncDownloadCallback() {
        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void onProgressChange(DownloadInfo downloadInfo) {
        	// ProgressBar takes int max and progress, so lengths above Integer.MAX_VALUE are
        	// scaled to a percentage; 3,000,000,000 total with 1,500,000,000 written gives max 100
        	// and progress 50. Smaller lengths use the raw byte counts directly.
        	if(downloadInfo.contentLength > Integer.MAX_VALUE){
        		double writtenValue = downloadInfo.totalWritten;
                double lengthValue = downloadInfo.contentLength;
        		mProgressBar.setMax(100);
        		mProgressBar.setProgress((int)((writtenValue/lengthValue)*100));
            }else{
            	mProgressBar.setMax((int)downloadInfo.contentLength);
            	mProgressBar.setProgress((int)downloadInfo.totalWritten);
            }
        	mProgressTv.setText(formatByte(downloadInfo.totalWritten) + "/" + formatByte(downloadInfo.contentLength));
        }

        @Override
        public void onDownloadComplete(boolean bSuccess, String downloadRealPath) {
            // On failure nothing is opened and the screen stays as it is.
            if (bSuccess) {
                OperateResourceUtil.openDownloadFileWithDefault(OpenAndDownloadFileActivity.this,
                		downloadRealPath);
            }
        }
    });
}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets a download still running after the screen goes away see isCanceled return true.
		canceled = true;
	}
	
	DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Sizes under 1024 return as "N B". Otherwise exp is the floor of log base 1024, which picks the
	 * unit letter. For example, 1536 gives exp=1 and "1.5 KB", and 3*1024^3 gives exp=3 and "3.00 GB".
	 * KB and MB use one decimal, GB and above use two. String.format uses the default locale.
	 */
	private String formatByte(long sizeByte){
		 String retSize = "0";
		  long kb = 1024;// 定义KB的计算常量
		     if (sizeByte < kb) {
		    	 return sizeByte + " B";
		      }else{
		    	  int exp = (int) (Math.log(sizeByte) / Math.log(kb));
		    	  // A long stays below 1024^7, so exp is at most 6 and exp-1 always falls inside
		    	  // the six letters.
		    	  String pre = "" + ("KMGTPE").charAt(exp-1);
		    	  if((exp-1) >= 2)
		    		  retSize = String.format("%.2f %sB", sizeByte / Math.pow(kb, exp), pre);
		    	  else
		    		  retSize = String.format("%.1f %sB", sizeByte / Math.pow(kb, exp), pre);
		      }
		     
		     return retSize;
	}
	
	/**
	 * Puts the extras under the same keys that onCreate reads back.
	 */
	public static void startFrom(Activity fromAct, String url, String fileName, long fileSize) {
		Intent intent = new Intent(fromAct, OpenAndDownloadFileActivity.class);
		intent.putExtra(URL, url);
		intent.putExtra(FILENAME, fileName);
		intent.putExtra(FILESIZE, fileSize);
		fromAct.startActivity(intent);
	}
}
