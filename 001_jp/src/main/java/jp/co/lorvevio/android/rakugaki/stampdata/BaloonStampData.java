/*
 * Supplies the balloon stamp set that StampFactory creates for tab id "tag3". getSQLiteType
 * returns a fixed classification string, and getResourceIDList returns a freshly built list of
 * sixteen drawable IDs. The two methods share no state, so they may be called in either order.
 * Each list call replaces the public field with a new list.
 */
package jp.co.lorvevio.android.rakugaki.stampdata;

import java.util.ArrayList;

import jp.co.lorvevio.R;

/**
 * BaloonStampData<br>
 * 吹き出しスタンプの<br>
 * 識別用のデータと<br>
 * リソースIDのリストを<br>
 * 保持しているクラスです<br>
 */
public class BaloonStampData extends StampInformation {

	/** SQLiteに登録されているimgDataCodeのType */
	private final static String CRASSIFICATION_ID_BALOONSTASMP = "cl_0000000003";

	/** リソースIDのListです */
	public ArrayList<Integer> mBaloonStampResourcesIDList;

	/**
	 * SQLiteのテーブルの値(CrassificationID)を返します<br>
	 * CrassificationIDは各スタンプで固有の値となります<br>
	 * @return SQLiteTypeを返します
	 */
	@Override
	public String getSQLiteType() {

		// The constant is private, so other code reaches this value only through this override.
		return CRASSIFICATION_ID_BALOONSTASMP;

	}

	/**
	 * リソースIDのListを生成して値を格納します<br>
	 * @return ResourceIDListを返します
	 */
	@Override
	public ArrayList<Integer> getResourceIDList() {

		// IDListのインスタンス化
		mBaloonStampResourcesIDList = new ArrayList<Integer>();

		// 各リソースIDを格納
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_01);
		// Insertion order fixes the index a caller sees: c_01 sits at index 0, this entry at 1,
		// and c_16 at 15.
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_02);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_03);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_04);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_05);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_06);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_07);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_08);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_09);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_10);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_11);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_12);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_13);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_14);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_15);
		mBaloonStampResourcesIDList.add(R.drawable.default_stamp_c_16);

		// The same object is stored in the field and returned, so changes a caller makes show
		// through the field until the next call replaces it.
		return mBaloonStampResourcesIDList;

	}

}
