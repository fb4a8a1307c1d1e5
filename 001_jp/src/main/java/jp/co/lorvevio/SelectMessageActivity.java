/*
 * Shows a list of fixed messages read from string resources and returns the tapped one to the
 * caller with RESULT_OK. Ten messages are always listed, and three more are added after them when
 * the device is set to Japanese; the list position of a tap indexes mMessages, which feeds the
 * adapter in that same order.
 */
package jp.co.lorvevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * 定型文選択画面.
 * 選んだ定型文を"ExtraKeyMessage"で呼び出し元(TextSelectActivity)に返す。
 */
public class SelectMessageActivity extends GoogleAnalyticsActivity implements AdapterView.OnItemClickListener {

	/** 定型文 */
	private static final int[] MESSAGE_IDS = { R.string.messageGenreDateMessage1, R.string.messageGenreDateMessage2,
			R.string.messageGenreDateMessage3, R.string.messageGenreDateMessage4, R.string.messageGenreDateMessage5,
			R.string.messageGenreDateMessage6, R.string.messageGenreDateMessage7, R.string.messageGenreDateMessage8,
			R.string.messageGenreDateMessage9, R.string.messageGenreDateMessage10 };

	/** 日本語設定の時だけ加える定型文 */
	private static final int[] JA_MESSAGE_IDS = { R.string.messageGenreDateMessageJa1,
			R.string.messageGenreDateMessageJa2, R.string.messageGenreDateMessageJa3 };

	/** 表示中の定型文 */
	private final ArrayList<String> mMessages = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_message);
		for (int id : MESSAGE_IDS) {
			mMessages.add(getString(id));
		}
		// The Japanese messages come after the common ten, so positions 0 to 9 mean the same
		// message under every language setting.
		if (RakugakiCameraUtility.isJapaneseSetting()) {
			for (int id : JA_MESSAGE_IDS) {
				mMessages.add(getString(id));
			}
		}
		ListView listView = (ListView) findViewById(R.id.messagelistview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMessages));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The tapped position indexes mMessages directly, since the adapter shows that same list.
		intent.putExtra("ExtraKeyMessage", mMessages.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
