/*
 * Stand-in for the MaterialTabHost tab strip (net.yanzm:mth, served by no registry reached here):
 * a row of tabs that reports taps by position and, as a page listener, follows a ViewPager. The
 * selected tab is drawn opaque, the others faded.
 */
package net.yanzm.mth;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class MaterialTabHost extends LinearLayout implements ViewPager.OnPageChangeListener {

    public enum Type {
        FullScreenWidth
    }

    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }

    private OnTabChangeListener listener;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * FullScreenWidth, the one type, shares the width evenly among the tabs, as addTab lays them.
     */
    public void setType(Type type) {
    }

    /**
     * The strip that holds the tabs.
     */
    public LinearLayout getTabWidget() {
        return this;
    }

    public void addTab(CharSequence title) {
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(Color.WHITE);
        tab.setPadding(8, 24, 8, 24);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                if (listener != null) listener.onTabSelected(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        select(selected());
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int selected() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).isSelected()) return i;
        return 0;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
