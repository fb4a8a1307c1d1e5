/*
 * Shows a full-screen pen color picker with three tabs (plain, bordered and neon), each a GridView
 * of PenSelectValue items built from the parallel color and drawable tables below. The caller
 * passes the starting tab tag and a color position as intent extras. onCreate builds the TabHost
 * and ViewPager first, then fills the three lists, grids and pages, and then jumps to that tab.
 * The TabHost and ViewPager keep each other in step through onTabChanged and onPageSelected, which
 * works because tabs and pages are added in the same order. Tapping a color marks it selected,
 * writes color, style, position and tab tag into the result intent, logs an analytics event and
 * closes; the cancel button closes without setting any result.
 */
package jp.co.lorvevio;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.adapter.PenColorSelectAdapter;
import jp.co.lorvevio.android.rakugaki.adapter.TabPagerAdapter;
import jp.co.lorvevio.android.rakugaki.factory.DummyTabFactory;
import jp.co.lorvevio.android.rakugaki.vo.PenSelectValue;
import jp.co.lorvevio.util.Log;

/**
 * 50音お絵かき.
 * ペンカラー選択画面
 */
public class PenSelectActivity extends GoogleAnalyticsActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	/** ログ出力用TAG. */
	private static final String TAG = PenSelectActivity.class.getSimpleName();

	/*****************************************************
	 * タブ用定数
	 *****************************************************/
	/** 通常. */
	public static final String NORMAL_TAG = "tag1";
	/** フチ文字. */
	public static final String BORDER_TAG = "tag2";
	/** ネオン. */
	public static final String NEON_TAG = "tag3";
	/** 消しゴム. */
	public static final String ERASER_TAG = "tag4";

	/*****************************************************
	 * 添字について:ModificationPenButtonと同様に行う。
	 * ex.タグが通常の場合。 
	 * 通常が0番目、フチが1番目、ネオンが2番目。 
	 * 通常のカラーが変更された場合、ModificationPenButtonの0番目のリソース(カラー)を変更する。
	 *****************************************************/
	/**
	 *  色の定数.
	 *  テーブル準拠
	 */
	public static final int[] PEN_COLOR_IDS = { R.color.pen_select_white, R.color.pen_select_pink1,
			R.color.pen_select_pink2, R.color.pen_select_pink3, R.color.pen_select_purple1,
			R.color.pen_select_purple2, R.color.pen_select_purple3, R.color.pen_select_purple4,
			R.color.pen_select_red1, R.color.pen_select_red2, R.color.pen_select_red3, R.color.pen_select_brown1,
			R.color.pen_select_brown2, R.color.pen_select_orange, R.color.pen_select_yellow1,
			R.color.pen_select_yellow2, R.color.pen_select_yellow3, R.color.pen_select_yellow4,
			R.color.pen_select_green1, R.color.pen_select_green2, R.color.pen_select_green3,
			R.color.pen_select_green4, R.color.pen_select_blue1, R.color.pen_select_blue2,
			R.color.pen_select_blue3, R.color.pen_select_blue4, R.color.pen_select_blue5, R.color.pen_select_blue6,
			R.color.pen_select_blue7, R.color.pen_select_gray1, R.color.pen_select_gray2, R.color.pen_select_black };

	/**.
	 * フチ付き テーブル1から選択可能
	 */
	public static final int[] BORDER1_PEN_COLOR_IDS = { R.color.pen_select_purple4, R.color.pen_select_red1,
			R.color.pen_select_red2, R.color.pen_select_orange, R.color.pen_select_yellow4,
			R.color.pen_select_green2, R.color.pen_select_green3, R.color.pen_select_blue1, R.color.pen_select_blue6 };

	/**.
	 * フチ付き テーブル2から選択可能
	 */
	public static final int[] BORDER2_PEN_COLOR_IDS = { R.color.pen_select_purple4, R.color.pen_select_red1,
			R.color.pen_select_red2, R.color.pen_select_orange, R.color.pen_select_yellow4,
			R.color.pen_select_green2, R.color.pen_select_green3, R.color.pen_select_blue1, R.color.pen_select_blue6,
			R.color.pen_select_black };

	/**.
	 * ネオン テーブル1から選択可能
	 */
	public static final int[] NEON1_PEN_COLOR_IDS = { R.color.pen_select_neon_purple1,
			R.color.pen_select_neon_pink1, R.color.pen_select_neon_red1, R.color.pen_select_neon_orange,
			R.color.pen_select_neon_yellow1, R.color.pen_select_neon_green1, R.color.pen_select_neon_green2,
			R.color.pen_select_neon_blue1, R.color.pen_select_neon_blue2 };

	/**.
	 * ネオン テーブル2から選択可能
	 */
	public static final int[] NEON2_PEN_COLOR_IDS = { R.color.pen_select_neon_purple1,
			R.color.pen_select_neon_pink1, R.color.pen_select_neon_red1, R.color.pen_select_neon_orange,
			R.color.pen_select_neon_yellow1, R.color.pen_select_neon_green1, R.color.pen_select_neon_green2,
			R.color.pen_select_neon_blue1, R.color.pen_select_neon_blue2 };

	/** 色のリソースID. テーブル準拠*/
	public static final int[] PEN_COLOR_RESOURCES_IDS = { R.drawable.select_color_white,
			R.drawable.select_color_pink1, R.drawable.select_color_pink2, R.drawable.select_color_pink3,
			R.drawable.select_color_purple1, R.drawable.select_color_purple2, R.drawable.select_color_purple3,
			R.drawable.select_color_purple4, R.drawable.select_color_red1, R.drawable.select_color_red2,
			R.drawable.select_color_red3, R.drawable.select_color_brown1, R.drawable.select_color_brown2,
			R.drawable.select_color_orange, R.drawable.select_color_yellow1, R.drawable.select_color_yellow2,
			R.drawable.select_color_yellow3, R.drawable.select_color_yellow4, R.drawable.select_color_green1,
			R.drawable.select_color_green2, R.drawable.select_color_green3, R.drawable.select_color_green4,
			R.drawable.select_color_blue1, R.drawable.select_color_blue2, R.drawable.select_color_blue3,
			R.drawable.select_color_blue4, R.drawable.select_color_blue5, R.drawable.select_color_blue6,
			R.drawable.select_color_blue7, R.drawable.select_color_gray1, R.drawable.select_color_gray2,
			R.drawable.select_color_black };

	/**. フチ付き テーブル1から選択可能*/
	public static final int[] BORDER1_PEN_COLOR_RESOURCES_IDS = { R.drawable.select_color_purple4_border1,
			R.drawable.select_color_red1_border1, R.drawable.select_color_red2_border1,
			R.drawable.select_color_orange_border1, R.drawable.select_color_yellow4_border1,
			R.drawable.select_color_green2_border1, R.drawable.select_color_green3_border1,
			R.drawable.select_color_blue1_border1, R.drawable.select_color_blue6_border1 };

	/**.フチ付き テーブル2から選択可能 */
	public static final int[] BORDER2_PEN_COLOR_RESOURCES_IDS = { R.drawable.select_color_purple4_border2,
			R.drawable.select_color_red1_border2, R.drawable.select_color_red2_border2,
			R.drawable.select_color_orange_border2, R.drawable.select_color_yellow4_border2,
			R.drawable.select_color_green2_border2, R.drawable.select_color_green3_border2,
			R.drawable.select_color_blue1_border2, R.drawable.select_color_blue6_border2,
			R.drawable.select_color_black_border2 };

	/**. ネオン テーブル1から選択可能 */
	public static final int[] NEON1_PEN_COLOR_RESOURCES_IDS = { R.drawable.select_color_neon1_purple1,
			R.drawable.select_color_neon1_pink1, R.drawable.select_color_neon1_red1,
			R.drawable.select_color_neon1_orange, R.drawable.select_color_neon1_yellow1,
			R.drawable.select_color_neon1_green1, R.drawable.select_color_neon1_green2,
			R.drawable.select_color_neon1_blue1, R.drawable.select_color_neon1_blue2 };

	/**. ネオン テーブル2から選択可能 */
	public static final int[] NEON2_PEN_COLOR_RESOURCES_IDS = { R.drawable.select_color_neon2_purple1,
			R.drawable.select_color_neon2_pink1, R.drawable.select_color_neon2_red1,
			R.drawable.select_color_neon2_orange, R.drawable.select_color_neon2_yellow1,
			R.drawable.select_color_neon2_green1, R.drawable.select_color_neon2_green2,
			R.drawable.select_color_neon2_blue1, R.drawable.select_color_neon2_blue2 };

	/** gridViewにセットする色リスト(色コードリスト). */
	private ArrayList<PenSelectValue> mPenColorIDList;
	/** gridViewにセットする色リスト(フチ色コードリスト). */
	private ArrayList<PenSelectValue> mBorderPenColorIDList;
	/** gridViewにセットする色リスト(ネオンカラーコードリスト). */
	private ArrayList<PenSelectValue> mNeonPenColorIDList;

	/** 戻り値とするカラーコード. */
	private int mColor = R.color.pen_select_white;
	/** 戻り値とするカラーコード(フチ). */
	private int mBorderColor = R.color.pen_select_purple4;
	/** 戻り値とするカラーコード(ネオン). */
	private int mNeonColor = R.color.pen_select_neon_purple1;

	/** ペンカラーグリッドビュー. */
	private GridView mPenColorGridView;
	/** フチカラーグリッドビュー. */
	private GridView mBorderPenColorGridView;
	/** ネオンカラーグリッドビュー. */
	private GridView mNeonPenColorGridView;

	/** intent. */
	private Intent mIntent;
	/** 選択中の色のポジション. */
	private int mPastColorPosition = 0;
	/** 選択中のフチ色ポジション. */
	private int mPastBorderColorPosition = 0;
	/** 選択中のネオン色ポジション. */
	private int mPastNeonColorPosition = 0;
	/** 所持しているタブID. */
	private String mNowTab = NORMAL_TAG;
	/** コンテキスト. */
	private Context mContext;

	/** キャンセルボタン. */
	private Button mPenCancelButton;

	/** タブホスト. */
	private TabHost mTabHost;
	/** ViewPager.
	 *  スクロールした際にタブをセットする
	 *  */
	private ViewPager mViewPager;
	/**
	 * 所持しているView
	 * リスト数は3固定 リストの順番はtab1->タブ1 , tab2->タブ2, tab3->タブ3
	 */
	private ArrayList<View> mPageList;

	/**
	 * The page list is created here, before onCreate, because makeLayout hands this same instance
	 * to the pager adapter before any page has been added to it.
	 */
	public PenSelectActivity() {
		super();
		mPageList = new ArrayList<View>();
	}

	/**
	 * 生成処理.
	 * @param savedInstanceState Bundle
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate start");
		super.onCreate(savedInstanceState);
		// The intent is kept in a field because resetOfInitialValue reads the color position extra
		// from it later, while makeLayout is running.
		this.mIntent = this.getIntent();
		this.mContext = this.getApplicationContext();

		// 前画面からタグIDを受取
		this.mNowTab = this.mIntent.getStringExtra("ExtraKeyPenTagId");
		Log.d(TAG, "getTabIdAndPositionForEditPictureActivity() EditPictureから渡されたTAGは？." + this.mNowTab);
		// Must run after the tab tag is read, since the layout step uses mNowTab to decide which
		// list takes the incoming color position.
		this.makeLayout();
		Log.d(TAG, "onCreate stop");
	}

	/**
	 * Only logs and delegates; no state is prepared on start.
	 */
	@Override
	public final void onStart() {
		Log.d(TAG, "onStart start.");
		super.onStart();
	}

	/**
	 * 再開処理.
	 */
	@Override
	public final void onResume() {
		// Nothing is refreshed on resume; the lists, grids and pages built in onCreate are reused
		// as they are.
		Log.d(TAG, "onResume start.");
		super.onResume();
	}

	/**
	 * 再開処理.
	 */
	@Override
	public final void onRestart() {
		Log.d(TAG, "onRestart start.");
		super.onRestart();
	}

	/**
	 * 破壊処理.
	 */
	@Override
	public final void onDestroy() {
		Log.d(TAG, "onDestroy start.");
		super.onDestroy();
		// Runs after super.onDestroy and dereferences all three grid fields, so it expects
		// makeLayout to have assigned each of them.
		this.clearGridView();
	}

	/**
	 * レイアウト作成.
	 */
	private void makeLayout() {
		Log.d(TAG, "makeLayout() start");
		// タイトル消去
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content is set only after requestWindowFeature, because Android refuses window feature
		// requests once content has been added.
		this.setContentView(R.layout.activity_pen_select);
		// ステータスバーを消去
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ダイアログのサイズをフルサイズのする。
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The attributes object is edited and then written back with setAttributes; the size
		// change only takes effect through that call.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		// TabHost.setup must run before addTabPage calls addTab, as a TabHost found by id is not
		// usable for adding tabs until then.
		this.mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		this.mTabHost.setup();
		this.mTabHost.setOnTabChangedListener(this);

		// The pager must exist before makePage, because addTabPage notifies its adapter each time
		// a page is appended.
		this.mViewPager = (ViewPager) this.findViewById(R.id.pager);
		// The adapter receives the same list instance that addTabPage later fills and notifies it
		// of, so the three pages it shows are the ones makePage appends, in tab order: normal,
		// border, neon.
		this.mViewPager.setAdapter(new TabPagerAdapter(this.mPageList));
		this.mViewPager.setOnPageChangeListener(this);

		this.mPenCancelButton = (Button) this.findViewById(R.id.pen_cancel);
		this.mPenCancelButton.setOnClickListener(this);
		// makePage needs both the TabHost and the ViewPager to be ready, and setInitialPosition
		// needs all three tabs to exist, so these last calls must stay in this order.
		this.makePage();
		// ペンカラー選択の初期位置のセット
		this.setInitialPosition();
	}

	/**
	 * ページを作成する.
	 */
	private void makePage() {
		int layoutResourceID = this.selectPageLayoutView();
		// ペン選択グリッドビューセット
		LayoutInflater inflater = this.getLayoutInflater();
		// One inflated layout holds all three page containers and their grids;
		// selectPageLayoutView supplies the portrait or landscape variant.
		View incLayout = inflater.inflate(layoutResourceID, null);
		// The color lists must be built before the adapters below are created, since each adapter
		// is given the list instance along with the selected flag set on it here.
		this.resetOfInitialValue();

		// 通常
		LinearLayout mPage1 = (LinearLayout) incLayout.findViewById(R.id.content1);
		this.mPenColorGridView = (GridView) incLayout.findViewById(R.id.penColorGrid);
		// All three grids share this activity as their click listener; onItemClick tells them
		// apart by comparing the parent with each grid field.
		this.mPenColorGridView.setOnItemClickListener(this);
		this.mPenColorGridView.setAdapter(new PenColorSelectAdapter(this.mContext, this.mPenColorGridView,
				this.mPenColorIDList));
		// Moves the grid's selection to the saved position so the chosen color starts in view; for
		// the two tabs that were not passed in, this position stays 0.
		this.mPenColorGridView.setSelection(this.mPastColorPosition);

		// フチ付き
		LinearLayout mPage2 = (LinearLayout) incLayout.findViewById(R.id.content2);
		this.mBorderPenColorGridView = (GridView) incLayout.findViewById(R.id.border1PenColorGrid);
		this.mBorderPenColorGridView.setOnItemClickListener(this);
		this.mBorderPenColorGridView.setAdapter(new PenColorSelectAdapter(this.mContext,
				this.mBorderPenColorGridView, this.mBorderPenColorIDList));
		this.mBorderPenColorGridView.setSelection(this.mPastBorderColorPosition);

		// ネオン
		LinearLayout mPage3 = (LinearLayout) incLayout.findViewById(R.id.content3);
		this.mNeonPenColorGridView = (GridView) incLayout.findViewById(R.id.border2PenColorGrid);
		this.mNeonPenColorGridView.setOnItemClickListener(this);
		this.mNeonPenColorGridView.setAdapter(new PenColorSelectAdapter(this.mContext, this.mNeonPenColorGridView,
				this.mNeonPenColorIDList));
		this.mNeonPenColorGridView.setSelection(this.mPastNeonColorPosition);

		// タブとViewPagerにページを追加
		this.addTabPage(NORMAL_TAG, null, this.getResources().getDrawable(R.drawable.select_color_red2), mPage1);
		// Tabs get an icon only (the label is null) and are added in the order normal, border,
		// neon, so tab index 0, 1, 2 matches the page index in mPageList; onTabChanged and
		// onPageSelected depend on that match.
		this.addTabPage(BORDER_TAG, null, this.getResources().getDrawable(R.drawable.select_color_red2_border1), mPage2);
		this.addTabPage(NEON_TAG, null, this.getResources().getDrawable(R.drawable.select_color_neon1_red1), mPage3);

	}

	/**
	 * 画面に合ったレイアウトを選択する.
	 * @return レイアウトID
	 */
	private int selectPageLayoutView() {
		// Portrait is the default, and only ORIENTATION_LANDSCAPE switches layouts, so square or
		// undefined orientations also get the portrait layout.
		int retLayout = R.layout.activity_pen_select_portrait;
		Configuration config = this.getResources().getConfiguration();
		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			retLayout = R.layout.activity_pen_select_landscape;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		default:
			break;
		}
		return retLayout;
	}

	/**
	 * タブとViewPagerに要素を追加する.
	 * @param tag 識別子
	 * @param label ラベルテキスト
	 * @param drawable ラベル画像
	 * @param page ViewPage
	 */
	private void addTabPage(String tag, String label, Drawable drawable, View page) {
		// The drawable becomes the tab icon. The tab's own content comes from DummyTabFactory,
		// while the view the user actually sees is the page handed to the ViewPager.
		TabHost.TabSpec tab = this.mTabHost.newTabSpec(tag).setIndicator(label, drawable);
		tab.setContent(new DummyTabFactory(this.getApplicationContext()));
		this.mTabHost.addTab(tab);
		// ViewPagerに要素追加
		this.mPageList.add(page);
		// Without this notify, the pager adapter would not learn that the shared list grew, and
		// the new page would not show up.
		this.mViewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * カラーコードリストを作成.
	 */
	private void createPenColorIDList() {
		// 色コードとテーブルIDをセットしリストを作成
		this.mPenColorIDList = new ArrayList<PenSelectValue>();
		// Builds one item per entry of PEN_COLOR_IDS (32 in all), pairing index i of the color
		// table with index i of PEN_COLOR_RESOURCES_IDS, so both tables must keep the same length
		// and order. The item at mPastColorPosition is then flagged selected, so that field must
		// be set first and lie within 0 to 31.
		for (int i = 0; i < PenSelectActivity.PEN_COLOR_IDS.length; i++) {
			this.mPenColorIDList.add(new PenSelectValue(PenSelectActivity.PEN_COLOR_IDS[i], 0,
					PenSelectActivity.PEN_COLOR_RESOURCES_IDS[i], false, 0));
		}
		// 選択中の色をセット
		this.mPenColorIDList.get(this.mPastColorPosition).setSelected(true);
	}

	/**
	 * フチペンカラーコードリストを作成.
	 */
	private void createBorderPenColorIDList() {
		// 色コードとテーブルIDをセットしリストを作成
		this.mBorderPenColorIDList = new ArrayList<PenSelectValue>();
		// Joins table 1 (9 items, trailing value 4) and table 2 (10 items, trailing value 5) into
		// 19 positions. For example, position 12 is table 2 index 3, the orange entry.
		for (int i = 0; i < BORDER1_PEN_COLOR_IDS.length; i++) {
			this.mBorderPenColorIDList.add(new PenSelectValue(BORDER1_PEN_COLOR_IDS[i], 0,
					BORDER1_PEN_COLOR_RESOURCES_IDS[i], false, 4));
		}
		for (int i = 0; i < BORDER2_PEN_COLOR_IDS.length; i++) {
			this.mBorderPenColorIDList.add(new PenSelectValue(BORDER2_PEN_COLOR_IDS[i], 0,
					BORDER2_PEN_COLOR_RESOURCES_IDS[i], false, 5));
		}
		// 選択中の色をセット
		this.mBorderPenColorIDList.get(this.mPastBorderColorPosition).setSelected(true);
	}

	/**
	 * ネオンペンカラーコードリストを作成.
	 */
	private void createNeonPenColorIDList() {
		// 色コードとテーブルIDをセットしリストを作成
		this.mNeonPenColorIDList = new ArrayList<PenSelectValue>();
		// Uses the same pattern for neon: table 1 (9 items, trailing value 3) then table 2 (9
		// items, trailing value 6), 18 positions in all. A position of 9 to 17 therefore lands in
		// table 2.
		for (int i = 0; i < NEON1_PEN_COLOR_IDS.length; i++) {
			this.mNeonPenColorIDList.add(new PenSelectValue(NEON1_PEN_COLOR_IDS[i], 0,
					NEON1_PEN_COLOR_RESOURCES_IDS[i], false, 3));
		}
		for (int i = 0; i < NEON2_PEN_COLOR_IDS.length; i++) {
			this.mNeonPenColorIDList.add(new PenSelectValue(NEON2_PEN_COLOR_IDS[i], 0,
					NEON2_PEN_COLOR_RESOURCES_IDS[i], false, 6));
		}
		// 選択中の色をセット
		this.mNeonPenColorIDList.get(this.mPastNeonColorPosition).setSelected(true);
	}

	/**
	 * 初期値をリセット.
	 */
	private void resetOfInitialValue() {
		// 戻り値をリセット
		if (this.mNowTab.equals(BORDER_TAG)) {
			// フチ付きの時
			// 選択中の色をセット
			this.mPastBorderColorPosition = this.mIntent.getIntExtra("ExtraKeyPenColorPosition", 0);
			// カラーコードリストを作成
			this.createPenColorIDList();
			// フチカラーコードリストを作成
			this.createBorderPenColorIDList();
			// All three lists are built in every branch, because makePage gives each grid its list
			// whichever tab was passed; only the passed tab's position comes from the intent, and
			// the others keep 0.
			this.createNeonPenColorIDList();
			// 選択中の色をセット
			this.mBorderColor = this.mBorderPenColorIDList.get(this.mPastBorderColorPosition).getReturnColorCode();
		} else if (this.mNowTab.equals(NEON_TAG)) {
			// 選択中の色をセット
			this.mPastNeonColorPosition = this.mIntent.getIntExtra("ExtraKeyPenColorPosition", 0);
			// カラーコードリストを作成
			this.createPenColorIDList();
			// フチカラーコードリストを作成
			this.createBorderPenColorIDList();
			// Here the extra is read as a position in the 18-item neon list; for example, 10
			// selects the second item of table 2.
			this.createNeonPenColorIDList();
			// 選択中の色をセット
			this.mNeonColor = this.mNeonPenColorIDList.get(this.mPastNeonColorPosition).getReturnColorCode();
		} else {
			// 選択中の色をセット
			this.mPastColorPosition = this.mIntent.getIntExtra("ExtraKeyPenColorPosition", 0);
			// カラーコードリストを作成
			this.createPenColorIDList();
			// フチカラーコードリストを作成
			this.createBorderPenColorIDList();
			// Any tag other than the border or neon tag, including the eraser tag, falls into this
			// branch and treats the extra as a position in the normal list.
			this.createNeonPenColorIDList();
			// 選択中の色をセット
			this.mColor = this.mPenColorIDList.get(this.mPastColorPosition).getReturnColorCode();
		}
	}

	/**
	 * タブのセット位置を変更する.
	 */
	private void setInitialPosition() {
		// After picking the tab by tag, the pager is moved explicitly to that tab's index, so the
		// page matches without relying on a tab change event.
		this.mTabHost.setCurrentTabByTag(this.mNowTab);
		this.mViewPager.setCurrentItem(this.mTabHost.getCurrentTab());
	}

	/**
	 * グリッドビューリスナ処理.
	 * @param parent AdapterView
	 * @param view View
	 * @param position ポジション
	 * @param viewID ID
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long viewID) {
		Log.d(TAG, "onItemClick start.");
		// The tapped grid is identified by reference; anything that is not the border or neon grid
		// is handled as the normal grid.
		if (parent == this.mBorderPenColorGridView) {
			// 選択したカラーを格納

			// 選択カラー初期化
			this.mBorderPenColorIDList.get(this.mPastBorderColorPosition).setSelected(false);
			// TODO 選択したカラーの判定処理 選択したオブジェクトの選択を表示にするためフラグをtrue
			this.mBorderPenColorIDList.get(position).setSelected(true);
			// The old flag is cleared before the new position is stored, so exactly one item in
			// the list stays flagged. Tapping the item that is already selected clears and then
			// sets the same flag.
			this.mPastBorderColorPosition = position;
			// カラーコード取得 
			this.mBorderColor = this.mBorderPenColorIDList.get(position).getReturnColorCode();
			Log.d(TAG, "onItemClick カラーコード取得" + this.mBorderColor);
			// 再描画
			Log.d(TAG, "onItemClick gridviewの再描画");

			((PenColorSelectAdapter) (parent.getAdapter())).notifyDataSetChanged();

			// この画面が呼び出し元に送る値をセット
			this.returnForEditPictureActivity();

			// GA トラッキング処理
			int resourceID = this.mBorderPenColorIDList.get(position).getResourceID();
			// The analytics label is the entry name of the item's drawable resource, not the color
			// value.
			String name = this.getResources().getResourceEntryName(resourceID);
			this.trackEvent("View", " Touched", name, 1);
		} else if (parent == this.mNeonPenColorGridView) {
			// 選択したカラーを格納

			// 選択カラー初期化
			this.mNeonPenColorIDList.get(this.mPastNeonColorPosition).setSelected(false);
			// TODO 選択したカラーの判定処理 選択したオブジェクトの選択を表示にするためフラグをtrue
			this.mNeonPenColorIDList.get(position).setSelected(true);
			// Follows the same steps as the border branch, applied to the neon list and its saved
			// position.
			this.mPastNeonColorPosition = position;
			// カラーコード取得
			this.mNeonColor = this.mNeonPenColorIDList.get(position).getReturnColorCode();
			Log.d(TAG, "onItemClick カラーコード取得" + this.mNeonColor);
			// 再描画
			Log.d(TAG, "onItemClick gridviewの再描画");
			((PenColorSelectAdapter) (parent.getAdapter())).notifyDataSetChanged();

			// この画面が呼び出し元に送る値をセット
			this.returnForEditPictureActivity();

			// GA トラッキング処理
			int resourceID = this.mNeonPenColorIDList.get(position).getResourceID();
			String name = this.getResources().getResourceEntryName(resourceID);
			this.trackEvent("View", " Touched", name, 1);
		} else {
			// 選択カラー初期化
			this.mPenColorIDList.get(this.mPastColorPosition).setSelected(false);
			// TODO 選択したカラーの判定処理 選択したオブジェクトの選択を表示にするためフラグをtrue
			this.mPenColorIDList.get(position).setSelected(true);
			// Follows the same steps for the normal list; mColor ends up holding a color resource
			// id, not a color value.
			this.mPastColorPosition = position;
			// カラーコード取得
			this.mColor = this.mPenColorIDList.get(position).getReturnColorCode();
			Log.d(TAG, "onItemClick カラーコード取得" + this.mColor);
			// 再描画
			Log.d(TAG, "onItemClick gridviewの再描画");
			((PenColorSelectAdapter) (parent.getAdapter())).notifyDataSetChanged();

			// この画面が呼び出し元に送る値をセット
			this.returnForEditPictureActivity();

			// GA トラッキング処理
			int resourceID = this.mPenColorIDList.get(position).getResourceID();
			String name = this.getResources().getResourceEntryName(resourceID);
			this.trackEvent("View", " Touched", name, 1);
		}
		// Every tap closes the screen. The result intent was set just before by
		// returnForEditPictureActivity, so the caller receives RESULT_OK with the new choice.
		finish();
	}

	/**
	 * EditPictureActivityが欲しい引数(カラー、ペン種類、ポジション、タブID) .
	 */
	private void returnForEditPictureActivity() {
		// Builds the result from the tab that is current now, not from mNowTab. It therefore
		// reports the tab whose page holds the tapped grid, relying on the tab and pager being
		// kept in step.
		Intent intent = new Intent();
		// Stays 0 only in the eraser branch, which sets no color.
		int color = 0;
		// intentにセット & 画面が戻った時に使用する情報をフィールドにセット

		String mNowTagId = this.mTabHost.getCurrentTabTag();
		Log.d(TAG, "returnForEditPictureActivity mNowTagId =" + mNowTagId);
		int lineType;
		if (mNowTagId.equals(BORDER_TAG)) {
			// getColor turns the stored color resource id into a color int, since the fields hold
			// resource ids rather than color values.
			color = this.getResources().getColor(this.mBorderColor);
			// Unlike the normal branch, the style here is read from the selected item instead of
			// being a fixed number.
			lineType = this.mBorderPenColorIDList.get(this.mPastBorderColorPosition).getPenType();
			intent.putExtra("ExtraKyeStyle", lineType);
			intent.putExtra("ExtraKeyPenColorPosition", this.mPastBorderColorPosition);
		} else if (mNowTagId.equals(NEON_TAG)) {
			color = this.getResources().getColor(this.mNeonColor);
			lineType = this.mNeonPenColorIDList.get(this.mPastNeonColorPosition).getPenType();
			intent.putExtra("ExtraKyeStyle", lineType);
			intent.putExtra("ExtraKeyPenColorPosition", this.mPastNeonColorPosition);

		} else if (mNowTagId.equals(ERASER_TAG)) {
			// 消しゴムの場合はペン種類のみセット
			lineType = 7;
			// The eraser result carries style 7 and no position, and ExtraKeyColor still goes out
			// as 0.
			intent.putExtra("ExtraKyeStyle", lineType);
		} else {
			color = this.getResources().getColor(this.mColor);
			// The normal tab always reports style 0, whichever color was chosen.
			lineType = 0;
			intent.putExtra("ExtraKyeStyle", lineType);
			intent.putExtra("ExtraKeyPenColorPosition", this.mPastColorPosition);
		}

		// 選択した色をセット
		intent.putExtra("ExtraKeyColor", color);
		Log.d(TAG, "returnForEditPictureActivity   mColor" + color);
		// タブIDをセット
		intent.putExtra("ExtraKeyPenTagId", mNowTagId);
		// 結果をセット
		this.setResult(RESULT_OK, intent);

	}

	/**
	 * クリック処理.
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener. Finishing without setResult
		// leaves the result as RESULT_CANCELED, so the caller gets no color.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the superclass; the pages are not rebuilt here, so the layout chosen
		// by selectPageLayoutView stays as built until the activity is created again.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * キー押下処理.
	 * 検索ボタンを押しても何もしない。
	 * @param event イベント
	 * @return true:処理済み
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of KEYCODE_SEARCH is swallowed; its key-up and every other key go
		// through the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				// 検索ボタンを押しても何も無し
				return true;
			default:
				break;
			}
		}
		// 他はデフォルトの処理を行う
		return super.dispatchKeyEvent(event);

	}

	/**
	 * アボリストがスクロールしている最中.
	 * @param view AbsListView
	 * @param firstVisibleItem VisibleItem
	 * @param visibleItemCount VisibleItem
	 * @param totalItemCount VisibleItem
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * スクロールの状態が変わるとき.
	 * @param view AbsListView
	 * @param scrollState ScrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * gridViewをクリアする.
	 */
	private void clearGridView() {
		// setAdapterにnullをセットするとリソースを解放する
		this.mPenColorGridView.setAdapter(null);
		this.mBorderPenColorGridView.setAdapter(null);
		this.mNeonPenColorGridView.setAdapter(null);

	}


	/**
	 * Required by ViewPager.OnPageChangeListener; scroll state changes need no work here, and the
	 * same holds for onPageScrolled below.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * スクロールが終わったときにTabHostにタブを代入
	 * @param position ポジション
	 */
	@Override
	public void onPageSelected(int position) {
		// Setting the tab triggers onTabChanged, which moves the pager to the index it is already
		// on.
		TabWidget tabWidget = this.mTabHost.getTabWidget();
		// onTabChanged イベントが無限ループするのを回避
		int oldFocusability = tabWidget.getDescendantFocusability();
		tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// 現在位置タブをセット
		this.mTabHost.setCurrentTab(position);
		// The saved focusability is restored right after the switch, so the block applies only
		// while setCurrentTab runs.
		tabWidget.setDescendantFocusability(oldFocusability);

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * タブセットの変更時に追従して動くメソッド
	 * @param tabId ID
	 */
	@Override
	public void onTabChanged(String tabId) {
		// タブホスト既存のものをViewPagerに引継ぎ
		int position = this.mTabHost.getCurrentTab();
		// Uses the TabHost's current index instead of tabId, relying on tabs and pages sharing one
		// order. When this runs because of onPageSelected, it targets the page already shown.
		this.mViewPager.setCurrentItem(position);
	}

}
