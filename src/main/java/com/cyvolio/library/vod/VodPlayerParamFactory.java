/*
 * Builds VodPlayerParams playback descriptions from several kinds of input: a cloud JSON record, a
 * protocol request object, a web page JSON episode list, one or more network URLs, or a local file
 * path. Each factory method creates EpisodeInfo objects, fills them from its input, and appends
 * them in order through VodPlayerParams.addEpisode. It also sets the source type that tells the
 * player where the media came from. The JSON readers use the opt* getters, so a missing key yields
 * an empty string, 0 or false rather than an exception.
 */
package com.cyvolio.library.vod;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.cyvolio.library.utils.StringUtil;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.library.vod.protocol.EpisodeInfo;
import com.cyvolio.library.vod.protocol.VodProtocolBaseRequest;
import com.cyvolio.library.vod.protocol.VodProtocolManager.VodSourceType;
import com.cyvolio.library.vod.protocol.VodProtocolManager.VodVideoFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VodPlayerParamFactory {

	private static final String TAG = VodPlayerParamFactory.class.getName();

	private static final String JSON_KEY_PLAY_URL = "play_url";

	// 点播播放地址标签
	private static final String JSON_KEY_VOD_URL = "vod_url";

	private static final String JSON_KEY_VOD_TYPE = "vodType";

	private static final String JSON_KEY_TITLE = "title";

	private static final String JSON_KEY_CID = "cid";

	private static final String JSON_KEY_GCID = "gcid";

	private static final String JSON_KEY_URL = "url";

	private static final String JSON_KEY_FILE_SIZE = "file_size";

	private static final String JSON_KEY_VOD_INFO_LIST = "vodinfolist";

	private static final String JSON_KEY_VOD_INFO_QUALITY = "quality";

	private static final String JSON_KEY_VOD_INFO_URL = "vod_url";

	private static final String JSON_KEY_VOD_INFO_TYPE = "type";

	private static final String JSON_KEY_VOD_INFO_TOTAL_PEERS = "total_peers";

	private static final String JSON_KEY_SCID = "scid";

	private static final String JSON_KEY_RET = "ret";

	private static final String JSON_KEY_MSG = "msg";

	private static final String JSON_KEY_RESP = "resp";

	private static final String JSON_KEY_PLAY_TYPE = "play_type";

	private static final String JSON_KEY_REMAIN_TIME = "remain_time";

	private static final String JSON_KEY_DURATION = "duration";

	private static final String JSON_KEY_STATE = "state";

	private static final String JSON_KEY_TRANS_STATE = "trans_state";

	private static final String JSON_KEY_HAS_SUBTITLE = "has_subtitle";

	private static final String JSON_KEY_SPEC_ID = "spec_id";

	private static final String JSON_KEY_SRC_INFO = "src_info";

	private static final String JSON_KEY_ID = "id";

	private static final String JSON_KEY_TAG = "tag";

	private static final String JSON_KEY_SLICED = "sliced";

	private static final String JSON_KEY_HAVENEXT = "havenext";

	private static final String JSON_KEY_HAVEPREV = "haveprev";

	private static final String JSON_KEY_EPLIST = "epList";

	private static final String JSON_KEY_SOURCE_URL = "sourceUrl";

	private static final String JSON_KEY_REF_URL = "refUrl";

	private static final String JSON_KEY_DATA_LIST = "dataList";

	private static final String JSON_KEY_RESOURCEDATA = "resourceData";

	private static final String JSON_KEY_RESOURCEDATA_FINISHED = "finished";

	private static final String JSON_KEY_RESOURCEDATA_LIST = "list";

	private static final String JSON_KEY_RESOURCEDATA_NAME = "name";
	
	private static final String JSON_KEY_RESOURCEDATA_DOWN = "down";

	/**
	 * Reads title, cid, gcid, url and file_size from a flat cloud JSON object into a single
	 * normal-source episode fixed to vodType 1 and the flv format. A parse failure is only logged;
	 * the episode is still built with the fields that were never assigned left null or 0.
	 */
	public static VodPlayerParams getParamFromCloud(String strJson) {

		String strTitle = null;
		String strCID = null;
		String strGCID = null;
		String strPlayUrl = null;
		long dwFileSize = 0;
		try {
			JSONObject jsonWholeObj = new JSONObject(strJson);

			strTitle = jsonWholeObj.optString(JSON_KEY_TITLE);
			strCID = jsonWholeObj.optString(JSON_KEY_CID);
			strGCID = jsonWholeObj.optString(JSON_KEY_GCID);
			strPlayUrl = jsonWholeObj.optString(JSON_KEY_URL);
			dwFileSize = jsonWholeObj.optLong(JSON_KEY_FILE_SIZE);
		} catch (JSONException e) {
			XLLog.e(TAG, "func startVodPlayFromWeb : catched JSONException");
		}

		VodPlayerParams params = new VodPlayerParams();
        EpisodeInfo ep = new EpisodeInfo();
        ep.mCID = strCID;
        ep.mDurationStr = null;
        ep.mFileSize = dwFileSize;
        ep.mGCID = strGCID;
        ep.mUrl = strPlayUrl;
        ep.mTitle = strTitle;
        ep.mVodType = 1;
        ep.mVodVideoFormat = VodVideoFormat.flv;
        
        params.mVodSourceType = VodSourceType.normal;
        
        params.addEpisode(ep);
		return params;

	}

	public static VodPlayerParams getParamFromVodProtocolBaseRequest(VodProtocolBaseRequest request) {
		// Stays null when the request is null, so callers must check the result.
		VodPlayerParams vodPlayerParams = null;
		if(request != null) {
			vodPlayerParams = new VodPlayerParams();
			EpisodeInfo ep = new EpisodeInfo();
			
			// The three content identifiers are copied only as a group: if any of CID or GCID is
			// empty or the size is not positive, all three keep the EpisodeInfo defaults, and the
			// episode then depends on its URL alone.
			if (!TextUtils.isEmpty(request.getCID())
					&& !TextUtils.isEmpty(request.getGCID())
					&& request.getFileSize() > 0) {
				ep.mCID = request.getCID();
				ep.mGCID = request.getGCID();
				ep.mFileSize = request.getFileSize();
			}
			ep.mDurationStr = null;
			ep.mUrl = request.getUrl();
			ep.mTitle = request.getTitle();
			ep.mVodType = request.getVodType();
			ep.mVodVideoFormat = request.getVodVideoFormat();
			
			vodPlayerParams.mVodSourceType = request.getVodSourceType();
			
			vodPlayerParams.addEpisode(ep);
			
		}

		return vodPlayerParams;
	}

    /**
     * 获取webpage点播参数 同时返回被EPList
     */
    public static VodPlayerParams getParamMultiPlayFromWeb(final String strJson) {
        // Stays null for an empty or null input string, and is reset to null when any
        // JSONException is thrown while parsing, so a caller gets either a full episode list or
        // nothing.
        VodPlayerParams playerParams = null;
        if (!TextUtils.isEmpty(strJson)) {
            playerParams = new VodPlayerParams();
            playerParams.mVodSourceType = VodSourceType.webpage;
            
            // Playback starts at the first parsed episode.
            playerParams.mCurEP = 0 ;
            try {
                final JSONObject jsonObj = new JSONObject(strJson);
                playerParams.mSourceUrl = jsonObj.optString(JSON_KEY_SOURCE_URL);

                final JSONArray array = jsonObj.optJSONArray(JSON_KEY_EPLIST);
                // optJSONArray returns null when epList is missing or not an array, so this check
                // skips the loop and returns params with no episodes.
                if (array instanceof JSONArray) {

                    for (int i = 0; i < array.length(); i++) {

                        final JSONObject childObject = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so episode indices can be
                        // fewer than the array length.
                        if (childObject instanceof JSONObject) {
                            final EpisodeInfo ep = new EpisodeInfo();
                            ep.mTitle = childObject.optString(JSON_KEY_TITLE);
                            ep.mID = childObject.optString(JSON_KEY_ID);
                            ep.mTag = childObject.optString(JSON_KEY_TAG);
                            ep.mVodType = childObject.optInt(JSON_KEY_VOD_TYPE);
                            ep.mSliced = childObject.optBoolean(JSON_KEY_SLICED);
                            ep.mHaveNext = childObject.optBoolean(JSON_KEY_HAVENEXT);
                            ep.mHavePrev = childObject.optBoolean(JSON_KEY_HAVEPREV);
                            ep.mVodVideoFormat = VodVideoFormat.flv;
                            
                       
                            // 解析每集EpisodeInfo中的url 和 碎片vod数组
                            final JSONArray slicedArray = childObject.optJSONArray(JSON_KEY_DATA_LIST);
                            if (slicedArray != null) {
                            	
                            	// A non-sliced episode with exactly one dataList entry plays that
                            	// entry's url directly. A sliced episode, or one with zero or
                            	// several entries, uses refUrl as its main URL and keeps every
                            	// entry as a slice with its own duration. For example, two entries
                            	// give a two-element slice list.
                            	if (!ep.mSliced && slicedArray.length() == 1) {
	                            	// getJSONObject throws when the first entry is not an object,
	                            	// and that exception discards the whole result in the outer
	                            	// catch.
	                            	JSONObject tmpJsonObj = slicedArray.getJSONObject(0);
	                            	ep.mUrl = tmpJsonObj.optString(JSON_KEY_URL);
                            	} else {
	                            	ep.mUrl = childObject.optString(JSON_KEY_REF_URL);
	                            	ep.mSlicedUrlList = new ArrayList<EpisodeInfo.SlicedUrlInfo>();
	                            	for (int j = 0; j < slicedArray.length(); j++) {
	                                    final JSONObject streamObj = slicedArray.getJSONObject(j);
	                                    if (streamObj instanceof JSONObject) {
	                                        final EpisodeInfo.SlicedUrlInfo slice = new EpisodeInfo.SlicedUrlInfo();
	                                        slice.mSlicedUrl = streamObj.optString(JSON_KEY_URL);
	                                        slice.mSlicedDuration = streamObj.optInt(JSON_KEY_DURATION);
	                                        ep.mSlicedUrlList.add(slice);
	                                    }
	                                }
                            	}
                            }
	                                
	                                
                            // 解析单集中的东西列表
                            JSONObject resourceDataObj = childObject.optJSONObject(JSON_KEY_RESOURCEDATA);
                            if (resourceDataObj != null) {
                                String strFinished = resourceDataObj.optString(JSON_KEY_RESOURCEDATA_FINISHED);
                                String strResourceTitle = resourceDataObj.optString(JSON_KEY_TITLE);
                                // Only the literal string "0" marks the resource list as
                                // unfinished; a missing key gives an empty string and so counts as
                                // finished.
                                if(strFinished != null && strFinished.equals("0")) {
                                    ep.mIsFinished = false;
                                } else {
                                    ep.mIsFinished = true;
                                }
                                JSONArray resourceArray = resourceDataObj.optJSONArray(JSON_KEY_RESOURCEDATA_LIST);
                                if (resourceArray != null) {
                                    for (int j = 0; j < resourceArray.length(); j++) {
                                        JSONObject jsonSingleResource = resourceArray.getJSONObject(j);
                                        if (jsonSingleResource != null) {
                                            EpisodeInfo.SingleResourceData singeResource = new EpisodeInfo.SingleResourceData();
                                            singeResource.mName = jsonSingleResource.optString(JSON_KEY_RESOURCEDATA_NAME);
                                            singeResource.mUrl = jsonSingleResource.optString(JSON_KEY_RESOURCEDATA_DOWN);
                                            // Purely numeric resource names get the resource title
                                            // as a prefix. For example, title "Show" and name "03"
                                            // become "Show-03", while a name such as "Ep3" is kept
                                            // as is.
                                            if(!TextUtils.isEmpty(strResourceTitle) && !TextUtils.isEmpty(singeResource.mName)
                                                    && TextUtils.isDigitsOnly(singeResource.mName)) {
                                                singeResource.mName = strResourceTitle + "-" +singeResource.mName;
                                            }
                                            ep.addOneResourceData(singeResource);
                                        }
                                    }
                                }
                            } 
                            playerParams.addEpisode(ep);
                        }
                    }
                }
            } catch (final JSONException e) {
                playerParams = null;
                e.printStackTrace();
            }
        }
        return playerParams;
    }

    public static VodPlayerParams getParamPlayFromNetwork(String strUrl) {
        // Wraps one network URL as a single sliced webpage episode whose title is the file name
        // parsed from the URL.
        VodPlayerParams vodPlayerParams = new VodPlayerParams();
        EpisodeInfo ep = new EpisodeInfo();

        vodPlayerParams.mVodSourceType = VodSourceType.webpage;
        ep.mVodVideoFormat = VodVideoFormat.flv;
        ep.mUrl = strUrl;
        ep.mTitle = StringUtil.parseFileName(strUrl);
        ep.mSliced = true;
        vodPlayerParams.addEpisode(ep);

        return vodPlayerParams;
    }


    public static VodPlayerParams getParamMultiPlayFromNetwork(ArrayList<String> urlList) {
        VodPlayerParams vodPlayerParams = new VodPlayerParams();

        vodPlayerParams.mVodSourceType = VodSourceType.webpage;
        // Episodes keep the list order, and the navigation flags are set from each position. With
        // three URLs, the first has only next, the middle has both, and the last has only prev; a
        // single URL sets neither.
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            EpisodeInfo ep = new EpisodeInfo();
            ep.mVodVideoFormat = VodVideoFormat.flv;
            ep.mUrl = url;
            ep.mTitle = StringUtil.parseFileName(url);
            ep.mSliced = true;
            if (i > 0)
                ep.mHavePrev = true;
            if (i < urlList.size() - 1)
                ep.mHaveNext = true;
            vodPlayerParams.addEpisode(ep);
        }
        return vodPlayerParams;
    }
    
    /**
     * The suppressed lint check concerns the locale-free toLowerCase call below.
     */
    @SuppressLint("DefaultLocale")
    public static VodPlayerParams getParamFromLocalPath(String strPath, boolean isFromSystem){
        VodPlayerParams vodPlayerParams = new VodPlayerParams();
        EpisodeInfo ep = new EpisodeInfo();
        
        if(isFromSystem){
            vodPlayerParams.mVodSourceType = VodSourceType.local_system;
        }else{
            vodPlayerParams.mVodSourceType = VodSourceType.local_appinner;
        }
        // The extension test ignores case and surrounding whitespace, so "/sdcard/A.MP4 " is
        // treated as mp4. Every other path, including an empty one, falls back to flv.
        if(!TextUtils.isEmpty(strPath)
        		&& strPath.toLowerCase().trim().endsWith(".mp4")){
			ep.mVodVideoFormat = VodVideoFormat.mp4;
        }else{
			ep.mVodVideoFormat = VodVideoFormat.flv;
        }
        ep.mUrl = strPath;
        // The full path, not just the file name, becomes the title.
        ep.mTitle = strPath;
        vodPlayerParams.addEpisode(ep);
        return vodPlayerParams;
    }
}
