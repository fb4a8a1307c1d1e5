/*
 * Builds and shows two modal AlertDialogs from static entry points, keeping no state between
 * calls. showHelp wraps caller-supplied text in a scrollable body. showInfo picks Japanese or
 * English labels from the default locale and reads the app's label and version from the package
 * manager. It stacks headings, underlined link-styled text views and a note in a vertical layout
 * inside a ScrollView. Link taps build Intents and start them through the passed Activity, which
 * must be able to create views and start activities.
 */
package jp.co.lorvevio.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 *
 * 共通ライブラリオプションメニュー処理クラス。
 *
 */
public class OptionMenu {
	
	/**
	 * OKリテラル
	 */
	private static final String OK = "OK";
	
	/**
	 * Helpリテラル
	 */
	private static final String HELP = "Help";
	
	/**
	 * Infoリテラル
	 */
	private static final String INFO = "Info";
	
	/**
	 * バージョン番号リテラル
	 */
	private static final String VERSION_NAME_PREFIX = " ver";
	
	/**
	 * お問い合わせ文字列（日本）
	 */
	private static final String CONTACT_JA = "■お問い合わせ";
	
	/**
	 * お問い合わせ文字列（英語）
	 */
	private static final String CONTACT_EN = "■Contact Us";
	
	/**
	 * メールリテラル
	 */
	private static final String MAIL = "Mail";
	
	/**
	 * メールアドレス
	 */
	private static final String MAIL_ADDRESS = "mailto:android@sample.example";
	
	/**
	 * Twitterリテラル
	 */
	private static final String TWITTER = "Twitter";
	
	/**
	 * Twitterアカウント
	 */
	private static final String HP_TWITTER = "http://twitter.com/sample_support";
	
	/**
	 * 製品情報（日本）
	 */
	private static final String PRODUCTS_JA = "■製品情報";
	
	/**
	 * 製品情報（英語）
	 */
	private static final String PRODUCTS_EN = "■Products";
	
	/**
	 * 製品情報ホームページ（日本）
	 */
	private static final String PRODUCTS_HP_JA = "サンプルAndroidアプリ一覧";
	
	/**
	 * 製品情報ホームページ（英語）
	 */
	private static final String PRODUCTS_HP_EN = "List of our Android apps";
	
	/**
	 * 製品情報ホームページアドレス（日本）
	 */
	private static final String PRODUCTS_HP_ADDRESS_JA = "http://www.sample.example/android/android_appList_ja.html";

	/**
	 * 製品情報ホームページアドレス（英語）
	 */
	private static final String PRODUCTS_HP_ADDRESS_EN = "http://www.sample.example/android/android_appList_en.html";
	
	/**
	 * 会社情報（日本）
	 */
	private static final String COMPANY_JA = "■会社情報";
	
	/**
	 * 会社情報（英語）
	 */
	private static final String COMPANY_EN = "■Company Info";
	
	/**
	 * 会社情報ホームページ（日本）
	 */
	private static final String COMPANY_HP_JA = "株式会社サンプル";
	
	/**
	 * 会社情報ホームページ（英語）
	 */
	private static final String COMPANY_HP_EN = "Sample Co., Ltd.";
	
	/**
	 * 会社情報ホームページアドレス
	 */
	private static final String COMPANY_HP_ADDRESS = "http://www.sample.example/index.html";
	
	/**
	 * Infoアノテーション文字列（日本）
	 */
	private static final String ANNOTATION_JA = "※本画面は外部サイトへのリンクが含まれています。";
	
	/**
	 * Infoアノテーション文字列（英語）
	 */
	private static final String ANNOTATION_EN = "*This page contains links to Websites.";
	
	/**
	 * Info表への対応：テキストサイズ（アプリ名）
	 */
	private static final int TEXT_SIZE_INFO_APP_NAME = 18;
	
	/**
	 * Info表への対応：テキストサイズ（主要部）
	 */
	private static final int TEXT_SIZE_INFO_MAIN = 16;
	
	/**
	 * Info表への対応：テキストサイズ（アノテーション）
	 */
	private static final int TEXT_SIZE_INFO_ANNOTATION = 12;
	
	/**
	 * テキストカラー：白
	 */
	private static final int WHITE = Color.rgb(255, 255, 255);
	
	/**
	 * テキストカラー：緑
	 */
	private static final int GREEN = Color.rgb(0, 204, 0);
	
	/**
	 * テキストカラー：スカイブルー
	 */
	private static final int BLUE = Color.rgb(30, 144, 255);
	
	/**
	 * 
	 * ヘルプを表示する。<br />
	 * <pre>
	 * </pre>
	 * @param activity アクティビティ
	 * @param helpContent Help文字列
	 * @return void
	 * @exception なし
	 */
    public static void showHelp(final Activity activity, final String helpContent) {
    	// アラートダイアログ構築
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	// The title and button text are fixed constants whatever the locale, unlike the body text
    	// chosen in showInfo.
    	builder.setTitle(HELP);
    	// 画面サイズが小さくても問題ないよう縦スクロールを指定可能にする
    	final ScrollView scrollView = new ScrollView(activity);
    	// The LinearLayout sits between ScrollView and TextView because a ScrollView holds a
    	// single direct child; the 10-pixel side padding keeps text off the dialog edges.
    	final LinearLayout linearLayout = new LinearLayout(activity);
    	linearLayout.setPadding(10, 0, 10, 0);
    	scrollView.addView(linearLayout);
    	final TextView textView = new TextView(activity);
    	// helpContent is shown as-is; an empty string yields an empty scrolling body.
    	textView.setText(helpContent);
    	textView.setTextColor(WHITE);
    	linearLayout.addView(textView);
    	builder.setView(scrollView);
    	// A null listener means the OK button only dismisses the dialog.
    	builder.setPositiveButton(OK, null);
    	AlertDialog alert = builder.create();
    	alert.show();
    }
	
	/**
	 * 
	 * インフォメーションを表示する。<br />
	 * <pre>
	 * </pre>
	 * @param activity アクティビティ
	 * @return void
	 * @exception なし
	 */
    public static void showInfo(final Activity activity) {
    	// Declared final without initializers so the compiler checks that both branches below
    	// assign every label exactly once.
    	final String contactStr;
    	final String productsStr;
    	final String productsHpStr;
    	final String companyStr;
    	final String companyHpStr;
    	final String annotation;
    	// ロケールごとに翻訳する。
    	if (Locale.JAPAN.equals(Locale.getDefault())) {
    		// Locale equality compares language and country, so only ja_JP takes this branch; a
    		// device set to plain ja with no country, or to en_US, gets the English strings.
    		contactStr = CONTACT_JA;
    		productsStr = PRODUCTS_JA;
    		productsHpStr = PRODUCTS_HP_JA;
    		companyStr = COMPANY_JA;
    		companyHpStr = COMPANY_HP_JA;
    		annotation = ANNOTATION_JA;
    	} else {
    		contactStr = CONTACT_EN;
    		productsStr = PRODUCTS_EN;
    		productsHpStr = PRODUCTS_HP_EN;
    		companyStr = COMPANY_EN;
    		companyHpStr = COMPANY_HP_EN;
    		annotation = ANNOTATION_EN;
    	}
    	// アラートダイアログ構築
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(INFO);
    	// 画面サイズが小さくても問題ないよう縦スクロールを指定可能にする
    	ScrollView scrollView = new ScrollView(activity);
    	final LinearLayout linearLayout = new LinearLayout(activity);
    	// Vertical orientation stacks each section below the previous one in addView order; the
    	// LinearLayout default is horizontal.
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	scrollView.addView(linearLayout);
    	// アプリ名、バージョン
       	final TextView appNameVerView = new TextView(activity);
    	appNameVerView.setPadding(3, 3, 3, 3);
		// Starts empty and stays empty if either lookup check fails, which leaves a blank first
		// line rather than an error.
		final StringBuffer appNameVersionBuffer = new StringBuffer("");
		PackageInfo info = null;
    	try {
    		PackageManager pm = activity.getPackageManager();
    		if (!CommonUtil.isNullOrEmpty(pm)) {
				// Flags 0 asks for the basic PackageInfo, which carries applicationInfo and
				// versionName. Example: label "Memo" with versionName "1.2" produces "Memo
				// ver1.2", since the prefix has a leading space but none after it.
				info = pm.getPackageInfo(activity.getPackageName(), 0);
				if (!CommonUtil.isNullOrEmpty(info)) {
					appNameVersionBuffer.append(activity.getString(info.applicationInfo.labelRes));
					appNameVersionBuffer.append(VERSION_NAME_PREFIX);
					appNameVersionBuffer.append(info.versionName);
				}
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		// Wrapping the checked exception lets it escape as unchecked, so showInfo ends before
    		// any dialog is built or shown.
    		throw new RuntimeException(e);
    	}
    	appNameVerView.setText(appNameVersionBuffer);
    	appNameVerView.setTextColor(GREEN);
    	// setTextSize with a plain number uses scaled pixels, so the 18, 16 and 12 sizes follow
    	// the user's font scale.
    	appNameVerView.setTextSize(TEXT_SIZE_INFO_APP_NAME);
    	linearLayout.addView(appNameVerView);
    	// お問い合わせ
		TextView contactView = new TextView(activity);
		contactView.setPadding(3, 3, 3, 3);
		contactView.setText(contactStr);
		contactView.setTextColor(WHITE);
		contactView.setTextSize(TEXT_SIZE_INFO_MAIN);
		linearLayout.addView(contactView);
		// メール、ツイッター
		final LinearLayout mailTwitterLayout = new LinearLayout(activity);
		// A horizontal row puts the two contact links side by side; its 5-pixel bottom padding
		// separates them from the next heading.
		mailTwitterLayout.setOrientation(LinearLayout.HORIZONTAL);
		mailTwitterLayout.setPadding(0, 0, 0, 5);
		linearLayout.addView(mailTwitterLayout);
		// メール
		final TextView mailView = new TextView(activity);
		// The 20-pixel right padding is the only gap between this link and the one added after it
		// in the same row.
		mailView.setPadding(10, 0, 20, 0);
		final SpannableString mail = new SpannableString(MAIL);
		// The underline covers the whole string, from 0 to its length, so the text looks like a
		// hyperlink; taps are handled only by the click listener set below.
		mail.setSpan(new UnderlineSpan(), 0, mail.length(), 0);
		mailView.setText(mail);
		mailView.setTextColor(BLUE);
		mailView.setTextSize(TEXT_SIZE_INFO_MAIN);
		mailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// MAIL_ADDRESS already includes the mailto scheme, so the parsed Uri can go
				// straight into the ACTION_SENDTO intent.
				final Uri uri = Uri.parse(MAIL_ADDRESS);
				// ACTION_SENDTO with a mailto URI targets only mail apps; with no handler
				// installed, startActivity throws ActivityNotFoundException.
				final Intent i = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					// Because the catch below is empty, a device with no mail app shows no
					// reaction to the tap.
					activity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					// メールアプリが無いとスロー。タップ時にアプリがクラッシュするので例外補足のみ行う
				}
			}
		});
		mailTwitterLayout.addView(mailView);
		// ツイッター
		final TextView twitterView = new TextView(activity);
		final SpannableString twitter = new SpannableString(TWITTER);
		twitter.setSpan(new UnderlineSpan(), 0, twitter.length(), 0);
		twitterView.setText(twitter);
		twitterView.setTextColor(BLUE);
		twitterView.setTextSize(TEXT_SIZE_INFO_MAIN);
		twitterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same pattern as the mail link, but opens a web address with ACTION_VIEW.
				final Uri uri = Uri.parse(HP_TWITTER);
				// ACTION_VIEW needs an app that handles http; with none, startActivity throws
				// ActivityNotFoundException, which none of the web link handlers catch.
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(i);
			}
		});
		mailTwitterLayout.addView(twitterView);
		// 製品情報
		final TextView productsView = new TextView(activity);
		productsView.setPadding(3, 3, 3, 3);
		productsView.setText(productsStr);
		productsView.setTextColor(WHITE);
		productsView.setTextSize(TEXT_SIZE_INFO_MAIN);
		linearLayout.addView(productsView);
		// 製品情報ホームページ
		final TextView productsHpView = new TextView(activity);
		productsHpView.setPadding(10, 0, 0, 5);
		final SpannableString newProductsHp = new SpannableString(productsHpStr);
		newProductsHp.setSpan(new UnderlineSpan(), 0, newProductsHp.length(), 0);
		productsHpView.setText(newProductsHp);
		productsHpView.setTextColor(BLUE);
		productsHpView.setTextSize(TEXT_SIZE_INFO_MAIN);
		linearLayout.addView(productsHpView);
		// The listener is attached after addView; the order has no effect because taps can only
		// arrive once the dialog is shown.
		productsHpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri;
				// The locale is read again at tap time instead of reusing the choice made above,
				// so the label and the opened page match only while the default locale stays
				// unchanged.
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					uri = Uri.parse(PRODUCTS_HP_ADDRESS_JA);
				} else {
					uri = Uri.parse(PRODUCTS_HP_ADDRESS_EN);
				}
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(i);
			}
		});
    	// 会社情報
		final TextView companyView = new TextView(activity);
		companyView.setPadding(3, 3, 3, 3);
		companyView.setText(companyStr);
		companyView.setTextColor(WHITE);
		companyView.setTextSize(TEXT_SIZE_INFO_MAIN);
		linearLayout.addView(companyView);
		// 会社情報ホームページ
		final TextView companyHpView = new TextView(activity);
		companyHpView.setPadding(10, 0, 0, 5);
		final SpannableString newCompanyHp = new SpannableString(companyHpStr);
		newCompanyHp.setSpan(new UnderlineSpan(), 0, newCompanyHp.length(), 0);
		companyHpView.setText(newCompanyHp);
		companyHpView.setTextColor(BLUE);
		companyHpView.setTextSize(TEXT_SIZE_INFO_MAIN);
		linearLayout.addView(companyHpView);
		companyHpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The company address is one value for both locales, unlike the product list page.
				final Uri uri = Uri.parse(COMPANY_HP_ADDRESS);
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(i);
			}
		});
		// アノテーション
		final TextView annotationView = new TextView(activity);
		annotationView.setPadding(5, 5, 5, 5);
		annotationView.setText(annotation);
		annotationView.setTextColor(WHITE);
		annotationView.setTextSize(TEXT_SIZE_INFO_ANNOTATION);
		// Added last so the note sits at the bottom of the scrolling column.
		linearLayout.addView(annotationView);
		// The ScrollView, not linearLayout, becomes the dialog content so long content can scroll
		// on small screens.
		builder.setView(scrollView);
		// アラートダイアログ構築
		builder.setPositiveButton(OK, null);
		AlertDialog alert = builder.create();
		// show() returns at once; nothing waits for dismissal, and the class keeps no reference to
		// the dialog.
		alert.show();
    }
}
