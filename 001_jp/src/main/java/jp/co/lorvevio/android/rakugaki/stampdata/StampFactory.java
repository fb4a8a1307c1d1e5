package jp.co.lorvevio.android.rakugaki.stampdata;

/**
 * StampFactory<br>
 * 各スタンプのクラス生成を<br>
 * 担うクラスです<br>
 * Factory　Patternを<br>
 * 実現しています<br>
 */
public class StampFactory {

	/**
	 * StampFactory<br>
	 * システム側から渡された<br>
	 * TabIdを元に<br>
	 * 各スタンプのクラス生成を<br>
	 * 行います<br>
	 * @param tabId String<br>
	 * 選択中のタブのID<br>
	 * @return StampInformation<br>
	 * スタンプの識別IDとResourceIDを<br>
	 * 保持しているクラスを返します
	 */
	public static StampInformation makeStampData(String tabId){

		// The result stays null when the tab id is not one of tag1 to tag4, so callers must handle
		// a null return.
		StampInformation stampInfomation = null;

		// 選択中のタブのidがtag1だったらスタンプのクラスを生成
		if(tabId.equals("tag1")){


			stampInfomation = new StampData();

		}
		// 選択中のタブのidがtag2だったらコロコロスタンプのクラスを生成
		else if(tabId.equals("tag2")){

			stampInfomation = new KorokoroStampData();

		}
		// 選択中のタブのidがtag3だったら吹き出しスタンプのクラスを生成
		else if(tabId.equals("tag3")){

			stampInfomation = new BaloonStampData();

		}
		// 選択中のタブのidがtag4だったらメッセージスタンプ
		else if(tabId.equals("tag4")){

			stampInfomation = new MessageStampData();

		}




		// At most one branch matches, so exactly one new instance is returned for a known tab and
		// null for any other id.
		return stampInfomation;

	}

}
