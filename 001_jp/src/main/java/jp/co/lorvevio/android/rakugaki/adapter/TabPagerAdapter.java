/*
 * Lets a ViewPager show pages that already exist instead of building them. instantiateItem moves
 * the page at a position from its current parent into the pager, and destroyItem removes it again.
 * The page View itself is the key object, so isViewFromObject compares by identity.
 */
package jp.co.lorvevio.android.rakugaki.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * タブ画面のViewPagerに、用意済みのページViewを順に表示するアダプタ。
 * ページのリストは参照で保持するので、setAdapterの後に追加したページも表示される。
 */
public class TabPagerAdapter extends PagerAdapter {

    /** 表示するページ（タブの順） */
    private final ArrayList<View> mPages;

    /**
     * コンストラクタ
     * @param pages 表示するページのリスト
     */
    public TabPagerAdapter(ArrayList<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be below getCount(), or ArrayList.get throws IndexOutOfBoundsException.
        View page = mPages.get(position);
        // ページはインフレートしたレイアウトの子なので、親から外してからViewPagerに加える
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
