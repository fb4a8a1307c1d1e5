package jp.co.lorvevio.android.rakugaki.vo;

/**
 * スタイルの値オブジェクト
 */
public class StyleValue {

}
