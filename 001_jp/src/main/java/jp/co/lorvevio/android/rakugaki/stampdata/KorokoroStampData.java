/*
 * Supplies the rolling stamp set that StampFactory creates for tab id "tag2". getSQLiteType
 * returns a fixed classification string, and getResourceIDList builds a new list of sixteen
 * drawable IDs, b_01 through b_16, on every call. That list is also kept in a public field that
 * each call overwrites.
 */
package jp.co.lorvevio.android.rakugaki.stampdata;

import java.util.ArrayList;

import jp.co.lorvevio.R;

/**
 * KorokoroStampData<br>
 * コロコロスタンプの<br>
 * 識別用のデータと<br>
 * リソースIDのリストを<br>
 * 保持しているクラスです<br>
 */
public class KorokoroStampData extends StampInformation {

	/** SQLiteに登録されているimgDataCodeのType */
	public final static String CRASSIFICATION_ID_KOROKOROSTASMP = "cl_0000000002";

	/** リソースIDのListです */
	public ArrayList<Integer> mKorokoroStampResourcesIDList;

	/**
	 * SQLiteのテーブルの値(CrassificationID)を返します<br>
	 * CrassificationIDは各スタンプで固有の値となります<br>
	 * @return SQLiteTypeを返します
	 */
	@Override
	public String getSQLiteType() {

		// Unlike the balloon constant, this one is public, so other code can read the key without
		// an instance.
		return CRASSIFICATION_ID_KOROKOROSTASMP;

	}

	/**
	 * リソースIDのListを生成して値を格納します<br>
	 * @return ResourceIDListを返します
	 */
	@Override
	public ArrayList<Integer> getResourceIDList() {

		// IDListのインスタンス化
		mKorokoroStampResourcesIDList = new ArrayList<Integer>();

		// 各リソースIDを格納
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_01);
		// Index n holds b_(n+1), so this b_02 lands at index 1.
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_02);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_03);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_04);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_05);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_06);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_07);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_08);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_09);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_10);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_11);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_12);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_13);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_14);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_15);
		mKorokoroStampResourcesIDList.add(R.drawable.default_stamp_b_16);

		// Returns the same object kept in the field, never null and never empty, so callers may
		// index 0 through 15 directly.
		return mKorokoroStampResourcesIDList;

	}

}
