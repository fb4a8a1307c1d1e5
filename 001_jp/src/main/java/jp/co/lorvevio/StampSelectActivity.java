/*
 * Shows four tabbed grids of stamps, each combining downloaded image files and built-in drawable
 * resources, and returns the one the user taps to the activity that started it. onCreate first
 * reads the incoming tab tag, grid position and bitmap extras, then makeLayout builds the TabHost,
 * a ViewPager and one grid page per tab (each list comes from createBitmapList), and
 * setInitialView restores the earlier choice. The TabHost and ViewPager listeners keep tab index
 * and page index equal, which relies on tabs and pages being added in the same order. A tap
 * decodes the chosen image at full size, writes tab tag, style, position and bitmap into the
 * launching intent as the result, logs an analytics event and finishes. Scroll state is kept in a
 * static flag readable through isScrolling, and when a grid stops scrolling the visible cells get
 * their images decoded.
 */
package jp.co.lorvevio;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.adapter.StampSelectAdapter;
import jp.co.lorvevio.android.rakugaki.adapter.TabPagerAdapter;
import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.factory.DummyTabFactory;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.rakugaki.stampdata.StampFactory;
import jp.co.lorvevio.android.rakugaki.stampdata.StampInformation;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * One instance listens to clicks on both buttons, item clicks and scroll events from all four
 * grids, tab changes and pager changes, so every handler first works out which grid or page the
 * event came from.
 */
public class StampSelectActivity extends GoogleAnalyticsActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    /**
     * log
     */
    private static final String TAG = StampSelectActivity.class.getSimpleName();

    /**
     * タブID（スタンプ）
     */
    public static final String STAMP_TAG = "tag1";

    /**
     * タブID（コロコロ）
     */
    public static final String KOROKORO_TAG = "tag2";

    /**
     * タブID（吹き出し）
     */
    public static final String BALOON_TAG = "tag3";

    /**
     * タブID（メッセージスタンプ）
     */
    public static final String MESSAGE_TAG = "tag4";

    /**
     * 保持クラス
     */
    public static class StampSelectValue {
        /**
         * ファイル名リスト
         */
        private String mStampFileNamePath;

        /**
         * ドローナブルID
         */
        private Integer mDefaultStampID;

        /**
         * Listの切り替えフラグ
         */
        private boolean mIsFileNameList;

        /**
         * チェックフラグ
         */
        private boolean mSelected;

        /**
         * コンストラクタ(取得するリストの型)
         */
        public StampSelectValue(String stampFileNamePath, boolean isFileNameList, boolean selected) {
            // Entry for a downloaded stamp: the file name is kept and the resource ID field is
            // left unset, so callers check isFileNameFlag before choosing which getter to read.
            this.mStampFileNamePath = stampFileNamePath;
            this.mIsFileNameList = isFileNameList;
            this.mSelected = selected;
        }

        /**
         * Entry for a built-in stamp, holding the drawable resource ID; the int is boxed into the
         * Integer field and the file name stays null.
         */
        public StampSelectValue(int defaultStampID, boolean isFileNameList, boolean selected) {
            this.mDefaultStampID = defaultStampID;
            this.mIsFileNameList = isFileNameList;
            this.mSelected = selected;
        }

        /**
         * Getter
         */
        public String getStampFileName() {
            // Holds a name relative to the app's files directory, used to build the decode path;
            // it is null for entries made with the resource-ID constructor.
            return mStampFileNamePath;
        }

        public int getDefaultStampID() {
            // Unboxes the stored Integer, so it only has a value for entries built with the int
            // constructor.
            return mDefaultStampID;
        }

        /**
         * Listの切り替えフラグ
         * @param flag
         */
        public void setFileNameFlag(boolean flag) {
            // true means the image comes from a file under the app's files directory, false means
            // from a drawable resource ID; createStampList sets it per constructor.
            mIsFileNameList = flag;
        }

        public boolean isFileNameFlag() {
            return mIsFileNameList;
        }

        /**
         * チェックフラグ
         * @param flag
         */
        public void setSelected(boolean flag) {
            // The shown code only ever passes true, from setInitialView when restoring a choice
            // and from onItemClickStampGridView on a tap.
            mSelected = flag;
        }

        public boolean isSelected() {
            return mSelected;
        }
    }

    /**
     * リスト(スタンプ)
     */
    private ArrayList<StampSelectValue> mStampValuesList;

    /**
     * リスト(コロコロ)
     */
    private ArrayList<StampSelectValue> mKorokoroStampValuesList;

    /**
     * リスト(吹き出し)
     */
    private ArrayList<StampSelectValue> mBaloonValuesList;

    /**
     * リスト（メッセージ）
     */
    private ArrayList<StampSelectValue> mMessageStampValuesList;

    /**
     * 選択時の連番(スタンプ・コロコロ・吹き出し共通)
     */
    public int mNowSelectedStampPosition;

    /**
     * 選択時のTagID
     */
    public String mNowTab = STAMP_TAG;

    /**
     * Gridviewインスタンス(スタンプ)
     */
    private GridView mStampGridView;

    /**
     * Gridviewインスタンス(コロコロ)
     */
    private GridView mKorokoroStampGridView;

    /**
     * Gridviewインスタンス(吹き出し)
     */
    private GridView mBaloonStampGridView;
    
    /**
     * Gridviewインスタンス(メッセージ)
     */
    private GridView mMessageStampGridView;

    /**
     * さらに読み込むボタン(ダウンロード)
     */
    private ImageButton mStampMarketButton;
    
    /**
     * キャンセルボタン
     */
    private Button mStampCancelButton;

    /**
     * 初期化用フラグ
     */
    public static final int INITIALIZATION = -1;

    /**
     * TabHostインスタンス
     */
    private TabHost mTabHost;

    /**
     * ViewPagerインスタンス
     */
    private ViewPager mViewPager;

    /**
     * 画像を渡すView
     */
    private ImageView iView;

    /**
     * BitMapFactory.Optionsクラス
     */
    private BitmapFactory.Options mOpt;
    
    /**
     * ViewPager用のページリスト
     */
    private ArrayList<View> mPageList = new ArrayList<View>();
    
    /**
     * 選択したスタンプのbitmap
     */
    private Bitmap mNowBitmap;

    /**
     * スクロール一時停止のためのフラグ
     */
    private static boolean sIsScrolling = false;

    /**
     * {@inheritDoc}
     * <li>起動時、EditPictureActivityから渡されるパラメータをもとに再選択
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate start.");
        super.onCreate(savedInstanceState);

        // EditPictureActivityから渡されたTabIDと連番を取得する。
        getTabIdAndPositionForEditPictureActivity();

        // BitmapFactory.Optionsクラス
        mOpt = new BitmapFactory.Options();

        // 1/9サイズで読み込み
        mOpt.inSampleSize = 3;

        // 見た目作成
        makeLayout();

        Log.d(TAG, "onCreate stop.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() start.");
        // Teardown relies on makePage having created all four grids. sIsScrolling is static and
        // outlives this instance, so it is reset here; otherwise a later instance would start out
        // reporting a scroll in progress.
        super.onDestroy();
        
        // 作成したアダプタのメモリをrelease
        clearGridView();

        // ボタンを開放
        mStampCancelButton = null;
        mStampMarketButton = null;

        // フラグ初期化
        sIsScrolling = false;
        
        Log.d(TAG, "onDestroy() finish.");
    }

    /**
     * 画面を作成する
     */
    private void makeLayout() {
        // requestWindowFeature has to come before setContentView, or Android throws when content
        // is already set. The tab, pager and button setup must also run before makePage, which
        // adds tabs and pages, and setInitialView must run last because it indexes the lists and
        // tabs built there.
        Log.d(TAG, "makeLayout() start.");
        // タイトルバーを削除
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウト
        setContentView(R.layout.activity_stamp_select);
        // フルスクリーンを指定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Besides the fullscreen flag, the window's layout attributes are forced to fill the
        // parent in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // タブホストの初期化
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById, outside a TabActivity, needs setup() before any tab
        // is added.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);

        // ページャーの初期化
        mViewPager = (ViewPager) findViewById(R.id.stamp_pager);
        // The adapter wraps mPageList, which is still empty here; addTabPage appends one page per
        // tab and notifies the adapter each time.
        mViewPager.setAdapter(new TabPagerAdapter(mPageList));
        // Swiping pages calls onPageSelected, which moves the tab to match.
        mViewPager.setOnPageChangeListener(this);

        // 選択用ボタンのイベント登録
        mStampCancelButton = (Button) findViewById(R.id.stamp_cancel);
        // Cancel and the more-stamps button both go through onClick, which tells them apart by
        // view ID.
        mStampCancelButton.setOnClickListener(this);

        // さらに表示ボタンのイベント登録
        mStampMarketButton = (ImageButton) findViewById(R.id.stamp_more);
        mStampMarketButton.setOnClickListener(this);

        // メインコンテンツの初期化
        makePage();

        // 状態の反映処理
        setInitialView();
        
        Log.d(TAG, "makeLayout() stop.");
    }

    /**
     * ページを作成する
     */
    private void makePage() {
        // [スタンプ]
        int layoutId = R.layout.activity_stamp_select_viewpager;
        // A single inflated layout (no parent) contains all four content containers; each
        // LinearLayout below becomes one pager page in addTabPage.
        View incLayout = getLayoutInflater().inflate(layoutId, null); 
        // コンテンツのインスタンスを生成
        LinearLayout mPage1 = (LinearLayout) incLayout.findViewById(R.id.stamp_content1);
        // Every grid gets this activity as item-click and scroll listener, and the value list is
        // built before its adapter. The same list object is then used by onItemClickStampGridView
        // and onScrollStateChanged, so grid positions and list indices stay identical.
        mStampGridView = (GridView) incLayout.findViewById(R.id.stampgrid);
        // グリッドビューにリスナーを追加 
        mStampGridView.setOnItemClickListener(this);
        mStampGridView.setOnScrollListener(this);
        mStampValuesList = createBitmapList(STAMP_TAG);
        // Each adapter gets the shared sampled decode options mOpt, set up in onCreate before
        // makeLayout runs.
        mStampGridView.setAdapter(new StampSelectAdapter(
                getApplicationContext(), mStampGridView, mStampValuesList,
                mOpt));

        // [コロコロスタンプ]
        // コンテンツのインスタンスを生成
        LinearLayout mPage2 = (LinearLayout) incLayout.findViewById(R.id.stamp_content2);
        // Korokoro grid, set up the same way as the stamp grid but with its own tab's list.
        mKorokoroStampGridView = (GridView) incLayout.findViewById(R.id.korokorostampgrid);
        // グリッドビューにリスナーを追加
        mKorokoroStampGridView.setOnItemClickListener(this);
        mKorokoroStampGridView.setOnScrollListener(this);
        mKorokoroStampValuesList = createBitmapList(KOROKORO_TAG);
        mKorokoroStampGridView.setAdapter(new StampSelectAdapter(
                getApplicationContext(), mKorokoroStampGridView,
                mKorokoroStampValuesList, mOpt));

        // [ふきだしスタンプ]
        // コンテンツのインスタンスを生成
        LinearLayout mPage3 = (LinearLayout) incLayout.findViewById(R.id.stamp_content3);
        // Balloon grid, set up the same way with its own list.
        mBaloonStampGridView = (GridView) incLayout.findViewById(R.id.baloonstampgrid);
        // グリッドビューにリスナーを追加
        mBaloonStampGridView.setOnItemClickListener(this);
        mBaloonStampGridView.setOnScrollListener(this);
        mBaloonValuesList = createBitmapList(BALOON_TAG);
        mBaloonStampGridView.setAdapter(new StampSelectAdapter(
                getApplicationContext(), mBaloonStampGridView, mBaloonValuesList,
                mOpt));
        
        // [メッセージスタンプ]
        // コンテンツのインスタンスを生成
        LinearLayout mPage4 = (LinearLayout) incLayout.findViewById(R.id.stamp_content4);
        // Message grid, set up the same way with its own list.
        mMessageStampGridView = (GridView) incLayout.findViewById(R.id.messagestampgrid);
        // グリッドビューにリスナーを追加
        mMessageStampGridView.setOnItemClickListener(this);
        mMessageStampGridView.setOnScrollListener(this);
        mMessageStampValuesList = createBitmapList(MESSAGE_TAG);
        mMessageStampGridView.setAdapter(new StampSelectAdapter(
                getApplicationContext(), mMessageStampGridView, mMessageStampValuesList,
                mOpt));

        // タブ生成とコンテンツの設定
        addTabPage(STAMP_TAG, getText(R.string.stampTabIndexStamp).toString(),
                getResources().getDrawable(R.drawable.tab_icon_stamp), mPage1);
        // Call order fixes the indices: stamp tab and page 0, korokoro 1, balloon 2, message 3.
        // onPageSelected and onTabChanged depend on tab index equalling page index.
        addTabPage(KOROKORO_TAG, getText(R.string.stampTabIndexKorokoro)
                .toString(), getResources().getDrawable(
                        R.drawable.tab_icon_korokoro), mPage2);
        addTabPage(BALOON_TAG, getText(R.string.stampTabIndexBaloon).toString(),
                getResources().getDrawable(R.drawable.tab_icon_baloon), mPage3);
        addTabPage(MESSAGE_TAG, getText(R.string.stampTabIndexMessage).toString(),
                getResources().getDrawable(R.drawable.tab_icon_message), mPage4);
    }

    /**
     * タブページを追加する。
     * 
     * @param tag
     *            タブID
     * @param label
     *            タブ名
     * @param icon
     * @param page
     */
    private void addTabPage(String tag, String label, Drawable icon, View page) {
        // タブを生成
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(label, icon);

        // ダミーコンテンツを使用
        tabSpec.setContent(new DummyTabFactory(getApplicationContext()));
        // The tab itself gets placeholder content from DummyTabFactory; what the user sees is the
        // pager page appended next at the same index.
        mTabHost.addTab(tabSpec);
        mPageList.add(page);
        // Without this notification the pager would keep reporting the page count it had before
        // the append.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * 初期状態にする.
     * <p>
     * 引数の状態
     */
    private void setInitialView() {
        // 1.Tabの復元
        mTabHost.setCurrentTabByTag(mNowTab);

        // 2.ページの復元
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());

        // 3.スタンプの復元
        if (INITIALIZATION != mNowSelectedStampPosition) {
            // Runs only when a position was passed in. For example, tag "tag2" with position 5
            // marks korokoro entry 5 as selected and scrolls that grid to it. The position must be
            // below the list size or get throws, so it only points at the same stamp while the
            // list order (downloads first, then built-ins) is unchanged.
            if (STAMP_TAG.equals(mNowTab)) {
                mStampValuesList.get(mNowSelectedStampPosition).setSelected(true);
                // setSelection scrolls the grid so the restored item is in view.
                mStampGridView.setSelection(mNowSelectedStampPosition);
            } else if (KOROKORO_TAG.equals(mNowTab)) {
                mKorokoroStampValuesList.get(mNowSelectedStampPosition).setSelected(
                        true);
                mKorokoroStampGridView.setSelection(mNowSelectedStampPosition);
            } else if (BALOON_TAG.equals(mNowTab)) {
                mBaloonValuesList.get(mNowSelectedStampPosition).setSelected(true);
                mBaloonStampGridView.setSelection(mNowSelectedStampPosition);
            } else if (MESSAGE_TAG.equals(mNowTab)) {
            	mMessageStampValuesList.get(mNowSelectedStampPosition).setSelected(
            			true);
            	mMessageStampGridView.setSelection(mNowSelectedStampPosition);
            }
        }
    }

    /**
     * EditPictureActivityから渡されたTabIDと連番選択を保持する。
     */
    private void getTabIdAndPositionForEditPictureActivity() {
        // Reads the extras by the same key strings, spelled as they stand, that
        // returnForEditPictureActivity writes. A missing position extra defaults to INITIALIZATION
        // (-1), which makes setInitialView skip restoring a stamp.
        Intent intent = getIntent();

        // EditPictureActivityから渡されたTabIDを取得する。
        mNowTab = intent.getStringExtra("ExtraKeyTagId");
        Log.d(TAG, "getTabIdAndPositionForEditPictureActivity() EditPictureから渡されたTAGは？." + mNowTab);

        Parcelable[] pa = getIntent()
                .getParcelableArrayExtra("ExtraKeyBitMap");

        if (pa != null) {
            // Only the last element of the array is kept in mNowBitmap; a null or empty array
            // leaves the field unchanged.
            for (int i = 0; i < pa.length; i++) {
                mNowBitmap = (Bitmap) pa[i];
            }
        }

        // EditPictureActivityから渡された連番を取得する。
        mNowSelectedStampPosition = intent.getIntExtra(
                "ExtraKyeStampGridPosition", INITIALIZATION);
        Log.d(TAG, "getTabIdAndPositionForEditPictureActivity() EditPictureから渡されたpositionは？."
                + mNowSelectedStampPosition);
    }

    private void clearGridView() {
        // Detaching the adapters drops the grids' references to them and their value lists; this
        // needs all four grids to exist, so it cannot run before makePage.
        mStampGridView.setAdapter(null);
        mKorokoroStampGridView.setAdapter(null);
        mBaloonStampGridView.setAdapter(null);
        mMessageStampGridView.setAdapter(null);
    }

    /**
     * スタンプの保持リストを生成する.
     * @param mStampFileNamePathList ダウンロードしたファイル名リスト
     * @param mDefaultStampIDList 組み込みスタンプのリソースIDリスト
     * @return */
    private ArrayList<StampSelectValue> createStampList(
            ArrayList<String> mStampFileNamePathList,
            ArrayList<Integer> mDefaultStampIDList) {
        // スタンプビットマップリスト
        Log.d(TAG, " createStampBitmapList start");
        // Downloaded entries come first and built-in entries after them, and grid positions follow
        // that order. For example, 2 downloaded files and 10 resource IDs give positions 0 to 1
        // for the files and 2 to 11 for the resources. Two empty lists give an empty grid.
        ArrayList<StampSelectValue> stampValuesList  = new ArrayList<StampSelectValue>();
        // ダウンロードしたスタンプ
        for (int i = 0; i < mStampFileNamePathList.size(); i++) {
            stampValuesList.add(new StampSelectValue(mStampFileNamePathList.get(i), true, false));
        }
        // ドローナブルスタンプ
        for (int i = 0; i < mDefaultStampIDList.size(); i++) {
            stampValuesList.add(new StampSelectValue(mDefaultStampIDList.get(i), false, false));
        }
        Log.d(TAG, " createStampBitmapList stop.");
        return stampValuesList ;
    }

    /**
     * スタンプタブおよびダウンロードしたスタンプ画像をクリックしたあとの対応.
     * 
     * @param parent 親Viewの種別（スタンプ、コロコロ、吹き出し）
     * @param view 親から見た選択Viewの表示状態
     * @param position クリックしたViewの表示座標
     * @param id クリックしたViewのID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(TAG, "onItemClick() start.");
        // Only taps on the four stamp grids are handled; events from any other adapter view are
        // ignored.
        if (parent == mStampGridView || parent == mKorokoroStampGridView ||
        		parent == mBaloonStampGridView || parent == mMessageStampGridView) {
            onItemClickStampGridView(parent, position);
        }
        Log.d(TAG, "onItemClick StampGridView stop");
    }

    /**
     * グリッドスタンプをクリックしたあとの対応。
     * 
     * @param parent 親のView
     * @param position クリックしたViewの表示座標
     */
    private void onItemClickStampGridView(AdapterView<?> parent, int position) {
        ArrayList<StampSelectValue> selectStampValuesList = new ArrayList<StampSelectValue>();

        // The grid is matched by identity to the list its adapter shows. The position is stored in
        // mNowSelectedStampPosition before returnForEditPictureActivity runs, because that method
        // reads the field rather than taking the position as a parameter.
        if (parent == mStampGridView) {
            selectStampValuesList = mStampValuesList;
        }
        if (parent == mKorokoroStampGridView) {
            selectStampValuesList = mKorokoroStampValuesList;
        }
        if (parent == mBaloonStampGridView) {
            selectStampValuesList = mBaloonValuesList;
        }
        if (parent == mMessageStampGridView) {
            selectStampValuesList = mMessageStampValuesList;
        }

        // 選択連番を退避
        mNowSelectedStampPosition = position;

        // 選択状態にセット
        selectStampValuesList.get(mNowSelectedStampPosition).setSelected(true);
        ((StampSelectAdapter) parent.getAdapter()).notifyDataSetChanged();

        // イベント送信パラメータ用
        String mFileName;

        // EditPictureActivityにフィードバックを行う。
        returnForEditPictureActivity(selectStampValuesList);

        // イベント送信 = スタンプを選択したことの記録
        // ユーザーのダウンロードしたスタンプチェックによる。
        boolean mFlag = selectStampValuesList.get(position).isFileNameFlag();
        // The analytics label is the downloaded file name for file-backed stamps, or the
        // resource's entry name for built-in ones.
        if (mFlag) {
            mFileName = selectStampValuesList.get(position).getStampFileName();
            Log.d(TAG, mFileName);
        } else {
            // リソースIDリスト
            int resourceID = selectStampValuesList.get(position).getDefaultStampID();
            // getResourceEntryName returns just the name part of the resource, without package or
            // type prefix.
            mFileName = getResources().getResourceEntryName(resourceID);
            Log.d(TAG, mFileName);
        }
        // setResult has already run inside returnForEditPictureActivity, so finish hands the
        // chosen stamp back to the caller with RESULT_OK.
        trackEvent("View", "Touched", mFileName, 1);
        finish();
    }

    /**
     * クリックしたときの反応をセット
     * 
     * @param view 押されたView
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED
            // and no extras.
            case R.id.stamp_cancel:
                // 選択せずにActivityを終了。
                finish();
                break;

            // さらに追加ボタン（ストアへの誘導）
            case R.id.stamp_more:
                // The tracking event is only sent when onClickStampBilling returns normally; a
                // RakugakiException skips it and goes to handleException.
                try {
                    onClickStampBilling();
                    // イベント送信 = DL画面へ遷移したことの記録
                    trackEvent("Button", TAG, "StampBilling");
    
                } catch (RakugakiException e) {
                    handleException(e);
                }
                break;
        }
    }

    /**
     * スタンプ管理画面への移動処理.
     */
    private void onClickStampBilling() throws RakugakiException {
        // 購入したスタンプIDが無い場合
        if (!RakugakiCameraUtility.hasGotPurchasedProductInfo(getApplicationContext())) {
            // ダイアログを表示する
            AlertDialog dialog = RakugakiCameraUtility.createNotHavePurchaseHistoryDialog(this);
            // With no purchase record, only a dialog is shown and this screen stays open.
            dialog.show();
        } else {
            // Otherwise the billing page is started and this screen closes without a result, so
            // the caller sees RESULT_CANCELED.
            Intent intent = RakugakiCameraUtility.createStampBillingPage(getApplicationContext());
            startActivity(intent);
            finish();
        }

    }

    /**
     * EditPictureActivityに戻す。
     * 
     * @param values 選んだスタンプ画像
     */
    private void returnForEditPictureActivity(ArrayList<StampSelectValue> values) {
        Log.d(TAG, "returnForEditPictureActivity start");
        // The launching intent is reused as the result, so the extras written below replace
        // incoming values under the same keys, and any other incoming extras are passed back
        // unchanged.
        Intent intent = getIntent();
        /*
         * ダウンロードスタン、もしくは組み込みスタンプかの判別 trueは前者 falseは後者
         */
        boolean isFileName = values.get(mNowSelectedStampPosition).isFileNameFlag();
        // trueの場合
        if (isFileName) {
            // Downloaded stamps are decoded at full size without mOpt, unlike the sampled decode
            // used for grid cells; decodeFile returns null when the file cannot be decoded.
            String path = "data/data/" + getPackageName() + "/files/"
                    + values.get(mNowSelectedStampPosition).getStampFileName();
            mNowBitmap = BitmapFactory.decodeFile(path);
            Log.d(TAG, "Bitmapは？" + mNowBitmap);
        } else {
            // falseの場合
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // もとのイメージサイズで取得する
            opt.inScaled = false;
            // inScaled false stops the decoder from scaling the resource for screen density, so
            // the returned bitmap keeps the pixel size stored in the resource.
            mNowBitmap = BitmapFactory.decodeResource(getResources(),
                    values.get(mNowSelectedStampPosition).getDefaultStampID(), opt);

            Log.d(TAG, "Bitmapは？" + mNowBitmap);
        }

        // 選択したTabID（tag1は「スタンプ」、tag2は「コロコロスタンプ」、tag3は吹き出し、tag4はメッセージ）
        String mNowTagId = mTabHost.getCurrentTabTag();
        Log.d(TAG, "returnForEditPictureActivity mNowTagId =" + mNowTagId);
        // The style extra is 2 only for the korokoro tab; the stamp, balloon and message tabs all
        // send 1.
        if (mNowTagId.equals(KOROKORO_TAG)) {
            // コロコロなら2
            intent.putExtra("ExtraKyeStyle", 2);
        } else {
            // 通常は1
            intent.putExtra("ExtraKyeStyle", 1);
        }
        // TAGID
        intent.putExtra("ExtraKeyTagId", mNowTagId);

        // スタンプの選択号をEditPictureActivityに渡す
        intent.putExtra("ExtraKyeStampGridPosition",
                mNowSelectedStampPosition);

        // スタンプのビットマップをEditPictureActivityに渡す
        intent.putExtra("ExtraKeyBitMap",
                mNowBitmap);

        // The result is only recorded here; it reaches the caller when finish is called in
        // onItemClickStampGridView.
        setResult(RESULT_OK, intent);
    }

    /**
     * Exceptionを処理する.
     * @param exception Exception
     */
    private void handleException(RakugakiException exception) {

        // A dialog is shown only when the exception carries a message ID that Utility does not
        // treat as null or empty; otherwise nothing is shown.
        Messages.MessageId messageid = exception.getMessageId();

        if (!Utility.isNullOrEmpty(messageid)) {
            AlertDialog alertDialog = MessageUIFactory.createCommonDialog(this, messageid);

            alertDialog.show();
        }

    }

    /**
     * タブIDに対応するスタンプの保持リストを作成する.
     * @param tabId タブID
     * @return スタンプの保持リスト
     */
    public ArrayList<StampSelectValue> createBitmapList(String tabId) {
        Log.d(TAG, "createBitmapList start");
        // StampFactory supplies per-tab data: its SQLite type selects that tab's downloaded file
        // names in BillingInfoDB, and its resource ID list gives the built-in stamps.
        // createStampList then merges the two.
        BillingInfoDB billingInfoDB = new BillingInfoDB(getApplicationContext());
        StampInformation stampInformation = StampFactory.makeStampData(tabId);

        // ダウンロードしたスタンプのファイル名リスト
        ArrayList<String> mFileNameList = billingInfoDB.getDownloadedStampName(stampInformation.getSQLiteType());

        // 組み込みスタンプのリソースIDリスト
        ArrayList<Integer> defaultStampResourceIdList = stampInformation.getResourceIDList();

        ArrayList<StampSelectValue> stampValuesList = createStampList(mFileNameList, defaultStampResourceIdList);
        Log.d(TAG, "recycleBitmap finish");
        return stampValuesList;
    }

    /**
     * 縦横切り替え時の調整.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 通常処理
        super.onConfigurationChanged(newConfig);
    }


    /**
     * キーイベントをフックするメソッド.
     * <li>検索キーが押されたときに動作するようにする。
     * 
     * @param event
     *            KeyEvent
     * @return キーイベントが発生した場合はtrue,それ以外はfalse
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // キーが押された
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A search key press is consumed here so it never reaches the default handling; every
            // other key, and the search key's release, falls through to super.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_SEARCH: {
                    // 検索の動作をさせないようにする
                    return true;
                }
            }
        }
        // 通常のキーイベントの処理
        return super.dispatchKeyEvent(event);
    }

    /**
     * スクロールを繰り返したときのメソッド
     * @param view スクロールするGridview
     * @param firstVisibleItem 先頭の表示位置
     * @param visibleItemCount 表示されている個数
     * @param totalItemCount 総合計
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * スクロールするときに呼び出す。
     * @param view スクロールするGridview
     * @param scrollState スクロールの状態
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 呼び出すスタンプのリストを決める
        ArrayList<StampSelectValue> selectStampValuesList = new ArrayList<StampSelectValue>();

        // Picks the list that shares indices with the grid that changed scroll state, using the
        // same identity matching as the click handler.
        if (view == mStampGridView) {
            selectStampValuesList = mStampValuesList;
        }
        if (view == mKorokoroStampGridView) {
            selectStampValuesList = mKorokoroStampValuesList;
        }
        if (view == mBaloonStampGridView) {
            selectStampValuesList = mBaloonValuesList;
        }
        if (view == mMessageStampGridView) {
        	selectStampValuesList = mMessageStampValuesList;
        }

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                // フリックが終わり完全に停止した状態の時
                Log.d(TAG, "SCROLL_STATE_IDLE.");
                // From here isScrolling reports false until the next touch scroll or fling.
                sIsScrolling = false;

                // 表示
                Bitmap bitmap;
                // 表示部の最初のViewを取得
                int first = view.getFirstVisiblePosition();
                // 表示されている個数を取得
                int count = view.getChildCount();
                // 表示されている部分のBitmapを更新する
                for (int i = 0; i < count; i++) {
                    // Child indices are relative to the first visible cell, so first + i maps back
                    // to the list. For example, with first = 12, the child at i = 3 is list entry
                    // 15.
                    View v = view.getChildAt(i);
                    // 表示座標を取得する
                    int positon = first + i;
                    // Only cells whose view tag is set get an image decoded here; cells without a
                    // tag are left unchanged.
                    if (v.getTag() != null) {
                        // フラグを取得する
                        boolean flag = selectStampValuesList.get(positon)
                                .isFileNameFlag();
                        /*
                         * ダウンロードスタン、もしくは組み込みスタンプかの判別 trueは前者 falseは後者
                         */
                        if (flag) {
                            // data/dataから
                            String path = "data/data/" + getPackageName()
                                    + "/files/"
                                    + selectStampValuesList.get(positon)
                                            .getStampFileName();
                            Log.d(TAG, "makeBitmapList パスは？" + path);
                            // Downloaded files are decoded with the shared sampled options mOpt,
                            // giving smaller bitmaps than the full-size decode used on selection.
                            bitmap = BitmapFactory.decodeFile(path, mOpt);
                            Log.d(TAG, "makeBitmapList data/dataから取得したBitmapは？"
                                    + bitmap);

                        } else {
                            // リソースIDから
                            Log.d(TAG, "makeBitmapList リソースID start");
                            // Built-in stamps are decoded from their resource ID with the same
                            // sampled options.
                            bitmap = BitmapFactory.decodeResource(
                                    getResources(), selectStampValuesList
                                            .get(positon).getDefaultStampID(),
                                    mOpt);

                            Log.d(TAG, "makeBitmapList mStampBitmapList size"
                                    + selectStampValuesList.size());
                            Log.d(TAG, "makeBitmapList リソースID end");
                        }

                        // The decoded bitmap goes into the cell's stampculum image view, and that
                        // view's tag is cleared afterwards.
                        iView = (ImageView) v.findViewById(R.id.stampculum);
                        iView.setImageBitmap(bitmap);
                        iView.setTag(null);

                    }

                }

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                /*
                 * 画面に触れて、直接スクロール操作をしている時フリックした場合、実際に動いてなくても発生しっぱなし
                 * このタイミングでは画像が表示されっぱなし
                 */
                Log.d(TAG, "SCROLL_STATE_TOUCH_SCROLL.");
                // Touch scrolling marks a scroll in progress; images are only refreshed once the
                // state returns to idle.
                sIsScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // フリック操作で、実際に動いている状態

                // 表示を止める
                Log.d(TAG, "SCROLL_STATE_FLING.");
                // A fling also counts as scrolling until the grid reports idle.
                sIsScrolling = true;
                break;

        }

        Log.d(TAG, "onScrollStateChanged stop.");
    }

    /**
     * スクロール中？
     */
    public static boolean isScrolling() {
        // Static, so any code can read the flag without holding this activity; it is shared by all
        // four grids and by every instance.
        Log.d(TAG, "isScrolling start.");
        Log.d(TAG, "isScrolling スクロール中？." + sIsScrolling);
        Log.d(TAG, "isScrolling stop.");
        return sIsScrolling;
    }

    /**
     * ページ変更リスナー
     * @param position タブID
     * @param positionOffset タブ開始位置（画面の何割か）
     * @param positionOffsetPixels タブ開始位置（ピクセル数）
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * ページ選択リスナー
     * @param position 選択されたページの位置
     */
    @Override
    public void onPageSelected(int position) {
        // Descendant focus on the tab widget is blocked while the tab follows a swipe, so its
        // children don't take focus away from the pager, and the previous setting is restored
        // right after. setCurrentTab triggers onTabChanged, which sets the pager to the page it is
        // already on.
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        // Switching pages clears the scroll flag, since the grid that was scrolling may not get
        // its idle callback after it leaves the screen.
        sIsScrolling = false;
    }

    /**
     * ページスクロール状態を監視
     * @param scrollState スクロールの状態
     */
    @Override
    public void onPageScrollStateChanged(int scrollState) {

    }

    /**
     * Tabが変化したときに呼ばれるリスナ.
     * <li>Tabの状態をViewPagerにセットする。
     */
    @Override
    public void onTabChanged(String tagId) {
        // Tab index equals page index because addTabPage adds each tab and its page together, so
        // tapping a tab moves the pager to the same index.
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);
        // Reset for the same reason as in onPageSelected: a page change can leave the previous
        // grid's scroll state unfinished.
        sIsScrolling = false;
    }
}
