/*
 * Supplies the message stamp set that StampFactory creates for tab id "tag4". getSQLiteType
 * returns a fixed classification string. On each call, getResourceIDList builds a new list of
 * twenty-one drawable IDs from d_01 to d_21 and stores it in a public field before returning it.
 * The two methods share no state, so their call order does not matter.
 */
package jp.co.lorvevio.android.rakugaki.stampdata;

import java.util.ArrayList;

import jp.co.lorvevio.R;

/**
 * MessageStampData<br>
 * メッセージスタンプの<br>
 * 識別用のデータと<br>
 * リソースIDのリストを<br>
 * 保持しているクラスです<br>
 */
public class MessageStampData extends StampInformation {

	/** SQLiteに登録されているimgDataCodeのType */
	private final static String CRASSIFICATION_ID_MASSAGESTASMP = "cl_0000000004";

	/** リソースIDのListです */
	public ArrayList<Integer> mMessageStampResourcesIDList;

	/**
	 * SQLiteのテーブルの値(CrassificationID)を返します<br>
	 * CrassificationIDは各スタンプで固有の値となります<br>
	 * @return SQLiteTypeを返します
	 */
	@Override
	public String getSQLiteType() {

		// The private constant can be read from outside only through this method.
		return CRASSIFICATION_ID_MASSAGESTASMP;

	}

	/**
	 * リソースIDのListを生成して値を格納します<br>
	 * @return ResourceIDListを返します
	 */
	@Override
	public ArrayList<Integer> getResourceIDList() {

		// IDListのインスタンス化
		mMessageStampResourcesIDList = new ArrayList<Integer>();

		// 各リソースIDを格納
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_01);
		// The order of these calls is the order callers see: d_01 at index 0, this d_02 at 1, and
		// so on up to d_21 at 20.
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_02);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_03);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_04);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_05);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_06);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_07);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_08);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_09);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_10);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_11);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_12);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_13);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_14);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_15);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_16);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_17);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_18);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_19);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_20);
		mMessageStampResourcesIDList.add(R.drawable.default_stamp_d_21);

		// Valid indexes run 0 to 20, five more than the rolling and balloon sets, so code that
		// walks the list has to use its size rather than a shared count.
		return mMessageStampResourcesIDList;

	}

}
