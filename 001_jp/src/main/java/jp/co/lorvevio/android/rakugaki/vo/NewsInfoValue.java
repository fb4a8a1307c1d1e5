/*
 * Parses the news JSON into four parallel lists (IDs, Japanese messages, English messages and
 * URLs) that share one index, with mNewsNumber counting the parsed entries. The constructor either
 * reads every entry or throws NewsInfoValueException, so any object it returns has lists whose
 * length equals getNewsNumber. Getters take an index from 0 to getNewsNumber() - 1, and
 * getLatestNewsId returns entry 0.
 */
package jp.co.lorvevio.android.rakugaki.vo;

import java.util.ArrayList;

import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースの値オブジェクト<br>
 * 1件のニュースごとに必要な情報<br>
 * ・ニュースID<br>
 * ・メッセージ<br>
 * ・英語版メッセージ<br>
 * ・URL<br>
 * を保持する
 */
public class NewsInfoValue {
    // JSONのキー値
    private static final String KEY_NEWS_ARRAY = "News";                // JSONKEY ニュース情報の配列
    private static final String KEY_NEWS_ID = "news_id";                // JSONKEY ニュースID
    private static final String KEY_NEWS_MESSAGE = "news_msg";          // JSONKEY ニュース本文（日本語）
    private static final String KEY_NEWS_MESSAGE_ENG = "news_msg_en";   // JSONKEY ニュース本文（英語）
    private static final String KEY_NEWS_URL = "news_url";              // JSONKEY ニュースに関するURL

    /**
     * Incremented only after all four values of an entry are added, so it equals the size of each
     * list.
     */
    private int mNewsNumber = 0;                   // ニュース件数

    // リスト
    private  final ArrayList<String> mNewsIdArray
        = new ArrayList<String>();         // ニュースID配列
    private final ArrayList<String> mMessageArray
        = new ArrayList<String>();         // ニュース本文（日本語）配列
    private final ArrayList<String> mEngMessageArray
        = new ArrayList<String>();         // ニュース本文（英語）配列
    private final ArrayList<String> mUrlArray = new ArrayList<String>();            // ニュースに関するURL配列

    private static final String TAG = NewsInfoValue.class.getSimpleName();

    /**
     * コンストラクタ<br>
     * サーバーから取得したJSONをもとにニュース一覧を成形
     *
     * @param newsInfoJson JSONオブジェクト
     * @throws NewsInfoValueException JSONの解析に失敗した場合
     */
    public NewsInfoValue(final JSONObject newsInfoJson) throws NewsInfoValueException {
        Log.d(TAG, "ニュース情報をオブジェクト化します");

        if(Utility.isNullOrEmpty(newsInfoJson)){
            throw new NewsInfoValueException();
        }

        try {
            // A missing or non-array News key throws JSONException, which becomes
            // NewsInfoValueException; an empty array gives zero entries and hasNews returns false.
            final JSONArray newsInfoValues = newsInfoJson.getJSONArray(KEY_NEWS_ARRAY);
            Log.d(TAG, "ニュース数): " + newsInfoValues.length());
            JSONObject newsInfoValue;
            for(int i = 0; i < newsInfoValues.length(); i ++){
                newsInfoValue = newsInfoValues.getJSONObject(i);

                // Every entry must have all four keys; if one is missing the constructor throws
                // partway through and no partially filled object is returned.
                mNewsIdArray.add(newsInfoValue.getString(KEY_NEWS_ID));
                mMessageArray.add(newsInfoValue.getString(KEY_NEWS_MESSAGE));
                mEngMessageArray.add(newsInfoValue.getString(KEY_NEWS_MESSAGE_ENG));
                mUrlArray.add(newsInfoValue.getString(KEY_NEWS_URL));

                Log.d(TAG, "NewsId: " + newsInfoValue.getString(KEY_NEWS_ID));
                Log.d(TAG, "メッセージ: " + newsInfoValue.getString(KEY_NEWS_MESSAGE));
                Log.d(TAG, "メッセージ(英語): " + newsInfoValue.getString(KEY_NEWS_MESSAGE_ENG));
                Log.d(TAG, "URL: " + newsInfoValue.getString(KEY_NEWS_URL));

                mNewsNumber ++;
            }
        } catch (final JSONException e) {
            throw new NewsInfoValueException(e);
        }
    }
    /**
     * @param index インデックス（ニュース件数にのみ）
     */
    public final String getNewsId(final int index) {
        // An index outside 0 to getNewsNumber() - 1 throws IndexOutOfBoundsException from the
        // ArrayList.
        return mNewsIdArray.get(index);
    }

    /**
     * @param index インデックス（ニュース件数にのみ）
     */
    public final String getMessage(final int index) {
        return mMessageArray.get(index);
    }

    /**
     * @param pssition インデックス（ニュース件数にのみ）
     */
    public final String getMessageEng(final int pssition) {
        return mEngMessageArray.get(pssition);
    }

    /**
     * @param index インデックス（ニュース件数にのみ）
     */
    public final String getUrl(final int index) {
        return mUrlArray.get(index);
    }

    /**
     * ニュースの有無
     * @return true:あり false:なし
     */
    public final boolean hasNews(){
        // True exactly when at least one entry was parsed.
        boolean availableNews = false;

        if(mNewsNumber > 0){
            availableNews = true;
        }

        return availableNews;
    }

    public final int getNewsNumber() {
        return mNewsNumber;
    }


    /**
     * 最新のニュースIDを取得する
     * @return String 最新のニュースID
     */
    public final String getLatestNewsId() {
        // Requires hasNews() to be true; with zero entries this throws IndexOutOfBoundsException.
        // "Latest" means only the first element of the News array as received.
        return mNewsIdArray.get(0);
    }

    /**
     * ニュース情報の解析に失敗した場合の例外
     */
    public class NewsInfoValueException extends Exception {

        /**
         * serialVersion
         */
        private static final long serialVersionUID = -1652052567407530047L;

        /**
         * The exception is a non-static inner class, so each instance needs an enclosing
         * NewsInfoValue; the constructor above supplies its own this.
         */
        public NewsInfoValueException() {
            super();
        }

        public NewsInfoValueException(final Throwable throwable) {
            // Throwable's cause constructor sets the message to the cause's toString, which
            // NewsCheckService logs as the detail.
            super(throwable);
        }

    }
}
