/*
 * Runs the app's start menu: on first launch it builds a billing database on a worker thread
 * behind a progress dialog, starts a news-check service, and wires eight image buttons to camera,
 * file picker, album, stamp billing, photobook, help and two social pages. Photos from the camera
 * or picker come back through onActivityResult, which resolves a file path into the shared path
 * field, checks it, registers it with the media scanner, saves a running photo counter and hands
 * the path to the editing screen. An ACTION_EDIT intent from another app skips the menu and opens
 * the editor directly. A row of six thumbnails shows the newest saved images or placeholders,
 * sized once the window gains focus.
 */
package jp.co.lorvevio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages.MessageId;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.rakugaki.task.NewsCheckService;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.MediaScannerNotifier;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * メニューを提供する親Activity
 *
 */
public class MenuActivity extends GoogleAnalyticsActivity implements View.OnClickListener {

	private static final String TAG = "MenuActivity";

	private ImageView mButtonCamera;
	private ImageView mButtonFile;
	private ImageView mButtonAlbum;
	private ImageView mButtonStamp;
	private ImageView mButtonPhotobook;
	private ImageView mButtonHelp;
	private ImageView mButtonFacebook;
	private ImageView mButtonTwitter;

	// サムネイル表示・非表示
	private ImageView mShowThumb1;
	private ImageView mShowThumb2;
	private ImageView mShowThumb3;
	private ImageView mShowThumb4;
	private ImageView mShowThumb5;
	private ImageView mShowThumb6;

	private static final int REQUEST_CODE_CAMERA = 0;		// カメラ呼び出し
	private static final int REQUEST_CODE_FILE_LIST = 1;	// ライブラリ表示

	/**
	 * Photo counter loaded from preferences by makeNewFileName and written back by
	 * writeImageNumber only while canSaveDefaultPhotoInRakugakiFolder is true.
	 */
	private int imageNum = 0;
	/**
	 * Working file path shared by the camera, picker and ACTION_EDIT flows; it is set before the
	 * result is checked and read again in onActivityResult, so it is also kept in
	 * onSaveInstanceState.
	 */
	private String path = null;
	/**
	 * Label string telling the editor whether the photo was taken or selected; requestCamera or
	 * requestFileManager sets it.
	 */
	private String _imageType = null;

	/**
	 * Reset to true on every OK result; requestCamera clears it when nothing was written to the
	 * chosen output file, which skips both the media-scan registration and the counter write.
	 */
	private boolean canSaveDefaultPhotoInRakugakiFolder = true;

	/**
	 * Error codes passed to showAlert, each mapped there to one message; they are non-negative so
	 * they never collide with the negative status codes below.
	 */
	private static final int CANNOT_GET_URI = 0;//URIを取得できない
	private static final int IS_NOT_IMAGE_DATA = 1;//画像データではない
	private static final int CAN_NOT_GET_CAPTURED_IMAGE = 2;//撮影した画像データが取得できない
	private static final int CANNOT_USE_THIS_FILE = 3;//使用できないファイル
	private static final int CANNOT_GET_PATH_FROM_URI = 4;//URIからPathを取得できない
	private static final int CANNOT_INSERT_NEW_URI = 5;//新規URIが作成できない

	private ProgressDialog loadPhotoProgressDialog;	// 写真表示の待ち時間表示用
	private ProgressDialog albumProgressDialog; // アルバム表示の待ち時間表示用
	private ProgressDialog progDialogForInitializing;	// 初期化処理表示用
	private Context appContext;

	private static final String SCREEN_NAME = "Top";

	/**
	 * Status codes for judgeIntent and the request methods; they are negative so one int can carry
	 * either a status or an error code from above and still be told apart.
	 */
	private static final int CHECK_OK = -1; // 処理成功
	private static final int IS_ACTION_EDIT = -2;
	private static final int IS_NOT_ACTION_EDIT = -3;

	// サムネイルの余白と表示枚数
	private static final int SHOW_THUMB_MARGIN = 5;
	/**
	 * SHOW_THUMB_NUMBER matches the six thumbnail views and the six get calls in setImagesInThums.
	 */
	private static final int SHOW_THUMB_NUMBER = 6;

	/**
	 * Activity生成時の動作定義
	 * @param icicle
	 */
	@Override
	public final void onCreate(final Bundle icicle) {
		Log.d("Menu", "onCreate start.");

		super.onCreate(icicle);

		this.appContext = this.getApplicationContext();

		// The flag is set by InitializeRunnable only after the database check succeeds, so a
		// failed run repeats on the next start.
		if (!RakugakiCameraUtility.hasDoneInit(this.appContext)) {
			this.initialize();
		}

		// The layout is built before any dialog below so the button fields are set for onClick and
		// onWindowFocusChanged.
		this.makeLayout();
		this.getNews();

		// SDカードのマウント状態確認
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title);
			builder.setMessage(R.string.alertSdcardNotFound);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					MenuActivity.this.finish();
				}
			});
			builder.create();
			builder.show();
		}

		final Intent intent = this.getIntent();

		// Example: ACTION_EDIT with a content URI gives IS_ACTION_EDIT, getPathFromIntent resolves
		// the path, and a readable image opens the editor and closes this menu; ACTION_EDIT
		// without data gives CANNOT_GET_URI, which falls to the default branch and shows its
		// alert.
		final int result1 = this.judgeIntent(intent);

		switch (result1) {
		case IS_NOT_ACTION_EDIT:
			break;
		case IS_ACTION_EDIT:
			final int result2 = this.getPathFromIntent(intent);
			if (result2 != CHECK_OK) {
				this.showAlert(result2);
			} else {
				//ACTION_EDITで開く場合:外部アプリが持つファイルを表示するのみ
				if (this.canUseThisFile(this.path)) {
					this.startEditPicture(this.path, this.getString(R.string.imageTypeSelected));
					this.finish();
				}
			}
			break;
		default:
			this.showAlert(result1);
			break;
		}
	}

	/**
	 * Shows a progress dialog and checks the database on a worker thread; InitializeRunnable
	 * dismisses the dialog on the UI thread when done.
	 */
	private void initialize() {
		Log.d(TAG, "初期化処理を開始します");
		progDialogForInitializing = MessageUIFactory.createCommonProgressDialog(
				this, MessageId.I001);
		progDialogForInitializing.show();
		new Thread(new InitializeRunnable()).start();
		Log.d(TAG, "初期化処理を終了します");
	}

	/**
	 * Asks NewsCheckService to check for news; any result is handled by the service.
	 */
	private void getNews() {
		final Intent intent = new Intent(this.getApplicationContext(), NewsCheckService.class);
		intent.setAction(NewsCheckService.ACTION_CHECK_NEWS);
		this.startService(intent);
	}

	/**
	 * Inflates the layout and caches the button and thumbnail views; called again from onRestart
	 * because onStop nulls these fields.
	 */
	private void makeLayout() {
		this.setContentView(R.layout.activity_menu);
		mButtonCamera = (ImageView) this.findViewById(R.id.Button_Camera);
		mButtonFile = (ImageView) this.findViewById(R.id.Button_File);
		mButtonAlbum = (ImageView) this.findViewById(R.id.Button_Album);
		mButtonStamp = (ImageView) this.findViewById(R.id.Button_Collect);
		mButtonPhotobook = (ImageView) this.findViewById(R.id.Button_Photobook);
		mButtonHelp = (ImageView) this.findViewById(R.id.Button_Help);
		mButtonFacebook = (ImageView) this.findViewById(R.id.Button_Facebook);
		mButtonTwitter = (ImageView) this.findViewById(R.id.Button_Twitter);
		mButtonCamera.setOnClickListener(this);
		mButtonFile.setOnClickListener(this);
		mButtonAlbum.setOnClickListener(this);
		mButtonStamp.setOnClickListener(this);
		mButtonPhotobook.setOnClickListener(this);
		mButtonHelp.setOnClickListener(this);
		mButtonFacebook.setOnClickListener(this);
		mButtonTwitter.setOnClickListener(this);

		// サムネイル表示・非表示
		mShowThumb1 = (ImageView) this.findViewById(R.id.show_thumb1);
		mShowThumb2 = (ImageView) this.findViewById(R.id.show_thumb2);
		mShowThumb3 = (ImageView) this.findViewById(R.id.show_thumb3);
		mShowThumb4 = (ImageView) this.findViewById(R.id.show_thumb4);
		mShowThumb5 = (ImageView) this.findViewById(R.id.show_thumb5);
		mShowThumb6 = (ImageView) this.findViewById(R.id.show_thumb6);
	}

	/**
	 * 「かわいい電池残量」のGPタイトル画面を開く
	 */
	@SuppressWarnings("unused")
	private void startKawaiiBatteryPageOnGP() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id=jp.co.lorvevio.KawaiiBattery"));
		this.startActivity(intent);
	}

	/**
	 * Returns IS_ACTION_EDIT only for ACTION_EDIT with a non-empty data string, CANNOT_GET_URI for
	 * ACTION_EDIT without data, and IS_NOT_ACTION_EDIT for any other or null intent.
	 */
	private int judgeIntent(Intent intent) {
		Log.d("Menu", "checkGivenIntent() start.");
		if (!Utility.isNullOrEmpty(intent)) {
			if (Intent.ACTION_EDIT.equals(intent.getAction())) {
				if (!Utility.isNullOrEmpty(intent.getDataString())) {
					Log.d("Menu", "RAKUGAKI-CAMERA was called as ACTION_EDIT.");
					return IS_ACTION_EDIT;
				} else {
					Log.d("Menu", "intent.getDataString() is null.");
					return CANNOT_GET_URI; // Intent-filterがactionEditでデータを受け取れないとき
				}
			} else {
				Log.d("Menu", "intent is not ACTION_EDIT.");
			}
		} else {
			Log.d("Menu", "intent is null.");
		}
		Log.d("Menu", "checkGivenIntent() end.");
		return IS_NOT_ACTION_EDIT;
	}

	/**
	 * @param intent
	 * @return
	 */
	private int getPathFromIntent(Intent intent) {
		Log.d("Menu", "getPathFromIntent() start.");
		if (Uri.decode(intent.getDataString()).startsWith("content")) {
			final Uri uri = intent.getData();
			this.path = this.getPathFromUri(uri, this.appContext);
			if (Utility.isNullOrEmpty(this.path)) {
				return CANNOT_GET_PATH_FROM_URI;
			}

		} else if (Uri.decode(intent.getDataString()).startsWith("file")) {
			Log.d("Menu", "This URI is identified with file scheme.");
			this.path = Uri.decode(intent.getDataString()).substring(7);
		} else {
			return CANNOT_GET_URI;
		}
		Log.d("Menu", "getPathFromIntent() end.");
		return CHECK_OK;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		Log.d("Menu", "onStart start.");
	}

	/**
	 * Rebinds the views with makeLayout, since onStop cleared every cached view field and onClick
	 * compares clicks against them.
	 */
	@Override
	protected final void onRestart() {
		super.onRestart();
		Log.d("Menu", "onRestart start.");
		this.makeLayout();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		Log.d("Menu", "onResume start.");
	}

	@Override
	protected final void onPause() {
		super.onPause();
		Log.d("Menu", "onPause start.");
	}

	/**
	 * Dismisses any open progress dialogs, which the worker threads never close themselves, then
	 * drops the cached views.
	 */
	@Override
	protected final void onStop() {
		super.onStop();
		Log.d("Menu", "onStop start.");
		if (loadPhotoProgressDialog != null) {
			Log.d("Menu", "loadPhotoProgressDialog.dismiss();");
			loadPhotoProgressDialog.dismiss();
			loadPhotoProgressDialog = null;
		}
		if (albumProgressDialog != null) {
			Log.d("Menu", "albumProgressDialog.dismiss();");
			albumProgressDialog.dismiss();
			albumProgressDialog = null;
		}

		cleanupView();
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		Log.d("Menu", "onDestroy start.");
		// Opened by ACTION_EDIT, this screen finishes in onCreate and so never reaches onStop.
		if (loadPhotoProgressDialog != null) {
			loadPhotoProgressDialog.dismiss();
		}
	}

	/**
	 * Drops the view references while stopped; onRestart rebinds them before they are used again.
	 */
	private void cleanupView() {
		mButtonCamera = null;
		mButtonFile = null;
		mButtonAlbum = null;
		mButtonHelp = null;
		mButtonStamp = null;
		mButtonPhotobook = null;
		mButtonFacebook = null;
		mButtonTwitter = null;
		mShowThumb1 = null;
		mShowThumb2 = null;
		mShowThumb3 = null;
		mShowThumb4 = null;
		mShowThumb5 = null;
		mShowThumb6 = null;
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		Log.d("Menu", "called onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged");
		// View widths are known only after layout, so sizing waits until the window has focus; it
		// reruns on every focus gain.
		if (hasFocus) {
			Log.d(TAG, "サムネイルにレイアウトパラメータを設定します");

			final ImageView albumButton = (ImageView) this.findViewById(R.id.Button_Album);
			final int numberOfSpace = 10;
			// Square side from the album button's width: a 720-pixel button gives 720 / 6 - 10 =
			// 110 pixels, with a 5-pixel margin on each side.
			final int width = (albumButton.getWidth() / SHOW_THUMB_NUMBER) - numberOfSpace;
			final int height = width;
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			params.setMargins(SHOW_THUMB_MARGIN, SHOW_THUMB_MARGIN, SHOW_THUMB_MARGIN, SHOW_THUMB_MARGIN);

			mShowThumb1.setLayoutParams(params);
			mShowThumb2.setLayoutParams(params);
			mShowThumb3.setLayoutParams(params);
			mShowThumb4.setLayoutParams(params);
			mShowThumb5.setLayoutParams(params);
			mShowThumb6.setLayoutParams(params);

			// The stored setting picks between the newest saved images and two placeholder
			// drawables.
			final boolean isVisible = RakugakiCameraUtility.isThumbnailVisible(
					this.getApplicationContext());
			this.setImagesInThums(isVisible);
		}
	}

	/**
	 * Fills the six thumbnail views from a list of at least six bitmaps, a null entry clearing its
	 * view; any exception, including a null list from getRakugakiImages, is swallowed and leaves
	 * the remaining views unchanged.
	 */
	private void setImagesInThums(final boolean isVisible) {
		try {
			final ArrayList<Bitmap> images;
			if (isVisible) {
				images = this.getRakugakiImages(MenuActivity.SHOW_THUMB_NUMBER);
			} else {
				images = new ArrayList<Bitmap>();
				try {
					images.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.activity_menu_thumb_dog));
					images.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.activity_menu_thumb_girl));
					// Two placeholders plus four nulls give the six entries read below.
					this.fillBlank(images, SHOW_THUMB_NUMBER - 2);
				} catch (Exception e) {
					return;
				}
			}

			mShowThumb1.setImageBitmap(images.get(0));
			mShowThumb2.setImageBitmap(images.get(1));
			mShowThumb3.setImageBitmap(images.get(2));
			mShowThumb4.setImageBitmap(images.get(3));
			mShowThumb5.setImageBitmap(images.get(4));
			mShowThumb6.setImageBitmap(images.get(5));
		} catch (Exception e) {
			;
		}
	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// Back on key-down closes the menu at once; search is consumed so it does nothing here;
		// other keys get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * ボタンが押されたときに呼び出されるメソッド
	 * ボタンの種類を判定して各処理へ処理を移す
	 * @param v
	 */
	public void onClick(View v) {
		// Matches the clicked view by identity against the cached fields; the photobook event uses
		// a different trackEvent overload, and if the stamp action throws, its event is not
		// tracked.
		if (v == mButtonCamera) {
			this.onClickCameraButton();
			trackEvent("Button", " Clicked", SCREEN_NAME + "_Camera", 1);
		} else if (v == mButtonFile) {
			this.onClickFileButton();
			trackEvent("Button", " Clicked", SCREEN_NAME + "_File", 1);
		} else if (v == mButtonAlbum) {
			this.onClickAlbumButton();
			trackEvent("Button", " Clicked", SCREEN_NAME + "_Album", 1);
		} else if (v == mButtonStamp) {
			try {
				this.onClickStampBilling();
				trackEvent("Button", " Clicked", SCREEN_NAME + "_StampBilling", 1);
			} catch (RakugakiException e) {
				handleException(e);
			}
		} else if (v == mButtonPhotobook) {
			this.onClickPhotobookButton();
			trackEvent("Button", SCREEN_NAME, SCREEN_NAME + "_Photobook");
		} else if (v == mButtonHelp) {
			this.onClickHelpButton();
			trackEvent("Button", " Clicked", SCREEN_NAME + "_Help", 1);
		} else if (v == mButtonFacebook) {
			this.onClickFacebookButton();
			trackEvent("Button", " Clicked", SCREEN_NAME + "_Facebook", 1);
		} else if (v == mButtonTwitter) {
			this.onClickTwitterButton();
			trackEvent("Button", " Clicked", SCREEN_NAME + "_Twitter", 1);
		}
	}

	/**
	 * Picks a new unused file name first and passes it as EXTRA_OUTPUT, so a camera app that
	 * honours it writes the shot there; requestCamera later checks whether it did. Without a
	 * camera app, message E016 is shown.
	 */
	private void onClickCameraButton() {
		this.path = this.makeNewFileName();
		final File file = new File(this.path);
		final Uri imageUri = Uri.fromFile(file);

		final Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		try {
			this.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			this.handleError(new RakugakiException(e, MessageId.E016));
		}
	}

	/**
	 * Shows the common dialog for the exception's message id, or nothing when it has none.
	 */
	private void handleError(RakugakiException e) {
		final MessageId messageId = e.getMessageId();
		if (!Utility.isNullOrEmpty(messageId)) {
			final AlertDialog dialog = MessageUIFactory.createCommonDialog(this, messageId);
			dialog.show();
		}
	}

	/**
	 * Lets the user pick any image through the system content chooser; the reply arrives with
	 * REQUEST_CODE_FILE_LIST.
	 */
	private void onClickFileButton() {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.startActivityForResult(intent, REQUEST_CODE_FILE_LIST);
	}

	/**
	 * Shows a spinner, then starts the gallery screen from a worker thread; onStop dismisses the
	 * spinner once the gallery covers this screen.
	 */
	private void onClickAlbumButton() {
		albumProgressDialog = new ProgressDialog(this);
		albumProgressDialog.setTitle(getString(R.string.progDialogAlbumOpen_Title));
		albumProgressDialog.setMessage(getString(R.string.progDialogAlbumOpen_Message));
		albumProgressDialog.setIndeterminate(false);
		albumProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		albumProgressDialog.show();

		final Intent intent = new Intent(this, RakugakiGalleryActivity.class);
		final AlbumRunnable albumRunnable = new AlbumRunnable(intent);
		new Thread(albumRunnable).start();
	}

	/**
	 * Without stored purchase info the user gets the dialog from
	 * createNotHavePurchaseHistoryDialog instead of the billing page.
	 */
	private void onClickStampBilling() throws RakugakiException {
		if (!RakugakiCameraUtility.hasGotPurchasedProductInfo(this.getApplicationContext())) {
			final AlertDialog dialog = RakugakiCameraUtility.createNotHavePurchaseHistoryDialog(this);
			dialog.show();
		} else {
			final Intent intent = RakugakiCameraUtility.createStampBillingPage(this.appContext);
			this.startActivity(intent);
		}
	}

	private void onClickPhotobookButton() {
		final Intent intent = new Intent(this.getApplicationContext(), PrintShopActivity.class);
		this.startActivity(intent);

	}

	/**
	 * Loads a bundled help page in WebViewActivity: Japanese when the device setting is Japanese,
	 * English otherwise.
	 */
	private void onClickHelpButton() {
		final Intent intent = new Intent(this.getApplicationContext(), WebViewActivity.class);
		final String url;
		if (RakugakiCameraUtility.isJapaneseSetting()) {
			url = "file:///android_asset/html/help/help.html"; // 日本語
		} else {
			url = "file:///android_asset/html/help/help_en.html"; // 英語
		}
		intent.putExtra(WebViewActivity.EXTRA_URL_TO_LOAD, url);
		this.startActivity(intent);
	}

	private void onClickFacebookButton() {
		final String url = "http://www.facebook.com/RakugakiCamera";
		this.callViewIntent(url);
	}

	private void onClickTwitterButton() {
		final String url = "https://twitter.com/RakugakiCamera";
		this.callViewIntent(url);
	}

	/**
	 * Opens the URL in an app that handles browsable views; FLAG_ACTIVITY_NEW_TASK starts it in
	 * its own task.
	 */
	private void callViewIntent(String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * On an OK result each branch sets path and _imageType; the shared steps then check the
	 * extension, register the file, persist the counter and open the editor. Unknown request codes
	 * return early.
	 */
	@Override
	protected final void onActivityResult(
			final int requestCode, final int resultCode, final Intent data) {
		Log.d("Menu", "requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+data);
		// Cancelled or failed results fall through without any dialog.
		if (RESULT_OK == resultCode) {
			this.canSaveDefaultPhotoInRakugakiFolder = true;
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				Log.d("Menu", "REQUEST_CODE_CAMERA");
				final int result1 = this.requestCamera(data);

				if (result1 != CHECK_OK) {
					this.showAlert(result1);
					return;
				}
				break;
			case REQUEST_CODE_FILE_LIST:
				Log.d("Menu", "REQUEST_CODE_FILE_LIST");
				final int result2 = this.requestFileManager(data);
				Log.d("Menu", "result2: "+result2);
				if (result2 != CHECK_OK) {
					this.showAlert(result2);
					return;
				}
				break;
			default:
				return;
			}
			// Only the extension is tested: a picked file ending in .png passes, while one with no
			// extension gets IS_NOT_IMAGE_DATA.
			if (this.isImageData(this.path)) {
				this.registImageDataInDb(this.appContext, this.path, "image/jpeg");
				this.writeImageNumber();
				this.startEditPicture(this.path, this._imageType);
			} else {
				this.showAlert(IS_NOT_IMAGE_DATA);
			}
		}
	}

	/**
	 * If the file from makeNewFileName is still empty, nothing was written to it, so the photo is
	 * looked up from the returned data URI instead and the app-folder flag is cleared; a missing
	 * intent, unresolved path or empty file gives an error code.
	 */
	private int requestCamera(Intent data) {
		this._imageType = getString(R.string.imageTypeTaken);
		if (!isNotEmptyFile(this.path)) {
			this.canSaveDefaultPhotoInRakugakiFolder = false; // 撮影済み写真を「Rakugaki」フォルダに保存しない
			if (data == null) {
				return CANNOT_GET_URI;
			}
			final Uri imageUri = data.getData();
			this.path = this.getPathFromUri(imageUri, this.appContext);
			if (Utility.isNullOrEmpty(this.path)) {
				return CANNOT_GET_PATH_FROM_URI;
			} else if (!isNotEmptyFile(this.path)) {
				return CANNOT_GET_URI;
			}
		}
		return CHECK_OK;
	}

	/**
	 * @param data
	 * @return
	 */
	private int requestFileManager(Intent data) {
		// Resolves the picked URI the same way as getPathFromIntent, then rejects an empty or
		// missing file with IS_NOT_IMAGE_DATA; a null intent or URI gives CANNOT_GET_URI.
		this._imageType = getString(R.string.imageTypeSelected);
		if (!Utility.isNullOrEmpty(data)
				&& !Utility.isNullOrEmpty(data.getData())) {
			if (Uri.decode(data.getDataString()).startsWith("content")) {
				Log.d("Menu", "This URI is identified with content scheme.");

				final Uri imageUri = data.getData();
				Log.d(this.getLocalClassName(), "URI: " + imageUri);

				this.path = this.getPathFromUri(imageUri, this.appContext);
				if (Utility.isNullOrEmpty(this.path)) {
					return CANNOT_GET_PATH_FROM_URI;
				}

			} else if (Uri.decode(data.getDataString()).startsWith("file")) {
				Log.d("Menu", "This URI is identified with file scheme.");
				Log.d("Menu", "path:" + data.getDataString());

				this.path = Uri.decode(data.getDataString()).substring(7);
			} else {
				return CANNOT_GET_URI;
			}

			if (!isNotEmptyFile(path)) {
				return IS_NOT_IMAGE_DATA;
			}

		} else {
			return CANNOT_GET_URI;
		}
		return CHECK_OK;
	}

	/**
	 * File.length() is 0 both for an empty file and for one that does not exist, so this also
	 * tests existence.
	 */
	private boolean isNotEmptyFile(String path) {
		File file = new File(path);
		if (file.length() > 0) {
			Log.d("Menu", "This file is not empty.");
			return true;
		} else {
			Log.d("Menu", "This file is empty.");
			return false;
		}
	}

	/**
	 * Reads the DATA column of the first row for the URI, giving the file path or null. A null
	 * cursor makes moveToFirst throw NullPointerException, which is caught so the method returns
	 * null.
	 */
	private String getPathFromUri(final Uri uri, final Context context) {
		Log.d("Menu", "getPathFromUri() start.");
		String fullPathString = null;
		Cursor cursor = null;

		try {
			String[] strArray = { MediaStore.Images.Media.DATA };
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, strArray, null, null, null);
			if (cursor.moveToFirst()) {
				final int columnIndex_Data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				fullPathString = cursor.getString(columnIndex_Data);
			}
		} catch (NullPointerException e) {
			;
		} catch (IllegalArgumentException e) {
			// a provider whose rows have no data column (no file path)
			;
		} finally {
			if (!Utility.isNullOrEmpty(cursor)) {
				cursor.close();
			}
		}
		Log.d("Menu", "getPathFromUri():" + fullPathString);
		return fullPathString;
	}

	private boolean isImageData(String path) {
		Log.d("Menu", "isImageData() start.");
		boolean isImageResult;
		Log.d("Menu", "path: " + path);
		// Case-insensitive match of the whole path against an image extension: /a/b.JPG matches,
		// /a/b.jpg.txt does not.
		Pattern pattern = Pattern.compile(".*\\.(bmp|jpg|jpeg|png|gif)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(path);

		if (matcher.matches()) {
			Log.d("Menu", "This is image data.");
			isImageResult = true;
		} else {
			Log.d("Menu", "This is not image data.");
			isImageResult = false;
		}
		return isImageResult;
	}

	/**
	 * The spinner stays until onStop or onDestroy, since the editor is started from a worker
	 * thread that never touches the dialog.
	 */
	private void startEditPicture(String path, String _imageType) {
		loadPhotoProgressDialog = new ProgressDialog(this);
		loadPhotoProgressDialog.setTitle(getString(R.string.progDialogLoadPhoto_Title));
		loadPhotoProgressDialog.setMessage(getString(R.string.progDialogLoadPhoto_Message));
		loadPhotoProgressDialog.setIndeterminate(false);
		loadPhotoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadPhotoProgressDialog.show();

		new Thread(new StartEditPictureRunnable(this, path, _imageType)).start();
	}

	/**
	 * Maps each error code to a message; any other value, such as CHECK_OK, returns without a
	 * dialog.
	 */
	private void showAlert(int error_type) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title);

		if (error_type == CANNOT_GET_URI) {
			builder.setMessage(R.string.alertCannotGetUri);
		} else if (error_type == IS_NOT_IMAGE_DATA) {
			builder.setMessage(R.string.alertIsNotImageData);
		} else if (error_type == CAN_NOT_GET_CAPTURED_IMAGE) {
			builder.setMessage(R.string.alertAbend);
		} else if (error_type == CANNOT_USE_THIS_FILE) {
			builder.setMessage(R.string.alertCannotUseThisFile);
		} else if (error_type == CANNOT_GET_PATH_FROM_URI) {
			builder.setMessage(R.string.alertCannotGetPathFromUri);
		} else if (error_type == CANNOT_INSERT_NEW_URI) {
			builder.setMessage(R.string.alertCannotInsertNewUri);
		} else {
			return;
		}

		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				;
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Keeps path across recreation, for example if the system destroys this activity while the
	 * camera app is open, so onActivityResult can still find the chosen output file.
	 */
	@Override
	protected final void onSaveInstanceState(final Bundle outState) {
		Log.d("Menu", "onSaveInstanceState start");
		super.onSaveInstanceState(outState);

		if (!Utility.isNull(this.path)) {
			outState.putString("path", this.path);
		}
	}

	@Override
	protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
		Log.d("Menu", "onRestoreInstanceState start");
		super.onRestoreInstanceState(savedInstanceState);

		if (!Utility.isNull(savedInstanceState.getString("path"))) {
			this.path = savedInstanceState.getString("path");
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mMenuInflater = new MenuInflater(this);
		mMenuInflater.inflate(R.menu.menu_activity_menu, menu);
		return true;
	}

	/**
	 * The thumbnail item flips the stored visibility flag and shows the placeholders at once; the
	 * new setting takes effect on the next window-focus gain. Restoring billing history clears the
	 * purchased-info flag and fetches product info again.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result = false;

		switch (itemId) {
		case R.id.ThumbnailVisibility:
			this.setImagesInThums(false);
			boolean isVisible = RakugakiCameraUtility.isThumbnailVisible(this.getApplicationContext());
			if (!isVisible) {
				isVisible = true;
			} else {
				isVisible = false;
			}

			RakugakiCameraUtility.changeThumbnailVisibility(this.getApplicationContext(), isVisible);
			result = true;
			break;
		case R.id.RestoreBillingHistory:
			RakugakiCameraUtility.changePurchasedProductInfoFlag(this.getApplicationContext(), false);
			RakugakiCameraUtility.getProductInfo(this.appContext);
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Decodes only the image bounds, without loading pixels, and accepts the file when both sides
	 * are positive; on null or undecodable input it shows CANNOT_USE_THIS_FILE itself and returns
	 * false.
	 */
	private boolean canUseThisFile(String mPath) {
		Log.d("Menu", "canUseThisFile() start.");
		boolean canUse = false;

		if (mPath == null) {
			Log.d("Menu", "mPath is null.");
			showAlert(CANNOT_USE_THIS_FILE);
		} else {
			int height = 0;
			int width = 0;

			BitmapFactory.Options options;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true; // 画像の乱れ軽減
			options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用メモリ低減

			// 画像データに触れてみる
			BitmapFactory.decodeFile(mPath, options);
			height = options.outHeight;
			width = options.outWidth;

			Log.d("Menu", "height: " + height);
			Log.d("Menu", "width: " + width);
			// 画像が使えるかそうでないかを判定
			if (height > 0 && width > 0) {
				Log.d("Menu", "Bitmap is not null.");
				canUse = true;
			} else {
				Log.d("Menu", "Bitmap is null.");
				showAlert(CANNOT_USE_THIS_FILE);
			}
		}
		return canUse;
	}


	/**
	 * Starts from the stored counter and increments until the name is free, padding to four
	 * digits: a stored 41 tries rakugaki_<yyyyMMdd>_0042.jpg in the Rakugaki folder of external
	 * storage, creating the folder if missing. Numbers of 1000 or more stay unpadded, and imageNum
	 * keeps the last tried number for writeImageNumber.
	 */
	private String makeNewFileName() {
		Log.d("Menu", "makeNewFileName is called.");

		this.imageNum = this.appContext.getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).getInt("number", 0);

		Date date = new Date();
		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
		String today = fm.format(date);
		String fullPath;
		while (true) {
			this.imageNum++;
			String strPhotoNo = Integer.toString(this.imageNum);
			if (this.imageNum >= 0 && this.imageNum <= 9) {
				strPhotoNo = "000" + strPhotoNo;
			} else if (this.imageNum >= 10 && this.imageNum <= 99) {
				strPhotoNo = "00" + strPhotoNo;
			} else if (this.imageNum >= 100 && this.imageNum <= 999) {
				strPhotoNo = "0" + strPhotoNo;
			} else if (this.imageNum >= 1000) {

			}
			String dirName = Environment.getExternalStorageDirectory()
					.getPath() + "/Rakugaki/";
			String imageTitle = "rakugaki_" + today + "_" + strPhotoNo;
			String imageFile = imageTitle + ".jpg";
			fullPath = dirName + imageFile;

			File dir = new File(dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}

			File file = new File(fullPath);
			if (!file.exists()) {
				break;
			}
		}
		Log.d("Menu", "makeNewFileName end.\n" + "fileName: " + fullPath);

		return fullPath;
	}

	/**
	 * Registers the file with the media scanner as image/jpeg only while
	 * canSaveDefaultPhotoInRakugakiFolder is true.
	 */
	private void registImageDataInDb(Context c, String path, String mimetype) {
		if (canSaveDefaultPhotoInRakugakiFolder) {
			new MediaScannerNotifier(c, path, "image/jpeg");
		}
	}

	/**
	 * Persists imageNum under the key the next makeNewFileName reads, gated by the same flag as
	 * registration.
	 */
	private void writeImageNumber() {
		if (canSaveDefaultPhotoInRakugakiFolder) {
			SharedPreferences sharedPref = this.appContext.getSharedPreferences(
					"PREFERENCES_FILE", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("number", this.imageNum);
			editor.commit();
		}
	}

	/**
	 * Runs on InitializeRunnable's worker thread and reports whether BillingInfoDB can be used.
	 */
	private boolean canUseDB() {
		// DB使用可能
		Log.d(TAG, "canUseDB");
		return new BillingInfoDB(this.getApplicationContext()).canUseDB();
	}

	/**
	 * Queries the media store for non-empty images whose path contains /Rakugaki/, newest modified
	 * first, and returns one micro thumbnail per row, up to number. When rows run out the list
	 * gets number - 1 nulls, so two rows with number 6 hold 2 + 5 = 7 entries and the first six
	 * are read. No rows gives two placeholders and four nulls; a cursor Utility reports as null or
	 * empty gives null.
	 */
	private ArrayList<Bitmap> getRakugakiImages(final int number) {

		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		final Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		final String[] columns = { BaseColumns._ID };
		final String selection = "_size > 0 AND _data LIKE '%/Rakugaki/%' AND mime_type LIKE 'image/%'";
		final String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		final Cursor cursor = this.getContentResolver().query(table, columns, selection, null, sortOrder);
		if (Utility.isNullOrEmpty(cursor)) {
			Log.d(TAG, "カーソルが空です。");
			images = null;
		} else {
			Log.d(TAG, "カーソルを取得しました。");
			Log.d(TAG, "レコード数： " + cursor.getCount());
			if (cursor.moveToFirst()) {
				for (int i = 0; i < number; i++) {
					final Bitmap image = MediaStore.Images.Thumbnails.getThumbnail(
							this.getContentResolver(),
							cursor.getLong(0),
							MediaStore.Images.Thumbnails.MICRO_KIND,
							null
					);
					images.add(image);
					if (!cursor.moveToNext()) {
						// 残りの枠をnullで埋める
						this.fillBlank(images, number - 1);
						break;
					}
				}
			} else {
				images.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.activity_menu_thumb_dog));
				images.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.activity_menu_thumb_girl));
				this.fillBlank(images, number - 2);
			}
			cursor.close();
		}
		return images;
	}

	/**
	 * Appends rest nulls; a zero or negative rest appends none.
	 */
	private void fillBlank(ArrayList<Bitmap> images, int rest) {
		for (int i = 0; i < rest; i++) {
			images.add(null);
		}
	}

	/**
	 * Starts the editor with the type label and path as extras keyed by string resources; runs on
	 * a worker thread behind the progress dialog.
	 */
	private class StartEditPictureRunnable implements Runnable {
		private final Context _c;
		private final String _path;
		private final String _imageType;

		public StartEditPictureRunnable(Context c, String path, String imageType) {
			this._c = c;
			this._path = path;
			this._imageType = imageType;
		}

		public void run() {
			Log.d("StartEditPictureRunnable", "run() start.");
			final Intent intent;
			intent = new Intent(this._c, EditPictureActivity.class);
			intent.putExtra(getString(R.string.imageType), this._imageType);
			intent.putExtra(getString(R.string.selectedFileUri), this._path);
			Log.d("Menu", "_imageType: " + this._imageType);
			Log.d("Menu", "_path: " + this._path);
			startActivity(intent);
		}
	}

	/**
	 * Starts the given intent from a worker thread.
	 */
	private class AlbumRunnable implements Runnable {
		private final Intent _intent;

		public AlbumRunnable(Intent intent) {
			this._intent = intent;
		}

		public void run() {
			Log.d("AlbumRunnable", "run() start.");
			startActivity(this._intent);
		}
	}

	/**
	 * The Handler is created when this object is built in initialize on the UI thread, so both
	 * posted results run there and may touch the dialog. On success it fetches product info and
	 * sets the first-run flag; on failure it shows E007 and leaves the flag unset.
	 */
	private class InitializeRunnable implements Runnable {
		final Handler handler = new Handler();
		public void run() {
			if (canUseDB()) {
				// 成功時
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "DB作成に成功");
						RakugakiCameraUtility.getProductInfo(appContext);
						RakugakiCameraUtility.changeHasDoneInitFlag(appContext, true);
						progDialogForInitializing.dismiss();
					}
				});
			} else {
				// 失敗時
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "DB作成に失敗");
						progDialogForInitializing.dismiss();
						handleException(new RakugakiException(MessageId.E007));
					}
				});
			}
		}
	}

	/**
	 * Like handleError: shows a common dialog for the message id, and nothing when there is none.
	 */
	private void handleException(RakugakiException exception) {
		final MessageId messageid = exception.getMessageId();
		if (!Utility.isNullOrEmpty(messageid)) {
			final AlertDialog alertDialog = MessageUIFactory.createCommonDialog(this, messageid);
			alertDialog.show();
		}
	}
}
