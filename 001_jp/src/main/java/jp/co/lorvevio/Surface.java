/*
 * Shows a picture loaded from a file on a SurfaceView, passes touch input to a StyleController
 * that draws on it, and keeps an undo history and JPEG saving. The constructor decodes the file,
 * shrinks, fits and rotates it into bitmap, and turns fully transparent pixels black. It then
 * makes editBitmap and redrawBitmap as RGB_565 copies; w, h and the pixels scratch array are
 * shared with every later step. A single-thread executor repaints every 100 ms: it is started by
 * startExecutorService or drawOnResume and stopped when the surface is destroyed or while a save
 * runs. stackBitmap records snapshots for undo, clearBitmap and saveBitmap reset to the base
 * picture, and the save name comes either from the opened file's own name or from a dated counter
 * kept in shared preferences.
 */
package jp.co.lorvevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.MediaScannerNotifier;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * As SurfaceHolder.Callback only surfaceDestroyed acts, by stopping the repaint timer; the
 * Runnable run() also only stops the timer.
 */
public class Surface extends SurfaceView implements SurfaceHolder.Callback,Runnable{

	/** holder */
	private SurfaceHolder holder;
	/** 操作を一時的に保存しておくリスト */
	ArrayList<Bitmap> editBitmapArray = new ArrayList<Bitmap>();
	/** 編集中の画像 */
	public  Bitmap editBitmap;
	/** ベースとなる画像 */
	public  Bitmap bitmap;
	/** 画像の横幅 */
	public int w;
	/** 画像の縦幅 */
	public int h;
	/** 画像の色情報 */
	public int[] pixels;
	/** コンテキスト */
	private Context context;
	/** アンドゥの制限回数 */
	private final int undoLimit = 10;
	/** アンドゥの上限を越えたかのフラグ */
	private boolean flgOverflow = false;
	/** 描画更新する画像 */
	public Bitmap redrawBitmap;
	/** 画像を再描画しているかのフラグ */
	private boolean redraw_now = false;
	/** 保存する画像のタイトル	*/
	private String imageTitle = "";
	/** 保存する画像のファイル名 */
	private String imageFile;
	/** 画像保存フォルダ名 */
	private String dirName;
	/** 保存する画像のフルパス */
	private String fileName;
	/** 保存する画像のプレフィックス */
	private String imagePrefix = "rakugaki_";
	/** 保存する画像のmimetype */
	private String mimetype = "image/jpeg";
	/** 保存する画像のエクステンション */
	private String extension = ".jpeg";

	/**
	 * Gets every touch event together with this surface, and receives the style and paint colour
	 * settings and the clear request forwarded by this class.
	 */
	private StyleController controller;

	/**
	 * True when the decoded picture is wider than tall; resize overrides it whenever the
	 * correction angle is positive, with 180 giving true and other angles false.
	 */
	private boolean imageOrientation = true;

	/**
	 * Repaint task handed to the executor every 100 ms.
	 */
	private DrawingView dv;

	/**
	 * Replaced by each startExecutorService call; stopExecutorService dereferences it, so a start
	 * must come before any stop.
	 */
	private ScheduledExecutorService executor;

	/**
	 * Last number tried by makeNewFileName; it is only assigned there, and writeImageNumber stores
	 * it under the key "number".
	 */
	private int imageNum;

	/**
	 * Path of the loaded file, compared with the save directory to decide whether a save keeps the
	 * file's own name.
	 */
	private String imagePath;

	/**
	 * Set when stackBitmap records a snapshot, and cleared when undo empties the history, on
	 * clearBitmap and after a save.
	 */
	private boolean hasUnsavedOperation = false;

	/**
	 * Each tick paints redrawBitmap while redraw_now is set, otherwise editBitmap, at the top-left
	 * corner.
	 */
	private class DrawingView implements Runnable {

		public void run(){//100ミリ秒毎に描画処理を継続して呼び出す
			// lockCanvas gives null while no surface is available, in which case the tick draws
			// nothing.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				if(redraw_now){//再描画中の場合
					canvas.drawBitmap(redrawBitmap, 0, 0, null);
				} else {
					canvas.drawBitmap(editBitmap, 0, 0, null);
				}

				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Order matters: resize must run before anything reads bitmap, w, h or pixels, and
	 * makeSaveFileName needs imagePath and context set above it. Throws IOException when the file
	 * cannot be decoded or its correction angle cannot be read.
	 */
	public Surface(Context context,String imageUri) throws IOException {
		super(context);
		Log.setDebugFlag(context);
		Log.d("Surface", "start constractor.");

		dv = new Surface.DrawingView();

		imagePath = imageUri;

		holder = getHolder();
		holder.addCallback(this);
		//Viewにフォーカスを当てる
		setFocusable(true);
		requestFocus();
		//Viewのタッチを有効に
		setClickable(true);

		this.context = context;

		controller = new StyleController(context);

		//ファイルから画像を読み込み、Surfaceのサイズにリサイズ
		resize(imageUri);

		//セーブ時のファイル名を生成
		makeSaveFileName(context);

		Log.d("Surface", "end constracter.");
	}

	/**
	 * 保存する画像のタイトルを返す
	 * @return 保存する画像のタイトル
	 */
	public String getImageTitle() {
		return imageTitle;
	}

	/**
	 * 保存時のファイル名を返す
	 * @return 保存時のファイル名
	 */
	public String getImageFile(){
		return imageFile;
	}

	/**
	 * 保存時のディレクトリ名を返す
	 * @return 保存時のディレクトリ名
	 */
	public String getDirName() {
		return dirName;
	}

	/**
	 * ファイルの名前を返す
	 * @return ファイルの名前
	 */
	public String getfileName() {
		return fileName;
	}

	/**
	 * 画像の高さを返す
	 * @return 画像の高さ
	 */
	public int getImageHeight() {
		// Size of the scaled and rotated base bitmap, not of the file.
		return bitmap.getHeight();
	}

	/**
	 * 画像の幅を返す
	 * @return 画像の幅
	 */
	public int getImageWidth() {
		return bitmap.getWidth();
	}

	public boolean getImageOrientation() {
		return imageOrientation;
	}
	/**
	 * サーフェスに表示するものをファイルから読み込み、サーフェスのサイズにリサイズする
	 * @param imageUri 画像ファイルのパス
	 * @throws IOException
	 */
	private void resize(String imageUri) throws IOException {
		// Decodes twice: first only the bounds, then the pixels with inSampleSize; a Matrix or
		// createScaledBitmap then fits the result to the display.
		Log.d("Surface", "start resize.");
		boolean resizeFlg = false;

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		//端末の解像度を取得
		int dispW = metrics.widthPixels;
		int dispH = metrics.heightPixels;

		// BitmapFactory.Options を用意
		BitmapFactory.Options options = new BitmapFactory.Options();

		// inJustDecodeBounds で画像は読み込まれず画像サイズを得られるようにする
		options.inJustDecodeBounds = true;

		//リサイズ前に縦と横の比率を調べる
		options.inDither = true;
		BitmapFactory.decodeFile(imageUri, options);
		// The test is strict, so a square picture counts as portrait.
		if(options.outWidth > options.outHeight) {
			imageOrientation = true;
		} else {
			imageOrientation = false;
		}

		//画像の向きに合わせて表示領域の縦横を入れ替える
		Configuration config = res.getConfiguration();
		int orientation = config.orientation;
		// Swaps the display box when picture and device orientation differ. Example: a 1080×1920
		// portrait screen with a 4000×3000 landscape photo gives a 1920×1080 box.
		if((imageOrientation && orientation == Configuration.ORIENTATION_PORTRAIT) || 
				(!imageOrientation && orientation == Configuration.ORIENTATION_LANDSCAPE)){
			dispW = metrics.heightPixels;
			dispH = metrics.widthPixels;
		}

		// Only pictures larger than the box on either side are shrunk; smaller ones keep their
		// size because dispScale stays 1.
		if(options.outWidth > dispW || options.outHeight > dispH){//リサイズが必要な場合
			resizeFlg = true;
		}

		int scale = 1;
		if(!resizeFlg) {
			scale = 1;
		} else {//リサイズが必要な場合
			// 画像サイズから縮小サイズを計算する
			int scaleW = options.outWidth / dispW;
			int scaleH = options.outHeight / dispH;
			scale = Math.max(scaleW, scaleH);
		}

		// inJustDecodeBounds を解除し、inSampleSize で画像の縮小サイズを指定する
		options.inJustDecodeBounds = false;
		options.inSampleSize =scale;
		// A picture that is not scaled would otherwise come back from createScaledBitmap as this
		// decoded bitmap itself, which cannot take setPixels and is recycled below.
		options.inMutable = true;

		// options を参照しながら画像を読み込み
		Bitmap image = BitmapFactory.decodeFile(imageUri, options);
		// A null or empty decode means the file could not be read; the IOException reaches the
		// constructor's caller.
		if(Utility.isNullOrEmpty(image)){//作成に失敗している場合
			Log.d("Surface", "image is null.");
			throw new IOException();
		}

		float mImageWidth;
		float mImageHeight;
		float dispScale = 1;

		if(!resizeFlg){
			mImageWidth = options.outWidth;
			mImageHeight = options.outHeight;
			dispScale = 1;
		}else{
			//リサイズされている画像の横縦サイズを取得
			mImageWidth = image.getWidth();
			mImageHeight = image.getHeight();

			//画像がサーフェスの外側に飛び出さないような縮尺を求める
			float dScaleH = dispH/mImageHeight;
			float dScaleW = dispW/mImageWidth;

			dispScale = Math.min(dScaleH, dScaleW);
		}

		//画像の回転角度を取得する
		float correctAngle = 0;
		try {
			correctAngle = ResizeUtil.getCorrectAngle(imageUri);
		} catch (IOException e) {
			Log.d("Surface", "ResizeUtil catch Exception.");
			throw e;
		}


		// Scale and rotation go into one matrix, so the unscaled decoded size is passed as the
		// source area and the output size follows from the matrix; a 90 degree turn swaps width
		// and height.
		if(correctAngle > 0) {//0より大きければ画像を回転
			//回転が必要な場合のみ回転した画像を作る
			if(correctAngle == 180){
				imageOrientation = true;
			} else {
				imageOrientation = false;
			}

			Matrix mx = new Matrix();
			mx.postScale(dispScale, dispScale);
			mx.postRotate(correctAngle);

			bitmap = Bitmap.createBitmap(image, 0, 0, (int)mImageWidth, (int)mImageHeight, mx, true);
		} else {//回転しない場合
			//画像を相似拡大縮小する
			mImageWidth = mImageWidth * dispScale;
			mImageHeight = mImageHeight *dispScale;

			bitmap = Bitmap.createScaledBitmap(image, (int)mImageWidth, (int)mImageHeight, true);
		}

		// Runs on bitmap before the copies so editBitmap and redrawBitmap carry the blackened
		// pixels; it also sets w, h and pixels, which every later method uses.
		changeAlphaToBlack();

		//ベースのbitmapと現在編集中のeditBitmapを別々に作成する
		editBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		redrawBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

		image.recycle();
		Log.d("Surface", "end resize.");
	}

	/**
	 * 読み込んだファイルのAlpha値が０の部分を黒に置き換える
	 */
	private void changeAlphaToBlack(){
		// Reads all w*h pixels into pixels, makes the ones with alpha 0 opaque black, and writes
		// them back; partly transparent pixels are not changed. pixels keeps this size and is
		// reused as scratch by stackBitmap, undo, clearBitmap and drawOnResume.
		Log.d("Surface", "changeAlphaToBlack() start.");

		w = bitmap.getWidth();
		h = bitmap.getHeight();

		pixels = new int[w * h];
		//bitmap全体のピクセル情報を配列に取得
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		//ピクセル情報の配列をもとに元画像のα値が０の個所を黒に置き換える
		for (int i = 0; i < pixels.length; i++) {
			//alpha値が０の箇所のみ色を黒にする
			if (Color.alpha(pixels[i]) == 0) {
				pixels[i] = Color.argb(255, 0, 0, 0);
			}
		}
		//ピクセル情報の配列をbitmapに反映する
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		Log.d("Surface", "changeAlphaToBlack() end.");
	}

	/**
	 * 保存するファイルのファイル名を生成する
	 * @param context 
	 */
	private void makeSaveFileName(Context context) {
		Log.d("Surface", "makeSaveFileName start.");
		boolean checkFlag = false;
		//保存する画像の格納パスの頭文字をdirNameに入力
		dirName = Environment.getExternalStorageDirectory().getPath() + "/Rakugaki/";
		String dirName2 = "/sdcard/Rakugaki/";

		Log.d("Surface", "dirName is " + dirName);
		Log.d("Surface", "imagePath is " + imagePath);

		//パスの中にディレクトリの文字列があり、パスが拡張子の文字列を含む場合のみ用いる
		if (imagePath.startsWith(dirName)) {
			imageFile = imagePath.substring(dirName.length());
			checkFlag = true;
		} else if (imagePath.startsWith(dirName2)) {
			imageFile = imagePath.substring(dirName2.length());
			checkFlag = true;
		}

		if (checkFlag) {
			if (imagePath.endsWith(extension)) {

				Log.d("Surface", "Path is Rakugaki.");
				Log.d("Surface", "imageFile is " + imageFile);

				//保存するファイル名を取り出す(拡張子なし
				int titleLength = imageFile.length() - extension.length();
				imageTitle = imageFile.substring(0, titleLength);
				Log.d("Surface", "imageTitle is " + imageTitle);

				//保存ファイルのフルパス名を取得
				fileName = dirName + imageFile;
				Log.d("Surface", "fileName is " + fileName);		
			} else {
				makeNewFileName();
			}
		} else {
			makeNewFileName();
		}

		Log.d("Surface", "makeSaveFileName end.");
	}

	/**
	 * Starts one above the stored count and counts up until no file with the built name exists,
	 * creating the directory if needed. Example: a stored count of 7 tries rakugaki_ + yyyyMMdd +
	 * _0008.jpeg, then _0009 if that file exists. The count is not written back here;
	 * writeImageNumber does that.
	 */
	private void makeNewFileName() {
		Log.d("Surface", "makeNewFileName is called.");

		//写真の番号を取得するためのPreferencesの宣言
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"PREFERENCES_FILE", Context.MODE_PRIVATE);
		//保存した写真の枚数を取得する
		imageNum = sharedPreferences.getInt("number", 0);

		//日付記述記号の宣言
		Date date = new Date();
		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
		String today = fm.format(date);
		String strPhotoNo;
		File file;
		do {
			//保存した写真の枚数をインクリメント
			imageNum += 1;
			strPhotoNo = Integer.toString(imageNum);

			// Pads to four digits: 8 becomes 0008, 42 becomes 0042, 512 becomes 0512; 1000 and
			// above are used as they are.
			if (imageNum >= 0 && imageNum <= 9) {
				strPhotoNo = "000" + strPhotoNo;
			} else if (imageNum >= 10 && imageNum <= 99) {
				strPhotoNo = "00" + strPhotoNo;
			} else if (imageNum >= 100 && imageNum <= 999) {
				strPhotoNo = "0" + strPhotoNo;
			} else if (imageNum >= 1000) {
			}

			imageTitle = imagePrefix + today + "_" + strPhotoNo;
			imageFile = imageTitle + extension;
			fileName = dirName + imageFile;
			File dir = new File(dirName);
			// mkdir creates only the last directory of the path, so the external storage directory
			// above it must already exist.
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = new File(fileName);
		} while (file.exists());

		Log.d("Surface", "makeNewFileName end.");
	}

	/**
	 * ファイル名末尾の画像番号を記録する
	 * @param context コンテキスト
	 */
	public void writeImageNumber(Context context) {
		// 写真のNoを保存するためのPreferencesの設定
		// 数値を保存する
		SharedPreferences sharedPref = context.getSharedPreferences(
				"PREFERENCES_FILE", Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("number", imageNum);
		editor.commit();
	}

	/**
	 * Stored flag that limits saveBitmap's scan of the folder's existing images to the first save.
	 */
	private void writeFileScanHistory(Context c) {
		// PREFERENCES_FILEを開いてスキャン履歴を記録する
		SharedPreferences sharedPref = c.getSharedPreferences(
				"PREFERENCES_FILE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("scanFileHistory", true);
		editor.commit();
	}

	/**
	 * Defaults to false, so the first save performs the scan.
	 */
	private boolean readFileScanHistory(Context c) {
		// PREFERENCES_FILEからスキャン履歴を読み込む
		SharedPreferences sharedPref = c.getSharedPreferences(
				"PREFERENCES_FILE", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("scanFileHistory", false);
	}

	/**
	 * Only logs; repainting starts through startExecutorService or drawOnResume, not here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("Surface", "surfaceCreated() start.");

		Log.d("Surface", "surfaceCreated() end.");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("Surface", "surfaceChanged() start.");

		Log.d("Surface", "surfaceChanged() end.");
	}

	/**
	 * Stops repainting when the surface goes away; drawOnResume starts it again.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("Surface", "surfaceDestroyed() start.");
		stopExecutorService();
		Log.d("Surface", "surfaceDestroyed() end.");
	}

	/**
	 * Each call creates a new single-thread executor whose first tick runs after 100 ms and then
	 * every 100 ms. If scheduling throws, run() executes on the calling thread and only stops the
	 * executor.
	 */
	public void startExecutorService() {
		Log.d("Surface", "startExecutorService() start.");
		try {
			executor = Executors.newSingleThreadScheduledExecutor();
			//100ミリ秒毎に描画処理をループ
			executor.scheduleAtFixedRate(dv, 100, 100, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.d("Surface", "startExecutorService() catch Exception.");
			new Thread(this).run();
		}

		Log.d("Surface", "startExecutorService() end.");
	}

	/**
	 * shutdown does not wait; a tick already running finishes, and later periodic runs are
	 * cancelled.
	 */
	public void stopExecutorService() {
		Log.d("Surface", "stopExecutorService() start.");
		executor.shutdown();
		Log.d("Surface", "stopExecutorService() end.");
	}




	/**
	 * 画面がタッチされた時点で呼び出されるメソッド
	 * event パラメータで位置、種別（タッチ、移動、リリース）を取得可能
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The controller decides whether the event is consumed, and its answer goes back to the
		// view system.
		Log.d("Surface", "onTouchEvent() start.");
		boolean result = controller.selectStyle(event, this);
		Log.d("Surface", "onTouchEvent() end.");
		return result;
	}

	/**
	 * Listに現在編集中のデータを加える。
	 */
	public void stackBitmap() {
		// Trims the history first, then appends a copy of editBitmap and refreshes pixels from it,
		// so the list's last entry matches the current picture and undo steps back from it.
		Log.d("Surface", "stackBitmap() start.");

		giveUp();
		editBitmapArray.add(editBitmap.copy(Bitmap.Config.RGB_565, true));
		editBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		//編集内容に変化があった。
		if(editBitmapArray.size() > 0) {
			hasUnsavedOperation = true;
		}

		Log.d("Surface", "stackBitmap() end.");
	}

	/** 
	 * アンドゥの上限に達した時editBitmapArrayの操作を制限する。
	 */
	void giveUp(){
		// With 10 entries it only sets the overflow flag, so an 11th snapshot is still added; with
		// 11 or more it frees and drops the oldest, so after the next add the list holds 11 again.
		// Example: after snapshots 1 to 10, adding the 11th sets the flag, and adding the 12th
		// drops snapshot 1.
		Log.d("Surface", "giveUp() start.");

		//アンドゥがArrayListの上限(undoLimit)に到達したら、
		//古いデータを捨てる処理を行う。
		if(!editBitmapArray.isEmpty()
				&& editBitmapArray.size() == undoLimit) {
			flgOverflow = true;
		} else if((!editBitmapArray.isEmpty()
				&& editBitmapArray.size() >= (undoLimit + 1))) {
			//記録されたbitmapの最初の要素を破棄し削除
			editBitmapArray.get(0).recycle();
			editBitmapArray.remove(0);
		}

		//ガベージコレクションを命ず
		System.gc();

		Log.d("Surface", "giveUp() end.");
	}

	/**
	 * アンドゥ(直前の操作に戻す)操作を行う
	 */
	void undo() {
		Log.d("Surface", "undo() start.");
		// Nothing is undone when no canvas can be locked.
		Canvas canvas = holder.lockCanvas();

		//アンドゥ操作が行える場合
		if(canvas != null){
			Log.d("Surface", "undo() canvas != null");
			//２回以上のデータがArrayListに記録されているときに
			//前の画像が読み込みできるようにするための処理
			if(!(editBitmapArray.isEmpty())
					&& editBitmapArray.size() >= 2) {
				Log.d("Surface", "undo() editBitmapArray.size() >= 2");
				//記録されたbitmapの最後の要素を破棄し配列から削除
				editBitmapArray.get(editBitmapArray.size() - 1).recycle();
				editBitmapArray.remove(editBitmapArray.size() - 1);

				//アンドゥの操作を反映させる。
				editBitmap = editBitmapArray.
				get(editBitmapArray.size() - 1).copy(Bitmap.Config.RGB_565, true);
				editBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				canvas.drawBitmap(editBitmap, 0, 0, null);
			} else if(!flgOverflow && !editBitmapArray.isEmpty() 
					&& editBitmapArray.size() == 1) {//アンドゥできる回数のうち、すべて使っていない
				Log.d("Surface", "undo() !flgOverflow");
				//記録されたbitmapの第一要素を破棄しArrayListから削除
				editBitmapArray.get(0).recycle();
				editBitmapArray.remove(0);

				editBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
				editBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				canvas.drawBitmap(editBitmap, 0, 0, null);
			} else if(flgOverflow && !editBitmapArray.isEmpty() 
					&& editBitmapArray.size() == 1) {//アンドゥできる上限回数の操作をすべて使っている
				Log.d("Surface", "undo() flgOverflow");
				editBitmap = editBitmapArray.get(0).copy(Bitmap.Config.RGB_565, true);
				editBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				canvas.drawBitmap(editBitmap, 0, 0, null);
			}

			//アンドゥ操作を反映させ、実際にサーフェス上に情報を表示させる。
			holder.unlockCanvasAndPost(canvas);
		}

		//ガベージコレクションを命ず
		System.gc();

		// An empty list means the picture is back at the base, which after a save is the saved
		// picture.
		if(editBitmapArray.size() == 0) {
			hasUnsavedOperation = false;
		}
		Log.d("Surface", "undo() editBitmapArray.size() = " + editBitmapArray.size());
		Log.d("Surface", "undo() end.");
	}

	/**
	 * If the view was paused during a redraw, pixels holds the state last taken by stackBitmap or
	 * undo, and that state is copied into redrawBitmap before the timer restarts.
	 */
	public void drawOnResume(){
		Log.d("Surface", "drawOnResume() start.");
		if(redraw_now) {//中断時、再描画中だった場合
			Log.d("Surface", "drawOnResume() redraw_now == true");
			//再描画フラグを下げ、再開時に描き足したデータを反映させる
			redrawFlgOff();
			redrawBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		}
		startExecutorService();
		Log.d("Surface", "drawOnResume() start.");
	}

	public void clearBitmap(Context c) {
		Log.d("Surface", "clearBitmap() start.");
		// Copies the base into editBitmap, redrawBitmap and pixels, empties the history and resets
		// overflow and the controller; when no canvas can be locked nothing changes.
		Canvas canvas = holder.lockCanvas();

		if(canvas != null){
			Log.d("Surface", "clearBitmap() canvas != null");

			//bitmap全体のピクセル情報を配列に取得
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			editBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			redrawBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

			editBitmapArray.clear();
			canvas.drawBitmap(editBitmap, 0, 0, null);

			holder.unlockCanvasAndPost(canvas);
			flgOverflow = false;
			controller.clear(c);

			hasUnsavedOperation = false;
		}
		Log.d("Surface", "clearBitmap() end.");
	}

	/**
	 * 画像を保存する。
	 */

	public boolean saveBitmap(Context c, String filename)
	throws SDCardFullException, FileNotFoundException {

		// Stop the periodic drawing while the file is written and the bitmaps are replaced. The
		// normal path and both exception paths (full card, file not found) start it again.
		stopExecutorService();
		// Writes editBitmap as a quality 100 JPEG to dirName + filename + extension, using the
		// argument rather than the fileName field.
		FileOutputStream fos;
		RakugakiCameraUtility rcu = new RakugakiCameraUtility();

		try {
			// Checked before the file is opened, so nothing is written when it throws.
			if (rcu.overSDCapacity()) {
				throw new SDCardFullException("");
			}

			String fileName = dirName + filename + extension;
			fos = new FileOutputStream(fileName);
			editBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				fos.close();
			} catch (IOException e) {
				//クローズの失敗は保存結果に影響させない
			}
			// The saved picture becomes the new base, and clearBitmap copies it into the working
			// bitmaps and empties the history, so later undo goes back to what was saved.
			// clearBitmap gets the member context, while the scan steps below use c.
			bitmap = editBitmap.copy(Bitmap.Config.RGB_565, true);
			clearBitmap(context);

			//既存画像のスキャン履歴を確認
			boolean history = readFileScanHistory(c);

			// First save only: every file in the directory whose name starts with the prefix goes
			// to the media scanner, then the stored flag makes later saves skip this.
			if (!history) {
				//スキャン履歴がない場合のみ、保存フォルダ内の既存画像を登録する
				File dir = new File(dirName);
				String[] imageList = dir.list();
				for (String im : imageList) {
					if (im.startsWith(imagePrefix)) {
						String oldImage = dirName + im;
						new MediaScannerNotifier(c, oldImage, mimetype);
						Log.d("Surface", im);
					}
				}

				writeFileScanHistory(c);
			}

			// The new file goes to the media scanner on every save that gets this far.
			new MediaScannerNotifier(c, fileName, mimetype);
		}
		catch (SDCardFullException se) {
			startExecutorService();
			throw se;
		}
		catch (FileNotFoundException fe) {
			startExecutorService();
			throw fe;
		}

		startExecutorService();
		hasUnsavedOperation = false;
		flgOverflow = false;
		return true;
	}

	public void setStyle(Style style) {
		controller.setStyle(style);
	}

	public void setPaintColor(int color) {
		controller.setPaintColor(color);
	}

	public int getPaintColor() {
		return controller.getPaintColor();
	}

	/**
	 * The Runnable used by startExecutorService's fallback; it only stops the executor.
	 */
	@Override
	public void run() {
		stopExecutorService();
	}

	public boolean hasUnsavedOperation() {
		return hasUnsavedOperation;
	}

	public SurfaceHolder getSurfaceHolder() {
		return this.holder;
	}

	/**
	 * Returns the live bitmap, not a copy, so drawing into it changes what the next tick paints.
	 */
	public Bitmap getEditBitmap() {
		return this.editBitmap;
	}

	/**
	 * While set, the repaint task shows redrawBitmap instead of editBitmap.
	 */
	public void redrawFlgOn() {
		this.redraw_now = true;
	}

	public void redrawFlgOff() {
		this.redraw_now = false;
	}
}
