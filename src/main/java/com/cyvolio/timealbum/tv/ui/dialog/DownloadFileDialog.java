/*
 * Shows a download progress dialog that starts an asynchronous file download through HttpUtility
 * when the dialog is created, and tracks it in a progress bar and a byte-count label. The title,
 * detail lines, URL and local path are only stored by their setters and are read in onCreate, so
 * they must be set before the dialog is first shown. A status field moves from idle to
 * downloading, then to success or error, and the right button's label and click action follow it.
 * Cancelling is a flag on the callback object, set by the left button and by back.
 */
package com.cyvolio.timealbum.tv.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.library.dialog.BaseDialog;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.DownloadInfo;
import com.cyvolio.timealbum.tv.utils.HttpUtility;

public class DownloadFileDialog extends BaseDialog implements android.view.View.OnClickListener
{
    static String TAG = DownloadFileDialog.class.getSimpleName();

    private TextView mTitleView = null;
    private TextView mDetailView1 = null;
    private TextView mDetailView2 = null;
    private TextView mDetailView3 = null;
    private TextView mProcessView = null;
    private Button mBtnLeft = null;
    private Button mBtnRight = null;
    private ProgressBar mProgressBar = null;
    private Context mContext;

    private String mStrDetail1;
    private String mStrDetail2;
    private String mStrDetail3;
    
    private CharSequence mCSTitle;

    /**
     * Status is IDLE until downloadFile starts a request, then DOWNLOADING, then SUCCESS or ERROR
     * from onDownloadComplete; onClick branches on it for the right button.
     */
    private final static int DOWNLOADSTATUS_IDLE = 0;
    private final static int DOWNLOADSTATUS_DOWNLOADING = 1;
    private final static int DOWNLOADSTATUS_ERROR = 2;
    private final static int DOWNLOADSTATUS_SUCCESS = 3;
    private int nDownloadStatus = DOWNLOADSTATUS_IDLE;
    
    private DialogInterface.OnClickListener mLeftBtnOnClickListener;
    private DialogInterface.OnClickListener mRightBtnOnClickListener;
    
    private String mDownloadUrl;
    private String mDownloadLocalPath;
    
    /**
     * One callback instance serves the first attempt and every retry.
     */
    MyAsyncDownloadCallback mAsyncDownloadCallback = new MyAsyncDownloadCallback();
    
    public DownloadFileDialog(Context context, int theme)
    {
        super(context, theme);
        mContext = context;
    }

    public DownloadFileDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public DownloadFileDialog(Context context)
    {
        this(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the buttons and back close the dialog, not a tap outside it.
        setCanceledOnTouchOutside(false);
        this.initUI();
    	// Runs after initUI, so the views that the callback updates already exist.
    	downloadFile();
    }
    
	private void initUI(){
    	setContentView(R.layout.dialog_downloadfile);
    	
    	mTitleView = (TextView)findViewById(R.id.tv_title);
    	mDetailView1 = (TextView)findViewById(R.id.tv_detail_1);
        mDetailView2 = (TextView)findViewById(R.id.tv_detail_2);
        mDetailView3 = (TextView)findViewById(R.id.tv_detail_3);
        mProcessView = (TextView)findViewById(R.id.tv_progress);
    	
        mProgressBar = (ProgressBar)findViewById(R.id.pb_progress);
    	
        mBtnLeft = (Button)findViewById(R.id.btn_left);
    	mBtnLeft.setOnClickListener(this);
        mBtnRight = (Button)findViewById(R.id.btn_right);
    	mBtnRight.setOnClickListener(this);
    	
    	// Each detail view, and the title view below, is made visible only when its text is
    	// non-empty; otherwise the layout's own visibility is kept.
    	if(!TextUtils.isEmpty(mStrDetail1))
    	{
    		mDetailView1.setVisibility(View.VISIBLE);
    		mDetailView1.setText(mStrDetail1);
    	}
    	
    	if(!TextUtils.isEmpty(mStrDetail2))
        {
    	    mDetailView2.setVisibility(View.VISIBLE);
            mDetailView2.setText(mStrDetail2);
        }
    	
    	if(!TextUtils.isEmpty(mStrDetail3))
        {
    	    mDetailView3.setVisibility(View.VISIBLE);
            mDetailView3.setText(mStrDetail3);
        }
    	
    	if(!TextUtils.isEmpty(mCSTitle))
        {
    	    mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mCSTitle);
        }
    }
    
    /**
     * The shorter forms pass null for the missing lines, which initUI treats as absent.
     */
    public void setDetailInfo(String detail1){
    	setDetailInfo(detail1, null);
    }
    
    public void setDetailInfo(String detail1 , String detail2){
    	setDetailInfo(detail1, detail2, null);
    }
    
    public void setDetailInfo(String detail1 , String detail2 , String detail3){
    	mStrDetail1 = detail1;
    	mStrDetail2 = detail2;
    	mStrDetail3 = detail3;
    }
    
    public void setTitleInfo(CharSequence verTitle)
    {
        mCSTitle = verTitle;
    }
    
    /**
     * Only stored; downloadFile reads these in onCreate and again on each retry.
     */
    public void setDownloadInfos(String downloadUrl , String localPath){
    	XLLog.i(TAG, "downloadUrl="+downloadUrl+" localPath="+localPath);
    	mDownloadUrl = downloadUrl;
    	mDownloadLocalPath = localPath;
    }
    
    public void downloadFile()
    {
    	// Without both values no request starts, and on the first call the status stays IDLE.
    	if(TextUtils.isEmpty(mDownloadUrl) ||
    			TextUtils.isEmpty(mDownloadLocalPath))
    		return ;
    	HttpUtility.asynDownloadFile(mDownloadUrl, mDownloadLocalPath, mAsyncDownloadCallback);
    	nDownloadStatus = DOWNLOADSTATUS_DOWNLOADING;
    }
    
    // Formats a byte count with binary (1024-based) unit prefixes
    public String formatByte(long bytes) {  
        String retStr="";  
        int unit = 1024;
        if(bytes < unit){  
            retStr = bytes + " B";  
        }else{  
            // i is the largest power of 1024 not above bytes. For example, 1536 gives a log ratio
            // of about 1.06, so i=1, p=1024 and the result is "1.5 KB". 3221225472 gives i=3, and
            // because i-1 is 2 the two-decimal form gives "3.00 GB". Below 1024, 512 gives "512
            // B".
            int i = (int) (Math.log(bytes) / Math.log(unit));  
            double p = Math.pow(unit, i);   
            retStr = String.format( "%.1f %sB", bytes/p, "KMGTPE".charAt(i-1));  
            if(i-1>=2)  
                retStr = String.format( "%.2f %sB", bytes/p, "KMGTPE".charAt(i-1));  
        }  
        return retStr;  
    }  
    
    public class MyAsyncDownloadCallback implements HttpUtility.onAsyncDownloadCallback
	{
    	/**
    	 * Set to true by the left button and by back; the download side reads it through
    	 * isCanceled.
    	 */
    	public boolean bCancel = false;
    	
		@Override
		public boolean isCanceled() {
			return bCancel;
		}
		
		@Override
		public void onProgressChange(DownloadInfo downloadInfo)
		{
			 XLLog.i(TAG, "downloadedSize="+downloadInfo.totalWritten+" totalSize="+downloadInfo.contentLength);
			 // ProgressBar takes int values, so totals above Integer.MAX_VALUE are scaled to
			 // percent: 1,500,000,000 of 3,000,000,000 bytes sets 50 of 100. Smaller totals use
			 // the raw byte counts.
			 if(downloadInfo.contentLength > Integer.MAX_VALUE)
	        {
			     double curProgress = downloadInfo.totalWritten , allProgress = downloadInfo.contentLength;
				 mProgressBar.setMax(100);
	             mProgressBar.setProgress((int)((curProgress/allProgress)*100));
	        }
	        else{
	        	mProgressBar.setMax((int)(downloadInfo.contentLength));
	        	mProgressBar.setProgress((int)(downloadInfo.totalWritten));
	        }
			// For example, 1536 bytes written of 3221225472 shows "1.5 KB/3.00 GB".
			String progress = String.format("%s/%s", formatByte(downloadInfo.totalWritten) , formatByte(downloadInfo.contentLength));
			mProcessView.setText(progress);
		}
		
		@Override
	    public void onDownloadComplete(boolean bSuccess, String FilePath) {
	        // On success the right listener is called at once with which 0. A later click on the
	        // right button calls it with which 1, so the listener can tell the automatic call from
	        // the user's click.
	        if(bSuccess){
	        	nDownloadStatus = DOWNLOADSTATUS_SUCCESS;
	        	mBtnRight.setVisibility(View.VISIBLE);
	        	mBtnRight.setText("安装");
	        	mBtnRight.requestFocus();
	        	if(mRightBtnOnClickListener != null){
					mRightBtnOnClickListener.onClick(DownloadFileDialog.this, 0);
				} 		
	        }else{
	        	// On failure the right button becomes a retry that restarts the same URL and path.
	        	nDownloadStatus = DOWNLOADSTATUS_ERROR;
	        	mBtnRight.setVisibility(View.VISIBLE);
	        	mBtnRight.setText("重试");
	        	mBtnRight.requestFocus();
	        }
	    }
    }
    
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_left:
			// Cancels through the callback flag, dismisses the dialog, then notifies the left
			// listener with which 0.
			mAsyncDownloadCallback.bCancel = true;
			dismiss();
			if(mLeftBtnOnClickListener != null)
				mLeftBtnOnClickListener.onClick(DownloadFileDialog.this, 0);
			break;
		case R.id.btn_right:
			// In IDLE or DOWNLOADING the right button does nothing; after success without a
			// listener it only dismisses.
			if(nDownloadStatus == DOWNLOADSTATUS_ERROR){
				// 重试
				downloadFile();
				// Hides the button and shows a placeholder until the next progress report fills
				// the label.
				mBtnRight.setVisibility(View.GONE);
				mProcessView.setText("--/--");
			}else if(nDownloadStatus == DOWNLOADSTATUS_SUCCESS){
				// 安装
				if(mRightBtnOnClickListener != null){
					mRightBtnOnClickListener.onClick(DownloadFileDialog.this, 1);
				}else
					dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back sets the cancel flag like the left button but does not call the left listener.
		mAsyncDownloadCallback.bCancel = true;
		super.onBackPressed();
	}
	
	/**
	 * Stored and called only from onClick, after the dialog has been dismissed.
	 */
	public void setLeftBtnListener(final DialogInterface.OnClickListener lListener) {
		mLeftBtnOnClickListener = lListener;
    }
	
	public void setRightBtnListener(final DialogInterface.OnClickListener rListener) {
		mRightBtnOnClickListener = rListener;
    }
}
