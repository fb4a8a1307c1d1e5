package jp.co.lorvevio.android.rakugaki.vo;

import java.io.Serializable;

/**
        * メッセージ(何文字の入力しています、というのやチュートリアルなんかに使う)の値オブジェクト
 */
public class MessageValueObject implements Serializable{

        /**
         *  Serializable定数
         */
        private static final long serialVersionUID = 5631533268063019541L;
}
