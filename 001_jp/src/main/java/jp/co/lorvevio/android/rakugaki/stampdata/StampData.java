/*
 * Supplies the general stamp set that StampFactory creates for tab id "tag1", the largest of the
 * four sets. getSQLiteType hands back a fixed classification string that differs from those of the
 * rolling, balloon and message sets. getResourceIDList returns sixty-two drawable IDs, a_01
 * through a_62, in that order. Every call to getResourceIDList allocates a fresh ArrayList, fills
 * it and stores it in the public field mStampResourcesIDList, replacing any earlier list, so a
 * caller holding an old list keeps it unchanged by later calls. Neither method reads state set by
 * the other.
 */
package jp.co.lorvevio.android.rakugaki.stampdata;

import java.util.ArrayList;

import jp.co.lorvevio.R;

/**
 * StampData<br>
 * スタンプの<br>
 * 識別用のデータと<br>
 * リソースIDのリストを<br>
 * 保持しているクラスです<br>
 */
public class StampData extends StampInformation {

	/** SQLiteに登録されているimgDataCodeのType */
	public final static String CRASSIFICATION_ID_STASMP = "cl_0000000001";

	/** リソースIDのListです */
	public ArrayList<Integer> mStampResourcesIDList;

	/**
	 * SQLiteのテーブルの値(CrassificationID)を返します<br>
	 * CrassificationIDは各スタンプで固有の値となります<br>
	 * @return SQLiteTypeを返します
	 */
	@Override
	public String getSQLiteType() {

		// The constant is public, so other code can read this key without creating an instance;
		// this method returns the same string.
		return CRASSIFICATION_ID_STASMP;

	}

	/**
	 * リソースIDのListを生成して値を格納します<br>
	 * @return ResourceIDListを返します
	 */
	@Override
	public ArrayList<Integer> getResourceIDList() {

		// IDListのインスタンス化
		mStampResourcesIDList = new ArrayList<Integer>();

		// 各リソースIDを格納
		mStampResourcesIDList.add(R.drawable.default_stamp_a_01);
		// Insertion order fixes each index: a_01 is at 0, this a_02 at 1, and a_n at n minus 1.
		mStampResourcesIDList.add(R.drawable.default_stamp_a_02);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_03);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_04);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_05);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_06);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_07);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_08);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_09);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_10);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_11);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_12);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_13);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_14);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_15);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_16);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_17);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_18);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_19);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_20);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_21);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_22);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_23);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_24);
		// Adding or removing an entry here shifts the index of every later entry, so anything that
		// stores a position instead of the resource ID would then point at a different stamp.
		mStampResourcesIDList.add(R.drawable.default_stamp_a_25);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_26);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_27);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_28);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_29);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_30);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_31);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_32);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_33);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_34);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_35);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_36);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_37);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_38);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_39);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_40);
		// With the default ArrayList starting capacity of ten, the list grows several times while
		// these sixty-two entries go in, and each growth copies the elements added so far.
		mStampResourcesIDList.add(R.drawable.default_stamp_a_41);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_42);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_43);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_44);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_45);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_46);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_47);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_48);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_49);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_50);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_51);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_52);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_53);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_54);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_55);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_56);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_57);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_58);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_59);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_60);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_61);
		mStampResourcesIDList.add(R.drawable.default_stamp_a_62);

		// The returned list holds sixty-two entries, so valid indexes run 0 to 61. It is the same
		// object as the field, so changes made through one show in the other until the next call.
		return mStampResourcesIDList;

	}

}
