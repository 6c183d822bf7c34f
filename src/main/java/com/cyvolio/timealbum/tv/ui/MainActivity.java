/*
 * Builds a screen whose ViewPager holds four pages, each a new VideoFragment showing the same
 * guide image. The adapter asks a listener for each page's fragment and reports no pages when no
 * listener is set. Keys on the pager are swallowed, while each page's root view logs keys and
 * passes them on.
 */
package com.cyvolio.timealbum.tv.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;

public class MainActivity extends FragmentActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        // Count 4, with a listener that builds a fresh VideoFragment for every position, so all
        // pages look alike.
        MainFragmentPagerAdapter fpa = new MainFragmentPagerAdapter(getSupportFragmentManager(), 4, new FragmentPagerAdapterListener() {
            @Override
            public Fragment onGetFragmentItem(int position) {
                return new VideoFragment();
            }
        });
        mViewPager.setAdapter(fpa);
        // 消费掉 ViewPager 收到的所有按键事件
        mViewPager.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true also keeps the pager from paging on arrow keys, since its own key
                // handling runs only when the listener declines the key.
                return true;
            }
        });
    }

    public static class VideoFragment extends Fragment {
        public VideoFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            XLLog.i("aaaa", "onCreateView");
            // Every page inflates the same layout and sets the same image.
            View rootView = inflater.inflate(R.layout.layout_guide_buy_page1, container, false);
            ImageView backImage = (ImageView) rootView.findViewById(R.id.iv_back);
            backImage.setImageResource(R.drawable.guide_buy_page1);
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    XLLog.i("aaaa", "onKey onKey=" + keyCode);
                    // Returning false only logs the key and lets normal handling go on.
                    return false;
                }
            });
            return rootView;
        }
    }

    public interface FragmentPagerAdapterListener {
        public Fragment onGetFragmentItem(int i);
    }

    public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

        private FragmentPagerAdapterListener mFragmentPagerAdapterListener;
        private int mCount = 0;

        private FragmentManager mFm;

        public MainFragmentPagerAdapter(FragmentManager fm, int nCount, FragmentPagerAdapterListener fpl) {
            super(fm);
            this.mFm = fm;
            this.mCount = nCount;
            this.mFragmentPagerAdapterListener = fpl;
        }

        /**
         * Without a listener the adapter reports no pages.
         */
        public MainFragmentPagerAdapter(FragmentManager fm) {
            this(fm, 0, null);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns null when no listener is set, but getCount then reports zero, so the pager
            // asks for no items.
            return mFragmentPagerAdapterListener != null ? mFragmentPagerAdapterListener.onGetFragmentItem(i) : null;
        }

        @Override
        public int getCount() {
            // Returns the count passed in, 4 here, only while a listener exists.
            return mFragmentPagerAdapterListener == null ? 0 : mCount;
        }

    }
}
