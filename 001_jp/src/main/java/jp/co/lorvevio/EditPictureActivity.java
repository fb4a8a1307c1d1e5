package jp.co.lorvevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages.MessageId;
import jp.co.lorvevio.android.rakugaki.style.DrawLinesBase;
import jp.co.lorvevio.android.rakugaki.style.Stamps;
import jp.co.lorvevio.android.rakugaki.style.Style;
import jp.co.lorvevio.android.rakugaki.style.StyleFactory;
import jp.co.lorvevio.android.rakugaki.vo.EraseStyleValue;
import jp.co.lorvevio.android.rakugaki.vo.PenStyleValue;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiConstants;

/**
 * The picture editor. The picture (Surface) lies under the drawing (MainEditView); pens draw
 * through PenEditView, stamps and text are placed on StampEditView, and the eraser and rolling
 * stamps draw on the drawing itself. Saving draws the drawing onto the picture and writes it.
 */
public class EditPictureActivity extends GoogleAnalyticsActivity implements View.OnClickListener,
		PenEditView.OnDrawPenEditListner, StampEditView.OnFinishStampEditListner {

	private static final String TAG = "EditPictureActivity";

	/**
	 * These tell onActivityResult which screen answered; each select screen is started with one of
	 * them.
	 */
	private static final int REQUEST_PEN = 1;
	private static final int REQUEST_STAMP = 2;
	private static final int REQUEST_TEXT = 3;

	/**
	 * The tool in use. Only MODE_STAMP has a stamp still being placed, which fixStamp draws into
	 * the drawing. In MODE_ERASE and MODE_KOROKORO the drawing view itself takes the touches.
	 */
	private static final int MODE_PEN = 0;
	private static final int MODE_ERASE = 1;
	private static final int MODE_STAMP = 2;
	private static final int MODE_KOROKORO = 3;

	/** The extension that Surface gives the saved files. */
	private static final String EXTENSION = ".jpeg";

	/** The size of the letters of a text stamp, in pixels of the stamp image. */
	private static final float TEXT_SIZE = 48f;

	/**
	 * The id and size arrays go index for index. onCreate and onClick walk all four with
	 * PEN_SIZE_IDS.length, so they must keep the same length.
	 */
	private static final int[] PEN_SIZE_IDS = { R.id.PenSize1, R.id.PenSize2, R.id.PenSize3,
			R.id.PenSize4, R.id.PenSize5 };
	private static final float[] PEN_SIZES = { PenStyleValue.PEN_SIZE_1, PenStyleValue.PEN_SIZE_2,
			PenStyleValue.PEN_SIZE_3, PenStyleValue.PEN_SIZE_4, PenStyleValue.PEN_SIZE_5 };
	private static final int[] ERASE_SIZE_IDS = { R.id.EraseSize1, R.id.EraseSize2, R.id.EraseSize3,
			R.id.EraseSize4, R.id.EraseSize5 };
	private static final float[] ERASE_SIZES = { EraseStyleValue.ERASE_SIZE_1,
			EraseStyleValue.ERASE_SIZE_2, EraseStyleValue.ERASE_SIZE_3,
			EraseStyleValue.ERASE_SIZE_4, EraseStyleValue.ERASE_SIZE_5 };

	private String mPath;
	private Surface mSurface;
	private MainEditView mMainEditView;
	private PenEditView mPenEditView;
	private StampEditView mStampEditView;
	/** The scale of stamps on the picture. */
	private float mPercent;
	private int mMode = MODE_PEN;

	/** The last result of the pen screen. */
	private Intent mPenResult;
	/**
	 * The third of the five sizes; markSize lights the button whose size equals it.
	 */
	private float mPenSize = PenStyleValue.PEN_SIZE_3;
	private float mEraseSize = EraseStyleValue.ERASE_SIZE_3;
	private Stamps mStamp;
	private String mStampTagId;
	/**
	 * The last choices of the select screens. They are handed back so each screen reopens where it
	 * was left.
	 */
	private int mStampPosition = StampSelectActivity.INITIALIZATION;
	private String mText = TextSelectActivity.INITIAL_TEXT;
	private int mTextColorPosition = TextSelectActivity.INITIAL_NOW_TEXT_COLOR_POSITION;
	private int mTextFontPosition = TextSelectActivity.INITIAL_NOW_TEXT_FONT_POSITION;

	/** The name (without folder and extension) that a plain save writes. */
	private String mFileTitle;
	/** True when Surface made a new name, whose number is stored once it is saved. */
	private boolean mNewFileName;
	/**
	 * Null until the first save succeeds; until then share falls back to the opened path.
	 */
	private String mSavedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra(getString(R.string.selectedFileUri));
		Log.d(TAG, "onCreate " + mPath);
		// If the picture cannot be read, mSurface and the views stay null. onResume, onPause and
		// onBackPressed check for that rather than touch them.
		try {
			mSurface = new Surface(this, mPath);
		} catch (IOException e) {
			MessageUIFactory.createCommonDialog(this, MessageId.E014).show();
			return;
		}
		// Surface fits the picture to the screen turned the way the picture is.
		if (mSurface.getImageOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_edit_picture_horizontal);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_edit_picture);
		}
		final int width = mSurface.getImageWidth();
		final int height = mSurface.getImageHeight();
		// The picture and the views over it all take the picture's size, so that a touch falls on
		// the same pixel in each.
		final FrameLayout saveView = (FrameLayout) findViewById(R.id.editpicture_saveview);
		saveView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// Index 0 puts the picture first in the frame, so it is drawn beneath the drawing and edit
		// views of the layout.
		saveView.addView(mSurface, 0, new FrameLayout.LayoutParams(width, height));
		mMainEditView = (MainEditView) findViewById(R.id.editpicture_mainedit);
		mMainEditView.initialize(width, height);
		mPenEditView = (PenEditView) findViewById(R.id.editpicture_penedit);
		mPenEditView.setOnDrawPenEditListner(this);
		mStampEditView = (StampEditView) findViewById(R.id.editpicture_stampedit);
		mStampEditView.setOnFinishStampEditListner(this);

		final int[] buttons = { R.id.menu_edit_undo, R.id.menu_edit_clear, R.id.menu_other_save,
				R.id.menu_other_othermenu, R.id.menu_other_cancel, R.id.menu_edit_pen,
				R.id.menu_edit_stamp, R.id.menu_edit_text, R.id.menu_edit_erase,
				R.id.menu_other_album, R.id.menu_other_print, R.id.menu_other_share };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// A size button of either list changes only its own size; the default branch of onClick
		// finds which.
		for (int i = 0; i < PEN_SIZE_IDS.length; i++) {
			findViewById(PEN_SIZE_IDS[i]).setOnClickListener(this);
			findViewById(ERASE_SIZE_IDS[i]).setOnClickListener(this);
		}

		// Stamp images come at their own pixel size and are scaled, like the stamps of the older
		// editor, against a 1.5 density baseline.
		mPercent = getResources().getDisplayMetrics().density / 1.5f;
		mFileTitle = mSurface.getImageTitle();
		// A name that Surface makes is one that no file has yet; a kept name is the opened file's.
		mNewFileName = !new File(mSurface.getfileName()).exists();

		// Until a pen is chosen: the first pen of the pen screen, a white simple line.
		mPenResult = new Intent();
		// These keys are the ones the pen screen and StyleFactory.makeStyleValue read; they must
		// match letter for letter.
		mPenResult.putExtra("ExtraKyeStyle", 0);
		mPenResult.putExtra("ExtraKeyColor", getResources().getColor(PenSelectActivity.PEN_COLOR_IDS[0]));
		mPenResult.putExtra("ExtraKeyPenTagId", PenSelectActivity.NORMAL_TAG);
		mPenResult.putExtra("ExtraKeyPenColorPosition", 0);
		// This also enters pen mode and marks the size button, so the editor opens ready to draw.
		setPen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSurface != null) {
			// This is paired with onPause, which stops the Surface's executor service; the Surface
			// draws again here.
			mSurface.drawOnResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSurface != null) {
			mSurface.stopExecutorService();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.menu_edit_pen:
			final Intent pen = new Intent(this, PenSelectActivity.class);
			// The pen screen opens on the pen and colour last chosen.
			pen.putExtra("ExtraKeyPenTagId", mPenResult.getStringExtra("ExtraKeyPenTagId"));
			pen.putExtra("ExtraKeyPenColorPosition", mPenResult.getIntExtra("ExtraKeyPenColorPosition", 0));
			startActivityForResult(pen, REQUEST_PEN);
			break;
		case R.id.menu_edit_stamp:
			final Intent stamp = new Intent(this, StampSelectActivity.class);
			// There is no tag before the first stamp is chosen, so the extra is left out.
			if (mStampTagId != null) {
				stamp.putExtra("ExtraKeyTagId", mStampTagId);
			}
			stamp.putExtra("ExtraKyeStampGridPosition", mStampPosition);
			startActivityForResult(stamp, REQUEST_STAMP);
			break;
		case R.id.menu_edit_text:
			final Intent text = new Intent(this, TextSelectActivity.class);
			text.putExtra("ExtraKeyText", mText);
			text.putExtra("ExtraKeyTextColorGridPosition", mTextColorPosition);
			text.putExtra("ExtraKeyFont", mTextFontPosition);
			startActivityForResult(text, REQUEST_TEXT);
			break;
		case R.id.menu_edit_erase:
			setEraser();
			break;
		case R.id.menu_edit_undo:
			// A stamp being placed is fixed first, so undo and clear act on it like any other
			// operation.
			fixStamp();
			mMainEditView.undo();
			break;
		case R.id.menu_edit_clear:
			fixStamp();
			ask(R.string.alertClearTitle, R.string.alertClear, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMainEditView.clearBitmap();
				}
			});
			break;
		case R.id.menu_other_save:
			fixStamp();
			final CharSequence[] items = { getString(R.string.saveSabMenuSave),
					getString(R.string.saveSabMenuSaveAs) };
			new AlertDialog.Builder(this).setTitle(R.string.ButtonSave)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								save(mFileTitle);
							} else {
								showSaveAs();
							}
						}
					}).show();
			break;
		case R.id.menu_other_othermenu:
			final View otherMenu = findViewById(R.id.submenu_othermenu);
			otherMenu.setVisibility(otherMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_other_cancel:
			onBackPressed();
			break;
		case R.id.menu_other_album:
			findViewById(R.id.submenu_othermenu).setVisibility(View.GONE);
			fixStamp();
			final DialogInterface.OnClickListener toAlbum = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(EditPictureActivity.this, RakugakiGalleryActivity.class));
					finish();
				}
			};
			if (mMainEditView.hasUnsavedOperation()) {
				ask(R.string.alertGoToGalleryTitle, R.string.alertGoToGallery, toAlbum);
			} else {
				// toAlbum ignores its arguments, so it is run directly when nothing needs asking.
				toAlbum.onClick(null, 0);
			}
			break;
		case R.id.menu_other_print:
			findViewById(R.id.submenu_othermenu).setVisibility(View.GONE);
			startActivity(new Intent(this, PrintShopActivity.class));
			break;
		case R.id.menu_other_share:
			findViewById(R.id.submenu_othermenu).setVisibility(View.GONE);
			share();
			break;
		default:
			// The ids all differ, so at most one branch matches; the two lists share one index.
			for (int i = 0; i < PEN_SIZE_IDS.length; i++) {
				if (id == PEN_SIZE_IDS[i]) {
					mPenSize = PEN_SIZES[i];
					setPen();
				} else if (id == ERASE_SIZE_IDS[i]) {
					mEraseSize = ERASE_SIZES[i];
					setEraser();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or one with no data, leaves the current tool as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PEN:
			mPenResult = data;
			setPen();
			break;
		case REQUEST_STAMP:
			mStampTagId = data.getStringExtra("ExtraKeyTagId");
			mStampPosition = data.getIntExtra("ExtraKyeStampGridPosition", StampSelectActivity.INITIALIZATION);
			// A rolling stamp comes back as a style other than Stamps; setStamp sorts the two
			// apart.
			setStamp(StyleFactory.makeStyleValue(data, mPercent));
			break;
		case REQUEST_TEXT:
			mText = data.getStringExtra("ExtraKeyText");
			mTextColorPosition = data.getIntExtra("ExtraKeyTextColorGridPosition", mTextColorPosition);
			mTextFontPosition = data.getIntExtra("ExtraKeyFont", mTextFontPosition);
			// The text screen returns no image: the text is drawn into one and placed as a stamp.
			data.putExtra("ExtraKeyBitMap", makeTextBitmap());
			// The bitmap is put into the data before makeStyleValue reads it.
			setStamp(StyleFactory.makeStyleValue(data, mPercent));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// This is null only when the picture failed to open in onCreate, so there is nothing to
		// save.
		if (mMainEditView == null) {
			finish();
			return;
		}
		// Fixing first makes a stamp still being placed count as unsaved.
		fixStamp();
		if (mMainEditView.hasUnsavedOperation()) {
			ask(R.string.alertBackToPreviousPageTitle, R.string.alertBackToPreviousPage,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			finish();
		}
	}

	/**
	 * A finished pen stroke. The pen view hands over its live style, which draws nothing once the
	 * finger is up; a copy draws the whole stroke.
	 */
	@Override
	public void onDrawPenEdit(Style style) {
		try {
			mMainEditView.drawPen(style.clone());
		} catch (CloneNotSupportedException e) {
			Log.d(TAG, "the stroke could not be copied.");
		}
	}

	/**
	 * A stamp fixed where it lies; the next one starts unturned at its first size.
	 */
	@Override
	public void onFinishStampEdit(Style stamp) {
		mMainEditView.drawStamp(stamp);
		((Stamps) stamp).initializationOfStamps();
	}

	private void setMode(int mode) {
		// fixStamp looks at the old mode, so it must run before mMode changes.
		fixStamp();
		mMode = mode;
		// Only pen mode and stamp mode show a view over the drawing. In the other modes, touches
		// go to the drawing view below.
		mPenEditView.setVisibility(mode == MODE_PEN ? View.VISIBLE : View.GONE);
		mStampEditView.setVisibility(mode == MODE_STAMP ? View.VISIBLE : View.GONE);
		findViewById(R.id.submenu_pensize).setVisibility(mode == MODE_PEN ? View.VISIBLE : View.GONE);
		findViewById(R.id.submenu_erasesize).setVisibility(mode == MODE_ERASE ? View.VISIBLE : View.GONE);
	}

	private void setPen() {
		setMode(MODE_PEN);
		// The size is put in again on every call. That way it outlasts a new result from the pen
		// screen, which replaces mPenResult.
		mPenResult.putExtra("ExtraKeyThickness", mPenSize);
		// The pen screen's choices must make a line style, or this cast fails.
		mPenEditView.setStyle((DrawLinesBase) StyleFactory.makeStyleValue(mPenResult, mPercent));
		markSize(PEN_SIZE_IDS, PEN_SIZES, mPenSize);
	}

	private void setEraser() {
		setMode(MODE_ERASE);
		// The eraser works on the drawing view, never on the picture.
		mMainEditView.setStyle(StyleFactory.makeEraseStyle(new EraseStyleValue(mEraseSize)));
		markSize(ERASE_SIZE_IDS, ERASE_SIZES, mEraseSize);
	}

	/**
	 * A stamp is placed, moved and scaled on the stamp view; a rolling stamp draws on the drawing
	 * as the finger moves.
	 */
	private void setStamp(Style style) {
		if (style instanceof Stamps) {
			setMode(MODE_STAMP);
			mStamp = (Stamps) style;
			mStampEditView.setStyle(mStamp);
		} else {
			setMode(MODE_KOROKORO);
			mMainEditView.setStyle(style);
		}
	}

	/**
	 * Fixes a stamp that is being placed into the drawing; the next touch places a new one.
	 */
	private void fixStamp() {
		if (mMode == MODE_STAMP) {
			// The finished stamp goes into the drawing. Setting the style again leaves the view
			// ready to place a new one.
			mStampEditView.drawStampOnMainEditView();
			mStampEditView.setStyle(mStamp);
		}
	}

	private void markSize(int[] ids, float[] sizes, float size) {
		for (int i = 0; i < ids.length; i++) {
			final Button button = (Button) findViewById(ids[i]);
			// Exact float comparison holds because the size was taken from the same array.
			if (sizes[i] == size) {
				button.setBackgroundResource(R.color.activeColor);
			} else {
				button.setBackgroundResource(android.R.drawable.btn_default);
			}
		}
	}

	/**
	 * Draws the text line by line, left aligned. With, say, an ascent of -44 and a descent of 12,
	 * each line is 56 pixels high. Two lines then make a bitmap 112 high, and the second baseline
	 * sits at 56 + 44 = 100. The width starts at 1, so empty text still makes a bitmap 1 pixel
	 * wide and one line high. split drops trailing empty lines, so a final newline adds no height.
	 */
	private Bitmap makeTextBitmap() {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The font and colour positions index FONT_LIST and PEN_COLOR_IDS, so they must lie within
		// those lists.
		paint.setTypeface(RakugakiConstants.FONT_LIST.get(mTextFontPosition).getTypeface(this));
		paint.setColor(getResources().getColor(PenSelectActivity.PEN_COLOR_IDS[mTextColorPosition]));
		paint.setTextSize(TEXT_SIZE);
		final String[] lines = mText.split("\n");
		final Paint.FontMetrics metrics = paint.getFontMetrics();
		final float lineHeight = metrics.descent - metrics.ascent;
		float width = 1;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		final Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width),
				(int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
		}
		return bitmap;
	}

	private void showSaveAs() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_edit_menu_save_as, null);
		((TextView) view.findViewById(R.id.edit_menu_save_as_path)).setText(mSurface.getDirName());
		final EditText fileName = (EditText) view.findViewById(R.id.edit_menu_save_as_filename);
		fileName.setText(mFileTitle);
		new AlertDialog.Builder(this).setTitle(R.string.saveSabMenuSaveAs).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are dropped; an empty name closes the dialog without
						// saving.
						final String name = fileName.getText().toString().trim();
						if (name.length() == 0) {
							return;
						}
						// Keeping the current name overwrites without asking; another name that is
						// already a file asks first.
						if (!name.equals(mFileTitle)
								&& new File(mSurface.getDirName() + name + EXTENSION).exists()) {
							new AlertDialog.Builder(EditPictureActivity.this)
									.setTitle(R.string.saveSabMenuSaveAs)
									.setView(getLayoutInflater().inflate(R.layout.dialog_edit_menu_save_as_alert, null))
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											save(name);
										}
									}).setNegativeButton(R.string.cancel, null).show();
						} else {
							save(name);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Draws the drawing onto the picture and writes it as the named file of the Rakugaki folder.
	 */
	private void save(String name) {
		// The drawing goes onto a copy of the picture, so a failed save leaves the picture as it was.
		final Bitmap picture = mSurface.editBitmap;
		// The copy must be mutable to take a Canvas. RGB_565 keeps no alpha, so the saved picture
		// is opaque.
		mSurface.editBitmap = picture.copy(Bitmap.Config.RGB_565, true);
		new Canvas(mSurface.editBitmap).drawBitmap(mMainEditView.getEditBitmap(), 0, 0, null);
		try {
			mSurface.saveBitmap(this, name);
		} catch (SDCardFullException e) {
			mSurface.editBitmap = picture;
			alert(R.string.SDCardFull, R.string.alertSDCardFull);
			return;
		} catch (FileNotFoundException e) {
			mSurface.editBitmap = picture;
			// A missing folder and an unwritable file get different messages.
			if (new File(mSurface.getDirName()).isDirectory()) {
				alert(R.string.FileWriteError, R.string.alertFileWriteError);
			} else {
				alert(R.string.FileNotFound, R.string.alertFileNotFound);
			}
			return;
		}
		// The image number is stored only when Surface's new name is the one saved; a save under
		// another name leaves it unstored.
		if (mNewFileName && name.equals(mSurface.getImageTitle())) {
			mSurface.writeImageNumber(this);
		}
		// Later plain saves write to the name last saved.
		mFileTitle = name;
		// From now on, share sends this file.
		mSavedPath = mSurface.getDirName() + name + EXTENSION;
		// The drawing is now part of the picture.
		mMainEditView.clearBitmap();

		final View view = getLayoutInflater().inflate(R.layout.dialog_edit_menu_save_comp, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.alertSaveTitle)
				.setMessage(mSavedPath).setView(view)
				.setNegativeButton(R.string.alertSaveCloseButton, null).create();
		// Each button closes the dialog before moving on.
		view.findViewById(R.id.dialog_save_comp_share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				share();
			}
		});
		view.findViewById(R.id.dialog_save_comp_print_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(EditPictureActivity.this, PrintShopActivity.class));
			}
		});
		dialog.show();
	}

	/**
	 * Shares the last saved picture, or the picture as it was opened when nothing is saved yet.
	 */
	private void share() {
		final Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra(ShareActivity.KEY_IMAGE_URL, mSavedPath != null ? mSavedPath : mPath);
		startActivity(intent);
	}

	/**
	 * Cancel only closes the dialog; onOk runs only on OK.
	 */
	private void ask(int title, int message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, onOk).setNegativeButton(R.string.cancel, null).show();
	}

	private void alert(int title, int message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}
}
