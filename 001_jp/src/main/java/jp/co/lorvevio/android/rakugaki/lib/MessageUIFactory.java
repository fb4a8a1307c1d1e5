/*
 * Builds the app's shared dialogs, progress dialogs and status-bar notifications from a message
 * ID. Each static method asks Messages.getMessageObjects for a map holding a UI kind and the
 * message text. It then switches on that kind to configure the widget. A kind handled by a
 * different method matches no case here, so the widget keeps its defaults. None of the methods
 * shows anything: callers must show the dialog or post the notification themselves.
 */
package jp.co.lorvevio.android.rakugaki.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import java.util.HashMap;

import jp.co.lorvevio.R;
import jp.co.lorvevio.util.Log;

/**
 * 共通画面を作成するFactory
 */
public class MessageUIFactory {
	/** 共通画面の種別 */
	public enum UI_ID {
		/**
		 * The DIALOG kinds are handled by createCommonDialog, the PROG_DIALOG kinds by
		 * createCommonProgressDialog, and the NOTIF kinds by createCommonNotification.
		 */
		DIALOG_01,
		DIALOG_02,
		DIALOG_03,
		PROG_DIALOG_01,
		PROG_DIALOG_02,
		NOTIF_01,
		NOTIF_02,
		NOTIF_03
	}

	/** ログ出力用タグ */
	private static final String TAG = "CommonWidgetFactory";

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	private MessageUIFactory(Context context, int layoutResId, boolean isBindOnCreateFinishBtn, Bundle parameters) {
	}

	/**
	 * カスタムダイアログを生成する
	 * @param messageId ログ出力用のメッセージID
	 * @param additionalMsg 付加情報
	 */
	public static AlertDialog createCommonDialog(
			final Activity activity, Messages.MessageId messageId, String... additionalMsg) {
		Log.d(TAG, "createDialog");

		//ダイアログを生成する
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Message lookup uses the application context here, while the builder and the string
		// resources use the activity.
		HashMap<String, Object> map = Messages.getMessageObjects(activity.getApplicationContext(), messageId, additionalMsg);
		UI_ID widgetCode = (UI_ID) map.get(Messages.KEY_MSG_UI_ID);
		String message = (String) map.get(Messages.KEY_MESSAGE);

		Log.d(TAG, "uiId: " + widgetCode.toString());
		Log.d(TAG, "message: " + message);

		// The title resource receives the message ID as a format argument, so the ID appears in
		// the dialog title.
		switch(widgetCode) {
		case DIALOG_01:
			//戻るボタン・検索ボタンでは閉じず、表示領域外を押しても閉じないダイアログ
			builder.setTitle(activity.getString(R.string.DIALOG01_Title, messageId.toString()));
			builder.setMessage(message);
			// The listener does nothing; pressing an AlertDialog button dismisses the dialog on
			// its own.
			builder.setNeutralButton(
					activity.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
			// Non-cancelable blocks Back and outside touches; the key listener also consumes
			// Search and Back by returning true, so neither key closes the dialog.
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if((KeyEvent.KEYCODE_SEARCH == keyCode) ||  (KeyEvent.KEYCODE_BACK == keyCode)) {
						return true;
					} else {
						return false;
					}
				}
			});
			break;
		case DIALOG_02:
			//戻るボタン・検索ボタンでは閉じず、表示領域外を押しても閉じないダイアログ
			//OKボタンを押すと、画面を閉じる
			builder.setTitle(activity.getString(R.string.DIALOG02_Title, messageId.toString()));
			builder.setMessage(message);
			// Unlike DIALOG_01, OK also finishes the owning activity, in addition to dismissing
			// the dialog.
			builder.setNeutralButton(
					activity.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//アクティビティを終了させる。
							activity.finish();
						}
					});
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if((KeyEvent.KEYCODE_SEARCH == keyCode) ||  (KeyEvent.KEYCODE_BACK == keyCode)) {
						return true;
					}
					else {
						return false;
					}
				}
			});
			break;
		case DIALOG_03:
			//前へボタンで戻れるダイアログ
			builder.setTitle(activity.getString(R.string.DIALOG03_Title, messageId.toString()));
			builder.setMessage(message);
			// No setCancelable(false) and no key listener, so the dialog stays cancelable and Back
			// closes it.
			builder.setNeutralButton(
					activity.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
			break;
		default:
		}
		return builder.create();
	}

	/**
	 * カスタムプログレスダイアログを生成する
	 * @param messageId ログ出力用のメッセージID
	 * @param additionalMsg 付加情報
	 */
	public static ProgressDialog createCommonProgressDialog(Activity activity
			, Messages.MessageId messageId, String... additionalMsg) {

		//プログレスダイアログを生成する
		ProgressDialog progDialog = new ProgressDialog(activity);
		// Unlike createCommonDialog, the activity itself is passed for message lookup.
		HashMap<String, Object> map = Messages.getMessageObjects(activity, messageId, additionalMsg);
		UI_ID widgetId = (UI_ID) map.get(Messages.KEY_MSG_UI_ID);
		String message = (String) map.get(Messages.KEY_MESSAGE);

		switch(widgetId) {
		case PROG_DIALOG_01:
			//詳細なメッセージが表示され、どこを押しても閉じないプログレスダイアログ
			progDialog.setMessage(message);
			//不確定モードを無効にする
			progDialog.setIndeterminate(false);
			//回転アイコンを表示
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Non-cancelable, and the key listener consumes Search and Back, so only code can
			// dismiss this dialog.
			progDialog.setCancelable(false);
			progDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if((KeyEvent.KEYCODE_SEARCH == keyCode) ||  (KeyEvent.KEYCODE_BACK == keyCode)) {
						return true;
					}
					else {
						return false;
					}
				}
			});
			break;
		case PROG_DIALOG_02:
			//詳細なメッセージが表示され、前へボタンで閉じることができるプログレスダイアログ
			progDialog.setMessage(message);
			//不確定モードを無効にする
			progDialog.setIndeterminate(false);
			//回転アイコンを表示
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Only Search is consumed; Back falls through to the default cancel, because this
			// dialog stays cancelable.
			progDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(KeyEvent.KEYCODE_SEARCH == keyCode) {
						return true;
					}
					else {
						return false;
					}
				}
			});
			break;
		default:
		}

		return progDialog;
	}

	/**
	 * Notificationの生成を行う
	 * @param context コンテキスト
	 * @param messageId ログ出力用のメッセージID
	 * @param additionalMsg 付加情報
	 */
	public static Notification createCommonNotification(
			Context context, Messages.MessageId messageId, String... additionalMsg) {
		Log.d(TAG, "Notificationを生成します");
		Log.d(TAG, "messageId: " + messageId.toString());

		HashMap<String, Object> map = Messages.getMessageObjects(context, messageId, additionalMsg);
		UI_ID widgetId = (UI_ID) map.get(Messages.KEY_MSG_UI_ID);
		// The status-bar ticker and the body text come from the same key, so both show the same
		// message.
		String statusMessage = (String) map.get(Messages.KEY_MESSAGE);
		String message = (String) map.get(Messages.KEY_MESSAGE);

		Log.d(TAG, "uiId: " + widgetId);
		Log.d(TAG, "statusMessage: " + statusMessage);
		Log.d(TAG, "message: " + message);

		//通知を生成する
		Notification notification = new Notification(
				R.drawable.icon_for_statusbar, statusMessage, System.currentTimeMillis());

		PendingIntent contentIntent;
		String title;
		switch(widgetId) {
		case NOTIF_01:
			//ステータスバーを引っ張ると、詳細な情報が表示される通知
			//タップするとキャンセルされる
			title = context.getString(R.string.NOTIF01_Title, messageId.toString());
			// Wraps an empty Intent with request code 0 and no flags, so the notification has a
			// content intent to pass to setLatestEventInfo.
			contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			//通知の種類
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			break;
		case NOTIF_02:
			//ステータスバーを引っ張ると、詳細な情報が表示される通知
			//タップするとキャンセルされる
			title = context.getString(R.string.NOTIF02_Title);
			contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			//通知の種類
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			break;
		case NOTIF_03:
			//ステータスバーに、プログレスバーが表示される通知
			//キャンセルは出来ない
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			//進捗レイアウトXMLをインフレーション
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
			//レイアウトにメッセージ文字列をセット
			notification.contentView.setTextViewText(R.id.message, message);
			//レイアウトに初期値の設定
			notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
			//PendingIntent設定。特に処理はしない
			contentIntent =  PendingIntent.getActivity(context, 0, new Intent(), 0);
			// The custom layout starts at progress 0 of 100 (determinate). FLAG_ONGOING_EVENT was
			// assigned, not OR-ed, so it replaces any earlier flags and the user cannot clear the
			// notification. To show progress, callers must update contentView and post the
			// notification again.
			notification.contentIntent = contentIntent;
			break;
		default:
		}
		// The notification is only built here; posting it through a NotificationManager is left to
		// the caller.
		return notification;
	}
}
