/*
 * Grid adapter for choosing stamps. Each StampSelectValue is drawn either from a file whose path
 * is built from the package name and the entry's file name, or from a bundled drawable, decoded
 * with options supplied by the caller. While StampSelectActivity reports scrolling, getView skips
 * decoding, shows a loading image and puts the position in the ImageView's tag; a successful
 * decode sets the tag back to null. When a view is recycled, its old image and bitmap are cleared
 * first. Each entry's selection flag picks the background color.
 */
package jp.co.lorvevio.android.rakugaki.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.lorvevio.R;
import jp.co.lorvevio.StampSelectActivity;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * Entries come from the list passed to the constructor and are held by reference, so the grid
 * reflects changes the caller makes to it.
 */
public class StampSelectAdapter extends BaseAdapter {

    private static final String TAG = "StampSelectAdapter";

	private final Context mContext;
    
	/** 画像読み込み用の BitmapFactory.Optionsクラスの変数 */
    private BitmapFactory.Options mOpt;
    
    private final LayoutInflater mInflater;
    
    /** StampSelectActivityのインナークラスStampSelectValueのリスト */
    private final ArrayList<StampSelectActivity.StampSelectValue> stampSelectValue;

    
    
    /**
     * コンストラクタ
     * 
     * @param context		コンテキスト
     * @param stampGridView	GridView
     * @param stampValuesList	StampSelectValueのリスト
     * @param opt		画像読み込み用のオプション
     */
    public StampSelectAdapter(Context context, GridView stampGridView, ArrayList<StampSelectActivity.StampSelectValue> stampValuesList, BitmapFactory.Options opt) {
        Log.d(TAG, "StampSelectAdapter start");
        mContext = context;
        
        // One options object is reused for every decode, so whatever the caller set on it applies
        // to all stamps.
        mOpt = opt;
        
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stampSelectValue = stampValuesList;
        Log.d(TAG, "StampSelectAdapter stop");
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount start");

        Log.d(TAG, "getCount stop");
    	/*リソースの数を返す*/
        return stampSelectValue.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d(TAG, "getItem start");

        Log.d(TAG, "getItem stop");
        /* 選択された位置のインデックスを返す */
        return position;
    }

    @Override
    public long getItemId(int position) {
    	Log.d(TAG, "getItemId start");
    	Log.d(TAG, " getItemId" + position);
        Log.d(TAG, "getItemId stop");
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView start.");
    	ViewHolder holder = new ViewHolder();
    	/** スクロール中かどうか */
    	final boolean isScrolling = StampSelectActivity.isScrolling();
    	
		Log.d(TAG, "getView \u30b9\u30af\u30ed\u30fc\u30eb\u4e2d\uff1f" + isScrolling);
        if (convertView == null) {
        	Log.d(TAG, "getView imageview\u306e\u30bb\u30c3\u30c8\uff08if\u306e\u4e2d\uff09");
    	  convertView = mInflater.inflate(R.layout.custom_stamp_gridview,parent, false);
    	  /* ここでcustom_stamp_gridviewの中にあるstampculumを呼び出す */
    	  holder.image = (ImageView)convertView.findViewById(R.id.stampculum);
    	  // Unlike the pen adapters, bounds adjustment stays on and no scale type is set.
    	  holder.image.setAdjustViewBounds(true);
    	  convertView.setTag(holder);
        }
        else {
		holder = (ViewHolder)convertView.getTag();
	    // The old image is cleared so a reused view does not briefly show another position's
	    // stamp, and the bitmap it showed is released.
	    holder.image.setImageDrawable(null);
	    RakugakiCameraUtility.clearBitmap(holder.bitmap);
		}
    	// スクロール中でない時だけ画像を取りに行く
    	if(!isScrolling){
    		// The flag picks the source: true decodes the stamp from its file name on disk, false
    		// from its default drawable id.
    		boolean flag = stampSelectValue.get(position).isFileNameFlag();
    	
    		Bitmap bitmap;
    		// isFileNameFlagのチェック
    		if(flag){
    	    	// data/data/パッケージ名/files/スタンプ画像名 でスタンプ画像の絶対パスを求める。
    			String path = "data/data/"+mContext.getPackageName()+"/"+"files/"+ stampSelectValue.get(position).getStampFileName();
    	        Log.d(TAG, "getView \u30d1\u30b9\u306f\uff1f" + path);
    			// decodeFile yields null when the file is missing or cannot be decoded; the null
    			// check below covers that case.
    			bitmap = BitmapFactory.decodeFile(path, mOpt);
    	        Log.d(TAG, "getView data/data\u304b\u3089\u53d6\u5f97\u3057\u305fBitmap\u306f\uff1f" + bitmap);
    		}else{
    			Log.d(TAG, "getView \u30ea\u30bd\u30fc\u30b9ID start");
	
	            bitmap = BitmapFactory.decodeResource(mContext.getResources(), stampSelectValue.get(position).getDefaultStampID(), mOpt);
	            Log.d(TAG, "getView mStampBitmapList size"+stampSelectValue.size());
	
	            Log.d(TAG, "getView \u30ea\u30bd\u30fc\u30b9ID stop");
    		}
            
            Log.d(TAG, "getView bitmap\u3000="+bitmap);
    		// If decoding fails nothing is set, so a recycled view stays empty after being cleared
    		// above.
    		if(bitmap != null){
    			// Kept so the next reuse of this view can clear the bitmap it shows.
    			holder.bitmap = bitmap;
    			holder.image.setImageBitmap(bitmap);
    			// A null tag marks the view as showing its real stamp rather than the loading
    			// image.
    			holder.image.setTag(null);
                Log.d(TAG, "getView \u73fe\u5728\u306e\u30d5\u30e9\u30b0\u306f\uff1f" + " ="+stampSelectValue.get(position).isSelected());
    		}
    	}else{
    		// スクロール中は読み込み中画像を表示し、位置をタグに保持する
    		holder.image.setImageResource(R.drawable.stamp_loading_back);
    		// Stored as a boxed Integer, this position is the view's only record of which entry it
    		// is waiting to show.
    		holder.image.setTag(position);
    	}
          //  選択済みか否かのチェック。選択済みなら色を変える。
          if(stampSelectValue.get(position).isSelected()){
        	  // Both branches set a background so a recycled view never keeps the previous entry's
        	  // selection color.
        	  holder.image.setBackgroundResource(R.color.activeColor);
          	}
          else{
         	  holder.image.setBackgroundResource(R.color.inactiveColor);
          	}
        
          Log.d(TAG, "getView stop.");
          return convertView;
    }
    
    
    static class ViewHolder {
        /**
         * Stays null in a new view that has so far shown only the loading image.
         */
        Bitmap bitmap;
    	ImageView image;
      }

    
    
}
