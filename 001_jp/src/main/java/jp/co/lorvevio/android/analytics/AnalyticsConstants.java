package jp.co.lorvevio.android.analytics;

/**
 * Google Analytics用の定数クラス.
 */
public final class AnalyticsConstants {

    /** カテゴリ：ボタン */
    public static final String CATEGORY_BUTTON = "Button";
    /** カテゴリ：メニュー */
    public static final String CATEGORY_MENU = "Menu";
    /** カテゴリ：ビュー */
    public static final String CATEGORY_VIEW = "View";

    /** アクション：クリック */
    public static final String ACTION_CLICKED = "Clicked";
    /** アクション：選択 */
    public static final String ACTION_SELECTED = "Selected";
    /** アクション：タッチ */
    public static final String ACTION_TOUCHED = "Touched";

    /** ラベルの区切り文字 */
    public static final String LABEL_SEPARATOR = "_";

    /**
     * インスタンス生成禁止.
     */
    private AnalyticsConstants() {
    }
}
