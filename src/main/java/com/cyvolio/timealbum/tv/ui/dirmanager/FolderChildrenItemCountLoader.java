/*
 * Loads how many entries a device folder holds and shows that count on a TextView as the number
 * followed by "项". A request first checks an LRU cache keyed by path. On a hit, the cached count
 * goes straight to the UI handler. On a miss, a Runnable is queued and a message wakes a
 * background looper thread, which takes one task (newest first for LIFO, oldest first for FIFO)
 * and hands it to a fixed thread pool. Each task fetches the count synchronously, caches it, posts
 * it to the UI handler and returns a permit to the semaphore that paces the looper thread.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetFileListRequest;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 目录下item总数 task loader
 */
public class FolderChildrenItemCountLoader {
  private static final String TAG = FolderChildrenItemCountLoader.class
      .getSimpleName();
  private static FolderChildrenItemCountLoader mInstance;
  private LruCache<String, Integer> mCache;
  /**
   * Static, so the no-argument getInstance() passes LIFO unless an earlier init has overwritten
   * it.
   */
  private static Type mType = Type.LIFO;
  private static final int DEFAULT_THREAD_COUNT = 1;
  // 任务队列
  private LinkedList<Runnable> mTaskQueue;
  private ExecutorService mThreadPool;
  // 后台轮询线程；
  private Thread mPoolThread;
  private Handler mPoolThreadHandler;
  private Handler mUIHandler;
  /**
   * Holds one permit per pool thread; the poll thread takes one after each dispatch and blocks
   * once none are left.
   */
  private Semaphore mSemaphorePoolThead;
  /**
   * Starts with no permits; the poll thread releases one after creating its handler, so addTask
   * can wait until that handler exists.
   */
  private Semaphore mSemaphore = new Semaphore(0);
  private int mThreadCount;

  public enum Type {
    FIFO, LIFO;
  }

  private FolderChildrenItemCountLoader(int threadCount, Type type) {
    init(threadCount, type);
  }

  // 请求目录下内容的回调
  private DevGetFileListRequest.GetFileListCallbackListener mGetFileListCallback = new DevGetFileListRequest.GetFileListCallbackListener() {

    @Override
    public void getFileListError(String error) {

    }

    @Override
    public void getFileListSuccess(XLDirChildren xld) {
    }
  };

  private void init(int threadCount, Type type) {
    mThreadCount = threadCount;
    mType = type;
    mThreadPool = Executors.newFixedThreadPool(mThreadCount);
    mSemaphorePoolThead = new Semaphore(mThreadCount);
    mTaskQueue = new LinkedList<Runnable>();
    // The cache capacity is a sixty-fourth of the max heap and each entry weighs 16, so a 64 MB
    // heap gives 1048576 units, or 65536 counts.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    int cacheMemory = maxMemory / 64;
    mCache = new LruCache<String, Integer>(cacheMemory) {
      @Override
      protected int sizeOf(String key, Integer value) {
        return 4 * 4;
      }
    };
    initPollThread();
  }

  private void initPollThread() {
    mPoolThread = new Thread() {
      @Override
      public void run() {
        Looper.prepare();
        // Created after Looper.prepare() so that its messages are handled on this background
        // thread.
        mPoolThreadHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            try {
              mThreadPool.execute(getTask());
              // Acquired after execute, so with one thread a second task is still handed to the
              // pool, and dispatch then waits until a running task releases.
              mSemaphorePoolThead.acquire();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        };
        mSemaphore.release();
        Looper.loop();
      }
    };
    mPoolThread.start();
  }

  /**
   * Shares its monitor with addTask, so the queue is never read and appended at the same time.
   */
  private synchronized Runnable getTask() {
    if (mType == Type.LIFO) {
      return mTaskQueue.removeLast();
    } else if (mType == Type.FIFO) {
      return mTaskQueue.removeFirst();
    }
    return null;
  }

  /**
   * Each queued task sends exactly one message, so each handled message removes exactly one task.
   */
  private synchronized void addTask(Runnable runnale) {
    mTaskQueue.add(runnale);
    try {
      // Covers the window before the poll thread has created its handler: the caller waits on
      // mSemaphore until that handler exists.
      if (mPoolThreadHandler == null)
        mSemaphore.acquire();
    } catch (InterruptedException e) {
    }
    mPoolThreadHandler.sendEmptyMessage(0x110);
  }

  private Runnable buildTask(final String path, final TextView textView) {
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        String url = generateUryByPath(path);
        // 同步请求目录下的项数
        Integer count = FolderChildrenItemCountUtil
            .getFolderChildrenCountByUrl(url);
        addToLruCache(path, count);
        refreshFolderChildrenItemCount(path, textView, count);
        // Returns the permit the poll thread took when it dispatched this task.
        mSemaphorePoolThead.release();
      }
    };
    return runnable;
  }

  private class TextViewBeanHolder {
    String path;
    TextView textView;
    Integer value;
  }

  /**
   * Called from pool threads and from loadFolderChildrenItemCount; the holder carries path, view
   * and count to the UI handler.
   */
  private void refreshFolderChildrenItemCount(String path, TextView textView,
      Integer integer) {
    Message message = Message.obtain();
    TextViewBeanHolder holder = new TextViewBeanHolder();
    holder.path = path;
    holder.textView = textView;
    holder.value = integer;
    message.obj = holder;
    mUIHandler.sendMessage(message);
  }

  private Integer getCountFromLruCache(String key) {
    return mCache.get(key);
  }

  /**
   * Skips empty paths and null counts and never replaces an existing entry, so the first count
   * cached for a path stays.
   */
  private void addToLruCache(String path, Integer count) {
    if (!TextUtils.isEmpty(path) && count != null) {
      if (getCountFromLruCache(path) == null) {
        mCache.put(path, count);
      }
    }
  }

  private String generateUryByPath(String path) {
    String url;
    // The path is URL-encoded before it is placed in the query of the current device's address and
    // port.
    String pathUrlIncode = Uri.encode(path);
    url = "http://"
        + XZBDeviceManager.getInstance().getCurrentDevice().getIP()
        + ":" + XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort() + "/dlna.csp?fname=dlna&opt=querydir&path=" + pathUrlIncode
        + "&userid=0&type=&username=";
    return url;
  }

  public static FolderChildrenItemCountLoader getInstance() {
    if (mInstance == null) {
      synchronized (FolderChildrenItemCountLoader.class) {
        mInstance = new FolderChildrenItemCountLoader(DEFAULT_THREAD_COUNT,
            mType);
      }
    }
    return mInstance;
  }

  public static FolderChildrenItemCountLoader getInstance(int threadCount,
      Type type) {
    if (mInstance == null) {
      synchronized (FolderChildrenItemCountLoader.class) {
        mInstance = new FolderChildrenItemCountLoader(threadCount, type);
      }
    }
    return mInstance;
  }

  /**
   * The view's tag is set to the path first, so a result that arrives later for an older path is
   * ignored once the view has been reused.
   */
  public void loadFolderChildrenItemCount(final String path,
      final TextView textView) {
    textView.setTag(path);
    if (mUIHandler == null) {
      // Created on the first call, with the calling thread's Looper, so that first call has to
      // come from the UI thread.
      mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          TextViewBeanHolder holder = (TextViewBeanHolder) msg.obj;
          Integer value = holder.value;
          TextView textView = holder.textView;
          String path = holder.path;
          String tagPath = textView.getTag().toString();
          // Writes only if the view still asks for this path and a count exists.
          if (TextUtils.equals(tagPath, path) && value != null) {
            textView.setText(value.intValue() + "项");
          }
        }
      };
    }
    Integer integer = getCountFromLruCache(path);
    if (integer != null) {
      refreshFolderChildrenItemCount(path, textView, integer);
    } else {
      addTask(buildTask(path, textView));
    }
  }
}
