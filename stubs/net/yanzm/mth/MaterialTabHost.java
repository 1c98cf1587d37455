package net.yanzm.mth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the MaterialTabHost tab strip (net.yanzm:mth, served by no registry reached here):
 * a platform TabHost whose tabs report taps by position and, as a page listener, follow a
 * ViewPager.
 */
public class MaterialTabHost extends TabHost implements ViewPager.OnPageChangeListener {

    public enum Type {
        FullScreenWidth
    }

    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }

    private OnTabChangeListener listener;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        root.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(0, 0));
        addView(root);
        setup();
        setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (listener != null) listener.onTabSelected(getCurrentTab());
            }
        });
    }

    /**
     * FullScreenWidth, the one type, shares the width evenly among the tabs, as TabWidget does.
     */
    public void setType(Type type) {
    }

    public void addTab(CharSequence title) {
        addTab(newTabSpec(String.valueOf(getTabWidget().getTabCount()))
                .setIndicator(title)
                .setContent(new TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        return new View(getContext());
                    }
                }));
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
