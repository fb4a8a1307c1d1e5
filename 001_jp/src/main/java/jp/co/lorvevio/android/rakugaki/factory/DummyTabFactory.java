/*
 * Gives TabHost a new empty View for every tab, built from the stored Context, and ignores the
 * tag. Zero minimum sizes give the placeholder no room of its own.
 */
package jp.co.lorvevio.android.rakugaki.factory;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * タブの中身として空のViewを返すファクトリ。
 * タブの中身はViewPagerが表示するので、TabHostには大きさのないViewを渡す。
 */
public class DummyTabFactory implements TabHost.TabContentFactory {

    /** コンテキスト */
    private final Context mContext;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public DummyTabFactory(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(mContext);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
