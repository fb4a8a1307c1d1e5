package jp.co.lorvevio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;

/**
 * Photobook screen: tells how to make a photobook of the pictures and opens the photobook
 * service's page or its help page in the browser.
 */
public class PrintShopActivity extends GoogleAnalyticsActivity implements View.OnClickListener {

	/** The photobook service's page and help page (placeholders until the service's are known). */
	private static final String PHOTOBOOK_URL = "https://www.photobook.example/";
	private static final String PHOTOBOOK_HELP_URL = "https://www.photobook.example/help/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_print_shop);
		this.findViewById(R.id.tolot).setOnClickListener(this);
		this.findViewById(R.id.tolot_help).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the two views are registered, so any id other than R.id.tolot is the help link.
		final String url = v.getId() == R.id.tolot ? PHOTOBOOK_URL : PHOTOBOOK_HELP_URL;
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// setFlags replaces any flags already set; NEW_TASK opens the browser in a task of its
		// own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}
}
