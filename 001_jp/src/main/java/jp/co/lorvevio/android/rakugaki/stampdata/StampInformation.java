package jp.co.lorvevio.android.rakugaki.stampdata;

import java.util.ArrayList;

/**
 * StampInformation<br>
 * スタンプに関する情報が<br>
 * 記載されたクラスです<br>
 */
public abstract class StampInformation{

	/**各スタンプのIDです*/
	protected String mSQLiteType;

	/**各スタンプのリソースIDです*/
	protected ArrayList<Integer> mResourceIDList;

	/**
	 * キャンバスに描くスタンプの<br>
	 * 識別IDを呼び出します<br>
	 * @return SQLiteTypeを返します<br>
	 */
	public abstract String getSQLiteType();

	/**
	 * スタンプのリソースIDを呼び出します<br>
	 * @return ResourceIDListを返します<br>
	 */
	public abstract ArrayList<Integer> getResourceIDList();

}
