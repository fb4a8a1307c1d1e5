/*
 * Checks for news when the service receives the CHECK_NEWS action. It reads the locally saved
 * latest news ID, sends it to the news endpoint and parses the JSON reply into a NewsInfoValue. It
 * then posts one status-bar notification per news entry and saves the reply's first news ID as the
 * new local latest. These steps run in that order inside getNews, and any RakugakiException raised
 * by them ends the run silently in onHandleIntent. The single NewsConnection field is reused for
 * every request; IntentService handles intents one at a time on its worker thread, so calls on it
 * do not overlap.
 */
package jp.co.lorvevio.android.rakugaki.task;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.lorvevio.R;
import jp.co.lorvevio.android.rakugaki.connection.NewsConnection;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.rakugaki.vo.NewsInfoValue;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCheckService extends IntentService {

    /**
     * Intent action this service acts on; intents with any other action, or with none, are only
     * logged.
     */
    public static final String ACTION_CHECK_NEWS = "jp.co.lorvevio.android.rakugaki.CHECK_NEWS";

    private static final String TAG = NewsCheckService.class.getSimpleName();

    /**
     * Created once per service instance and given new parameters by setParameters before each
     * send.
     */
    private final NewsConnection mNewsCon = new NewsConnection("https://www.app.example/info/getNews");

    /**
     * ニュース確認サービス
     */
    public NewsCheckService() {
        // The tag is also the name IntentService gives its worker thread.
        super(TAG);
    }

    /**
     * インテントの捕捉
     */
    @Override
    protected final void onHandleIntent(final Intent intent) {
        Log.d(TAG, "インテントを受け取りました。");
        final String action = intent.getAction();
        Log.d(TAG, "action: " + action);
        // The constant is the receiver, so a null action gives false rather than a
        // NullPointerException.
        if (ACTION_CHECK_NEWS.equals(action)) {
            // A RakugakiException from any step ends the check with no retry; unchecked
            // exceptions, such as a NumberFormatException from showNewsNotif, are not caught here.
            try {
                getNews();
            }catch (RakugakiException e) {
            }
        }
    }

    /**
     * Newsを取得する
     */
    private void getNews() throws RakugakiException{
        Log.d(TAG, "Newsを取得します");

        final String newsId = getNewsId();

        final NewsInfoValue newsInfoValue = getNewsFromSrv(newsId);

        // Notifications and the save happen only when the reply parsed and held at least one
        // entry; an empty News array leaves the stored ID unchanged.
        if(!Utility.isNull(newsInfoValue) && newsInfoValue.hasNews()){
            // Notifications are posted before the new ID is saved, so if saving fails the old
            // local ID stays and is sent again on the next check.
            showNews(newsInfoValue);
            saveNewsInfo(newsInfoValue);
        }

    }

    /**
     * ローカルの最新NewsIdを取得する
     * @return newsId ローカルのNewsID
     */
    private String getNewsId() {
        Log.d(TAG, "最新のNewsIDを取得します");

        final String newsId = RakugakiCameraUtility.getLatestNewsId(getApplicationContext());

        Log.d(TAG, "newsId: " + newsId);

        return newsId;
    }

    /**
     * サーバーからニュース情報を取得する
     * @param String newsId ローカルのニュースID
     * @return NewsInfoValue ニュース情報
     * @throws RakugakiException
     */
    private NewsInfoValue getNewsFromSrv(final String newsId) throws RakugakiException {
        Log.d(TAG, "getNewsFromSrv(String newsId)");
        Log.d(TAG, "newsId: " + newsId);

        // With no stored ID, no request is sent and the check ends through the exception.
        if(Utility.isNull(newsId)){
            throw new RakugakiException();
        }

        // 通信
        mNewsCon.setParameters(newsId);
        // setParameters must run before send; the result is then read back as the string type that
        // send was asked for.
        mNewsCon.send(BaseConnection.ResponseDataType.STRING);
        final String news = mNewsCon.getResult();
        Log.d(TAG, "ニュースを取得しました: " + news);

        final NewsInfoValue newsInfoValue;
        try{
            // Malformed JSON and a reply missing expected fields both become RakugakiException, so
            // getNews sees a single failure type.
            newsInfoValue = new NewsInfoValue(new JSONObject(news));
        }catch(JSONException e){
            Log.d(TAG, "JSONException");
            throw new RakugakiException();

        }catch(NewsInfoValue.NewsInfoValueException e){
            Log.d(TAG, "NewsInfoValueException");
            Log.d(TAG, "detail: " + e.getMessage());
            throw new RakugakiException();
        }

        return newsInfoValue;

    }

    /**
     * ニュースを表示する
     * @param newsInfoValue
     * @throws RakugakiException
     */
    private void showNews(final NewsInfoValue newsInfoValue) throws RakugakiException {
        Log.d(TAG, "Newsを表示します");

        if(Utility.isNullOrEmpty(newsInfoValue)){
            throw new RakugakiException();
        }

        String newsId;
        String message;
        String url;
        // Each entry gets its own notification, in the order the server listed them.
        for(int i = 0; i < newsInfoValue.getNewsNumber(); i++){
            newsId = newsInfoValue.getNewsId(i);

            // Message language follows the device setting: Japanese text for a Japanese setting,
            // the English text for every other setting.
            if(RakugakiCameraUtility.isJapaneseSetting()){
                // 日本語
                message = newsInfoValue.getMessage(i);
            }else{
                // 日本語以外は英語
                message = newsInfoValue.getMessageEng(i);
            }

            url = newsInfoValue.getUrl(i);

            // 通知インタラクション
            showNewsNotif(newsId, message, url);
        }

    }

    /**
     * ニュース情報をNotification通知する
     * @param String newsId
     * @param String message
     * @param String url
     */
    private void showNewsNotif(final String newsId, final String message, final String url){
        // The notification ID is the news ID without its first three characters, parsed as a
        // decimal int; for example "abc42" gives 42. Entries that yield the same number replace
        // each other's notification, and a remainder that is not an int throws
        // NumberFormatException.
        final int id = Integer.parseInt(newsId.substring(3));
        final Notification notif = createNewsNotif(getApplicationContext(), message, url);

        final NotificationManager notificationManager
             = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, notif);
    }

    /**
     * ニュース用にNotificationを生成する
     * @param Context context コンテキスト
     * @param String message メッセージ
     * @param String url URL
     * @return Notification
     */
    private Notification createNewsNotif(final Context context, final String message, final String url) {
        Log.d(TAG, "News通知を生成します");
        Log.d(TAG, "message: " + message);

        final String title = context.getString(R.string.app_name);

        // インテントの作成
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With request code 0 and flags 0, an equal Intent (same action and URL) resolves to the
        // existing PendingIntent, while a different URL makes a distinct one.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

        final Notification notification = new Notification(
                R.drawable.icon_for_statusbar,
                message,
                System.currentTimeMillis()
        );
        notification.setLatestEventInfo(context, title, message, contentIntent);

        // Plain assignment sets auto-cancel, so tapping dismisses the notification, and replaces
        // any flags set before; vibration is added to the defaults with OR.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        return notification;
    }

    /**
     * ニュースIDを保存する
     * @param NewsInfoValue newsInfoValue
     * @throws RakugakiException
     */
    private void saveNewsInfo(final NewsInfoValue newsInfoValue) throws RakugakiException {
        Log.d(TAG, "News情報を保存します");

        if(Utility.isNullOrEmpty(newsInfoValue)){
            Log.d(TAG, "NewsInfoValueが空です");
            throw new RakugakiException();
        }

        // ニュースの整理番号を保存
        final String id = newsInfoValue.getLatestNewsId();

        // saveLatestNewsId reports failure by returning false, which is turned into an exception
        // here.
        if(!RakugakiCameraUtility.saveLatestNewsId(getApplicationContext(), id)){
            Log.d(TAG, "NewsIdの保存に失敗しました");
            throw new RakugakiException();
        }

    }

}
