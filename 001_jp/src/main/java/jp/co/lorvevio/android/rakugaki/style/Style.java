package jp.co.lorvevio.android.rakugaki.style;

import android.graphics.Canvas;

/**
 * お絵かきスタイルインターフェース<br>
 * <br>線描画や消しゴムなどのスタイルを作るための<br>
 * 基底となるインターフェース<br>
 * @hide
 */
public interface Style {

    /**
     * タッチ開始<br>
     * <br>タッチイベントの押下イベントを受け取る<br>
     * @param x 押下されたX座標
     * @param y 押下されたY座標
     */
    abstract public void strokeStart(float x, float y);

    /**
     * 線を描画する<br>
     * <br>現在タッチされている画面の座標を受け取って選択されている<br>
     * <br>スタイルの描画を行う。<br>
     * @param x 画面のタッチされている点のX座標
     * @param y 画面のタッチされている点のY座標
     */
    abstract public void stroke(float x, float y);

    /**
     * ストローク終了<br>
     * <br>タッチイベントの離上イベントを受け取る<br>
     * @param x 画面のタッチされている点のX座標
     * @param y 画面のタッチされている点のY座標
     */
    public abstract void strokeUp(float x, float y);

    /**
     * 色をセットする<br>
     * <br>色を使用しない場合には何もしない<br>
     * @param color 　 色
     */
    public abstract void setColor(int color);

    /**
     * 色を取得する<br>
     * <br>色を使用しない場合には何もしない<br>
     * @return 色を返す
     */
    public abstract int getColor();

    /**
     * 図形などをおく場合は図形などを置く場所のBitmapを<br>
     * 描画する、この時使用されるのはinvalidateの時なので<br>
     * クラスないのBitmapはインスタンス時に生成しておく<br>
     * @param canvas
     */
    public void drawBitmapOnCanvas(Canvas canvas);

    /**
     * 利用するレイヤーのフラグを返す<br>
     * <br>
     *
     * @return 背景レイアウトを更新する場合は{@link LayerManager}#USE_BACK_LAYER<br>
     * 前景レイアウトを更新する場合は{@link LayerManager}#USE_FRONT_LAYERで<br>
     * ORしたint
     */
    public int getUseLayerFlag();

    /**
     * 領域がクリアされた時に<br>
     * 画像の再生成や変数の初期化が必要であれば<br>
     * 以下のメソッドを実装する<br>
     *
     */
    public abstract void clearBitmap();

    /**
     * クローンを作成する<br>
     * <br>
     * @return	スタイルクラスのクローン
     * @throws CloneNotSupportedException クローンが作成できないときに発生する例外
     */
    public Style clone() throws CloneNotSupportedException;
}
