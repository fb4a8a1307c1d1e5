/*
 * Shows a full-screen editor where the user types a text stamp, picks its color from a grid and
 * its font from a spinner, and returns the three choices to the caller through the result Intent.
 * The starting state comes from the launching Intent, and the OK result uses the same extra keys.
 * Choosing a downloadable font whose file is not on the device asks first, then an AsyncTask
 * downloads the file into app-private storage behind a progress dialog. If the user declines,
 * cancels or the download fails, the spinner goes back to the previously selected font. A second
 * screen can supply stock phrases, which are appended to the input text.
 */
package jp.co.lorvevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.adapter.PenColorSelectAdapter;
import jp.co.lorvevio.android.rakugaki.connection.FontFileDownloadConnection;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.rakugaki.vo.DlFont;
import jp.co.lorvevio.android.rakugaki.vo.Font;
import jp.co.lorvevio.android.rakugaki.vo.PenSelectValue;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;
import jp.co.lorvevio.util.RakugakiConstants;

/**
 * The activity is its own listener for button clicks, color grid taps, font spinner selections and
 * text edits, so each callback switches on the view ID to route the event.
 */
public class TextSelectActivity extends GoogleAnalyticsActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, TextWatcher {

	/** TAG */
	private static final String TAG = TextSelectActivity.class.getSimpleName();

	/** リクエスト サブ画面 文字入力 */
	private static final int REQUEST_MESSAGE = 0;

	/** 初期テキスト文字列 */
	public static final String INITIAL_TEXT = "";

	/** 初期テキスト色位置 */
	public static final int INITIAL_NOW_TEXT_COLOR_POSITION = 9;

	/** 初期選択フォントリスト位置 */
	public static final int INITIAL_NOW_TEXT_FONT_POSITION = 0;

	/** テキスト文字列 */
	private String mNowText = INITIAL_TEXT;

	/** テキスト色位置 */
	private int mNowTextColorPosition = INITIAL_NOW_TEXT_COLOR_POSITION;

	/** 選択フォントリスト現在位置 */
	private int mNowTextFontPosition = INITIAL_NOW_TEXT_FONT_POSITION;

	/** 選択フォントリスト前回位置 */
	private int mPastTextFontPosition = INITIAL_NOW_TEXT_FONT_POSITION;

	/** 現在設定中フォント */
	private Font mNowFont = null;

	/** テキスト色グリッドビュー */
	private GridView mTextStampColorGridView;

    /** 入力フィールド */
    private EditText mInputField;

	/** テキスト色ID一覧 */
	private ArrayList<PenSelectValue> mTextColorIDList;

	/** プログレスダイアログ フォントダウンロード */
	private ProgressDialog mFontFileDlProgressDialog;

	/** AsyncTask フォントダウンロード */
	private FontFileDownloadTask mFontFileDownloadTask;

	/** 初回の選択イベントを処理済みかどうか true:処理済み false:未処理 */
	private boolean mExecutedOnResume = false;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() start.");
		super.onCreate(savedInstanceState);
		// getInitSetting must run first because makeLayout reads mNowTextFontPosition for mNowFont
		// and builds the color list from mNowTextColorPosition. setInitialView runs last because
		// it needs the views that makeLayout creates.
		getInitSetting();
		makeLayout();
		setInitialView();
		Log.d(TAG, "onCreate() end.");
	}

	@Override
	public final void onDestroy() {
		Log.d(TAG, "onDestroy() start.");
		super.onDestroy();
		// Detaching the adapter lets the grid drop its reference to the color list when the
		// activity ends.
		clearGridView();
		Log.d(TAG, "onDestroy() end.");
	}

	/** レイアウト作成 */
	private void makeLayout() {
		Log.d(TAG, "makeLayout() start.");

		// Android only accepts requestWindowFeature before setContentView, so this order cannot be
		// swapped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(selectPageLayoutView());
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final WindowManager.LayoutParams params = this.getWindow()
				.getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(params);

        mInputField        = (EditText)    findViewById(R.id.inputfield);

        /* テキスト変更リスナー追加 */
        mInputField.addTextChangedListener(this);

		((ImageButton) findViewById(R.id.clearbutton)).setOnClickListener(this);

		((ImageButton) findViewById(R.id.inputhelpbutton))
				.setOnClickListener(this);

        /* フォントリスト */
        final FontListAdapter fontListAdapter =
            new FontListAdapter(this.getApplicationContext(),
                    R.layout.spinner_fontlist_imageview,
                    RakugakiConstants.FONT_LIST);

        ((Spinner) findViewById(R.id.fontspinner)).setAdapter(fontListAdapter);

        // Spinner positions index RakugakiConstants.FONT_LIST directly, so a position from the
        // Intent or from the spinner maps straight to a Font.
        mNowFont = RakugakiConstants.FONT_LIST.get(mNowTextFontPosition);

		/* テキスト色 */
		mTextStampColorGridView = (GridView) findViewById(R.id.textcolorgrid);
		mTextStampColorGridView.setOnItemClickListener(this);
		// Each entry carries its own selected flag, and PenColorSelectAdapter draws the grid from
		// this list, so the flags and mNowTextColorPosition must stay in step.
		mTextColorIDList = createTextColorIDList();
		mTextStampColorGridView.setAdapter(new PenColorSelectAdapter(
				this.getApplicationContext(), mTextStampColorGridView,
				mTextColorIDList));

        /* OK,キャンセル */
        ((Button) findViewById(R.id.TextOkButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.TextCanselButton)).setOnClickListener(this);

		Log.d(TAG, "makeLayout() end.");
	}

	/** レイアウトID選択 */
	private int selectPageLayoutView() {
		// The layout is picked once from the orientation at creation. For example, a landscape
		// configuration gives activity_text_select_landscape, and anything else gives the portrait
		// layout.
		int layoutid = R.layout.activity_text_select_portrait;
		final Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutid = R.layout.activity_text_select_landscape;
		}
		return layoutid;
	}

	/**
	 * テキスト色ID一覧取得
	 * 
	 * @return テキスト色ID一覧
	 **/
	private ArrayList<PenSelectValue> createTextColorIDList() {
		final ArrayList<PenSelectValue> textColorIDList = new ArrayList<PenSelectValue>();
		// PEN_COLOR_IDS and PEN_COLOR_RESOURCES_IDS are read as parallel arrays with the same
		// index. Only the entry at mNowTextColorPosition is flagged selected, so with the default
		// of 9 the tenth color starts selected.
		for (int i = 0; i < PenSelectActivity.PEN_COLOR_IDS.length; i++) {
			textColorIDList
					.add(new PenSelectValue(PenSelectActivity.PEN_COLOR_IDS[i],
							0.0F,
							PenSelectActivity.PEN_COLOR_RESOURCES_IDS[i],
							(i == mNowTextColorPosition ? true : false), 0));
		}
		return textColorIDList;
	}

	/** 初期画面設定 */
	private void setInitialView() {

        /* フォントリスト */
        ((Spinner) findViewById(R.id.fontspinner))
            .setSelection(mNowTextFontPosition);
        ((Spinner) findViewById(R.id.fontspinner))
            .setOnItemSelectedListener(this);

		/* テキスト色 */
		mTextColorIDList.get(mNowTextColorPosition).setSelected(true);
		// Scrolls the grid so that the selected color is visible.
		mTextStampColorGridView.setSelection(mNowTextColorPosition);

		/* テキスト */
        mInputField.setText(mNowText);
        // The typeface is applied after the text is set so the initial content shows in the chosen
        // font, and the cursor then moves to the end for further typing.
        setInputFieldTypeface();
        setInputFieldTextColor();
        mInputField.setSelection(mInputField.getText().toString().length());
        // A null mNowText, from a missing "ExtraKeyText" extra, leaves the OK button in its layout
        // state.
        setOkButtonEnabled(mNowText);
	}

	/** テキスト色更新 */
	private void setInputFieldTextColor() {
        // getReturnColorCode supplies a color resource ID, which is resolved to the actual color
        // before it is applied.
        mInputField.setTextColor(getResources()
            .getColor(
                mTextColorIDList.get(mNowTextColorPosition)
                    .getReturnColorCode()));
	}

	/** フォントタイプ更新 */
	private void setInputFieldTypeface() {
        // The font comes from the spinner's current position, not from mNowTextFontPosition. After
        // revertTextFontPosition, which sets the spinner as well, the two agree.
        final Typeface tyface = RakugakiConstants.FONT_LIST.get(
                ((Spinner) findViewById(R.id.fontspinner))
                    .getSelectedItemPosition())
                    .getTypeface(getApplicationContext());
        mInputField.setTypeface(tyface);
	}

	/**
	 * OKボタン有効化 テキスト文字数が0文字の場合、false 0文字より以上の場合、true
	 * 
	 * @param nowText 現在のテキスト
	 */
	private void setOkButtonEnabled(final String nowText) {
		// Only a non-null text changes the button. A length of 0 disables it and anything longer
		// enables it, so after trimming in onTextChanged a blank entry leaves OK disabled.
		if (!Utility.isNull(nowText)) {
			final boolean isEnabled = nowText.length() > 0 ? true : false;
			((Button) findViewById(R.id.TextOkButton)).setEnabled(isEnabled);
		}
	}

	/**
	 * 初期設定取得 Intentからテキスト文字列、テキスト色Gridポジション、フォント位置を取得する
	 */
	private void getInitSetting() {
		final Intent intent = this.getIntent();
		// getStringExtra returns null when the extra is absent. The two int extras fall back to
		// color 9 and font 0.
		mNowText = intent.getStringExtra("ExtraKeyText");
		mNowTextColorPosition = intent.getIntExtra(
				"ExtraKeyTextColorGridPosition",
				INITIAL_NOW_TEXT_COLOR_POSITION);
        mNowTextFontPosition = intent.getIntExtra(
                "ExtraKeyFont", INITIAL_NOW_TEXT_FONT_POSITION);
	}

	/** テキスト色Grid解放 */
	private void clearGridView() {
		mTextStampColorGridView.setAdapter(null);
	};

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		Log.d(TAG, "onItemClick() start.");
		// A null parent is ignored entirely, including the end log.
		if (!Utility.isNull(parent)) {
			switch (parent.getId()) {
			case R.id.textcolorgrid:
				onItemClickTextColorGridView(position);
				break;
			default:
				break;
			}
			Log.d(TAG, "onItemClick() end");
		}
	}

	/**
	 * テキスト色Grid選択時の動作
	 * 
	 * @param postion
	 *            選択したテキスト色Grid項目の位置
	 */
	private void onItemClickTextColorGridView(final int postion) {
		// The old flag is cleared before the new one is set so that exactly one color stays
		// selected. notifyDataSetChanged then redraws the grid, and the field takes the new color.
		mTextColorIDList.get(mNowTextColorPosition).setSelected(false);
		mNowTextColorPosition = postion;
		mTextColorIDList.get(mNowTextColorPosition).setSelected(true);
		((PenColorSelectAdapter) mTextStampColorGridView.getAdapter())
				.notifyDataSetChanged();
		setInputFieldTextColor();
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		Log.d(TAG, "onItemSelected() start.");

        /* 初回起動時はフォント選択処理を実行しないようにする。 */
        /* 最初に読み込まれるイベントが初回起動時のイベントとなるのでそれを破棄 */
        if (!mExecutedOnResume) {
            // The spinner reports its initial selection once the listener is attached in
            // setInitialView. That first event is only recorded here, so the startup font never
            // triggers the download check.
            mExecutedOnResume = true;
        } else if (!Utility.isNull(parent)) {
			switch (parent.getId()) {
            case R.id.fontspinner:
                onItemSelectedFontList(position);
                break;
			default:
				break;
			}
			Log.d(TAG, "onItemSelected() end.");
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}

	/**
	 * フォントリスト選択時の動作
	 * 
	 * @param position
	 *            選択したフォントリスト項目の位置
	 */
    private void onItemSelectedFontList(final int position) {
        // The previous position is kept so that a declined, cancelled or failed download can
        // restore the font that was showing before.
        mPastTextFontPosition = mNowTextFontPosition;
        mNowTextFontPosition = position;
        mNowFont = RakugakiConstants.FONT_LIST.get(mNowTextFontPosition);

        // Only a DL-kind font whose file is missing needs the download prompt. A system font, or a
        // downloaded font already stored, is applied at once.
        if (Font.FontKind.DL.equals(mNowFont.getFontKind())
                && !((DlFont) mNowFont).existsFile(getApplicationContext())) {
            // 外部フォントをダウンロードする
            showFontFileDlDialog();

        } else {
            setInputFieldTypeface();
        }
    }

    /**
     * フォントファイルダウンロード確認ダイアログ表示
     */
    private void showFontFileDlDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        // The I016 message is formatted with the download size of the selected font file.
        builder.setMessage(getString(R.string.I016,
                ((DlFont) mNowFont).getFontFileSize()));
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
            // A new task is created for each confirmation because an AsyncTask can run only once.
            // It takes the current mNowFont as the font to download.
            mFontFileDownloadTask = new FontFileDownloadTask();
            mFontFileDownloadTask.execute();
            }
        });
        builder.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                        final int which) {
                    // Declining, cancelling the dialog or pressing the search key all lead to the
                    // same revert, so the spinner never stays on a font that has no file.
                    revertTextFontPosition();
                }
        });
        final Dialog fontFileDlDialog = builder.create();
        fontFileDlDialog
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    revertTextFontPosition();
                }
            });
        fontFileDlDialog.setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override public boolean onKey(
                            final DialogInterface dialog,
                            final int keyCode, final KeyEvent event) {
                        // Returning false lets the dialog carry on with its normal handling of the
                        // key after the revert.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_SEARCH:
                                revertTextFontPosition();
                                return false;
                            default:
                                /* 何もしない。 */
                                break;
                        }
                        return false;
                    }
                });
        fontFileDlDialog.show();
    }

    /**
     * テキストフォントポジション戻す
     */
    private void revertTextFontPosition() {
        // Setting the spinner here can raise onItemSelected again with the restored position. At
        // that point mNowTextFontPosition already equals it, so mPastTextFontPosition ends up the
        // same and the restored font is applied.
        mNowTextFontPosition = mPastTextFontPosition;
        mNowFont = RakugakiConstants.FONT_LIST.get(mNowTextFontPosition);
        ((Spinner) findViewById(R.id.fontspinner))
            .setSelection(mNowTextFontPosition);
    }

    /**
     * プログレスダイアログ表示 フォントファイルダウンロード
     */
    private void showFontFileDlProgressDialog() {
        // The progress dialog is stored in a field because onPostExecute of the task dismisses it.
        mFontFileDlProgressDialog = MessageUIFactory
                .createCommonProgressDialog(this,
                        Messages.MessageId.I018);
        mFontFileDlProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling the progress dialog cancels the running task. cancelWrapper reverts
                // the font before cancelling, because a cancelled AsyncTask calls onCancelled
                // instead of onPostExecute.
                mFontFileDownloadTask.cancelWrapper(true);
            }
        });
        mFontFileDlProgressDialog.show();
    }

    /**
     * エラーメッセージ表示
     * @param e 例外
     */
    private void handleError(final RakugakiException e) {
        final Messages.MessageId messageId = e.getMessageId();
        // An exception without a message ID shows no dialog.
        if (!Utility.isNullOrEmpty(messageId)) {
            final AlertDialog dialog = MessageUIFactory.createCommonDialog(
                    this, messageId);
            dialog.show();
        }
    }

	@Override
	public final void onClick(final View v) {
		Log.d(TAG, "onClick() start.");
		// A null view is ignored, including the end log.
		if (!Utility.isNull(v)) {
			switch (v.getId()) {
			case R.id.TextOkButton:
				onClickOkButton();
				break;
			case R.id.TextCanselButton:
				onClickCancelButton();
				break;
			case R.id.clearbutton:
				onClickClearButton();
				break;
			case R.id.inputhelpbutton:
				onClickInputHelpButton();
				break;
			default:
				break;
			}
			Log.d(TAG, "onClick() end.");
		}
	}

	/** クリアボタン押下時の動作 */
	private void onClickClearButton() {
		trackEvent("Clicked", TAG,
				"clear");
        // Clearing the field raises onTextChanged, which empties mNowText and disables OK.
        mInputField.setText("");
	}

	/** 定型文ボタン押下時の動作 */
	private void onClickInputHelpButton() {
		trackEvent("Clicked", TAG,
				"inputHelp");
		final Intent intent = new Intent(
				this.getApplicationContext(),
				SelectMessageActivity.class);
		// The stock phrase screen answers in onActivityResult under REQUEST_MESSAGE.
		startActivityForResult(intent, REQUEST_MESSAGE);
	}

	/** OKボタン押下時の動作 */
	private void onClickOkButton() {
		// OKボタンを押したときの処理
		final Intent intent = new Intent();
		// The keys below match the ones getInitSetting reads, so the caller can pass this result
		// back to reopen the screen in the same state.
		intent.putExtra("ExtraKyeStyle",
				1);
		intent.putExtra("ExtraKeyText", mNowText);
		intent.putExtra("ExtraKeyTextColorGridPosition",
				mNowTextColorPosition);
        intent.putExtra("ExtraKeyFont", mNowTextFontPosition);
		// The result is set before the tracking calls and finish, so the caller receives RESULT_OK
		// with these extras.
		setResult(RESULT_OK, intent);
        // テキスト色イベントトラッキング
		trackEvent("Clicked", TAG, "ok",
				getResources().getResourceEntryName(
						mTextColorIDList.get(mNowTextColorPosition)
								.getResourceID()));

        // フォントイベントトラッキング
		String fontName = "SystemFont";
        // Any font that is not SYSTEM kind is reported by its DlFont file name, and a system font
        // is reported as "SystemFont".
        if (!Font.FontKind.SYSTEM.equals(mNowFont.getFontKind())) {
            fontName = ((DlFont) mNowFont).getFontFileName();
        }
        trackEvent("Clicked", TAG, "ok",
                fontName);
		finish();
	}

	/** キャンセルボタン押下時の動作 */
	private void onClickCancelButton() {
		trackEvent("Clicked", TAG,
				"cancel");
		// No result is set here, so the caller gets the default RESULT_CANCELED.
		finish();
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged() start.");
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged() end.");
	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		Log.d(TAG, "dispatchKeyEvent() start.");
		// Consuming the search key's ACTION_DOWN stops it from reaching the default dispatch. All
		// other keys pass through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				break;
			}
		}
		Log.d(TAG, "dispatchKeyEvent() end.");
		return super.dispatchKeyEvent(event);
	};

	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult() start.");
		// RESULT_CANCELED, for example when the phrase screen is backed out of, leaves the text
		// unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_MESSAGE:
				/* サブ画面 文字入力 */
				onReturnMessage(resultCode, data);
				break;
			default:
				break;
			}
			Log.d(TAG, "onActivityResult() end.");
		}
	}

	/**
	 * 文字入力サブ画面結果
	 * 
	 * @param resultCode
	 *            リザルトコード
	 * @param data
	 *            インテント
	 */
	private void onReturnMessage(final int resultCode, final Intent data) {
		if (!Utility.isNull(data)) {
            // The returned phrase is appended to the current text, not substituted for it. This
            // raises onTextChanged, so mNowText and the OK button update too.
            mInputField.setText(mInputField.getText().toString()
                    + data.getStringExtra("ExtraKeyMessage"));
            // Moves the cursor to the end of the combined text.
            mInputField.setSelection(mInputField.getText().toString().length());
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		Log.d(TAG, "onTextChanged() start.");
		// The stored text is trimmed, so the OK result carries the trimmed form of what was typed.
		mNowText = RakugakiCameraUtility.trim(s.toString());
		setOkButtonEnabled(mNowText);
		Log.d(TAG, "onTextChanged() end.");
	}

    /**
     * アダプター フォントリスト
     */
    class FontListAdapter extends ArrayAdapter<Font> {

        /** フォントリスト */
        private List<Font> mFontList;

        /**
         * コンストラクタ
         *
         * @param context
         *            コンテキスト
         * @param resourceId
         *            レイアウトリソースID
         * @param fontList
         *            フォントリスト
         */
        public FontListAdapter(final Context context,
                final int resourceId, final List<Font> fontList) {
            super(context, resourceId, fontList);
            // The list is kept so each row can look up its Font by position.
            mFontList = fontList;
        }

        @Override
        public View getDropDownView(final int position, final View convertView,
                final ViewGroup parent) {
            // The dropdown rows and the collapsed spinner view use the same custom row.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, final View convertView,
                final ViewGroup parent) {
            // Each call inflates a row from spinner_fontlist_imageview and shows the name image of
            // the font at that position.
            final View view = getLayoutInflater().inflate(
                        R.layout.spinner_fontlist_imageview, null);

            final ImageView imageView =
                (ImageView) view.findViewById(R.id.fontlist_fontname_imageview);
            imageView.setImageResource(
                    mFontList.get(position).getFontNameImageId());

            return view;
        }
    }

    /**
     * フォントファイルダウンロードタスク
     */
    private class FontFileDownloadTask extends AsyncTask<Void, Void, Boolean> {

        /** 例外 */
        private RakugakiException mException;

        /** フォント */
        private DlFont mDlFont = (DlFont) mNowFont;

        /* (非 Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
            // up before the download starts.
            Log.d(TAG, "onPreExecute() start");

            // プログレスダイアログ表示
            showFontFileDlProgressDialog();

            Log.d(TAG, "onPreExecute() end");
        }

        /* (非 Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            Log.d(TAG, "doInBackground() start");
            // Starts as true and becomes false only when a RakugakiException is caught below.
            Boolean result = true;


            try {
                final FontFileDownloadConnection fontFileDLConnection =
                    new FontFileDownloadConnection(getApplicationContext(),
                        mDlFont);
                // The response is requested as an input stream so the font can be copied straight
                // into a file.
                fontFileDLConnection
                    .send(BaseConnection.ResponseDataType.INPUT_STREAM);

                // A cancel made during send skips saving. A null stream also skips saving, but the
                // task still counts as successful.
                if (!isCancelled()) {
                    /* 外部フォントダウンロード保存 */
                    final InputStream fileData = fontFileDLConnection
                        .getContentData();

                    if (!Utility.isNull(fileData)) {
                        /* コンテンツ保存 */
                        BufferedInputStream in = null;
                        BufferedOutputStream out = null;

                        try {
                            in = new BufferedInputStream(fileData);
                            // The file is written in app-private storage under the font's file
                            // name.
                            out = new BufferedOutputStream(
                                    getApplicationContext()
                                    .openFileOutput(
                                    mDlFont.getFontFileName(),
                                    Context.MODE_PRIVATE));

                            int data = -1;
                            // The copy checks isCancelled on every byte, so a cancel stops it part
                            // way through. The partial file is then deleted below.
                            while ((data = in.read()) != -1
                                && !this.isCancelled()) {
                                out.write(data);
                            }
                            // Closed here so that a failed final write is reported; when read or
                            // write throws, the finally block below closes the streams instead.
                            out.close();
                            in.close();

                        } catch (FileNotFoundException e) {
                            // Both I/O failures become a RakugakiException with E015, which the
                            // outer catch turns into a false result.
                            throw new RakugakiException(e, Messages.MessageId.E015);
                        } catch (IOException e) {
                            throw new RakugakiException(e, Messages.MessageId.E015);
                        } finally {
                            // This close step runs on every path, including after the closes
                            // above. Its IOException is swallowed, so an earlier exception still
                            // reaches the caller.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                                in.close();
                            } catch (IOException e) {
                                // 閉じ済み、または失敗を報告済みなので無視する
                            }
                        }

                    }
                }

            } catch (RakugakiException e) {
                // The exception is stored because onPostExecute runs on the UI thread and needs it
                // to log the failure and show the error dialog.
                mException = new RakugakiException(e,
                        Messages.MessageId.E015);

                result = false;
            }

            // キャンセル又は非常時ファイル削除
            if (isCancelled() || !result) {
                // A cancelled or failed download must not leave a file behind. Otherwise
                // existsFile would treat an incomplete font as present the next time it is chosen.
                mDlFont.deleteFile(getApplicationContext());
            }

            Log.d(TAG, "doInBackground() end");
            return result;
        }

        /* (非 Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            Log.d(TAG, "onPostExecute() start");

            // ダイアログ非表示
            mFontFileDlProgressDialog.dismiss();

            // On success the spinner still shows the downloaded font, so setInputFieldTypeface now
            // loads it from the stored file.
            if (result) {
                // フォントタイプ更新
                setInputFieldTypeface();

            } else {
                // On failure the font returns to the previous one and the E015 error dialog is
                // shown.
                Log.e(TAG, "DLerror", mException);
                // ポジション変更
                revertTextFontPosition();
                // エラーダイアログ表示
                handleError(mException);

            }

            Log.d(TAG, "onPostExecute() end");
        }

        /* (非 Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            // Only logs. The revert for a cancel is done in cancelWrapper.
            Log.d(TAG, "OnCancelled() start");

            Log.d(TAG, "OnCancelled() end");
        }

        /* (非 Javadoc)
         * @see android.os.AsyncTask#cancel(boolean)
         */
        public boolean cancelWrapper(final boolean mayInterruptIfRunning) {
            // Reverts the position and reapplies the typeface on the UI thread first, because
            // onPostExecute will not run after a cancel.
            Log.d(TAG, "onCancellWrapper() start");

            // ポジション変更
            revertTextFontPosition();
            // フォントタイプ変更
            setInputFieldTypeface();

            Log.d(TAG, "onCancellWrapper() start");
            // Passes the cancel on to AsyncTask. mayInterruptIfRunning true may also interrupt the
            // download thread.
            return cancel(mayInterruptIfRunning);
        }
    }
}
