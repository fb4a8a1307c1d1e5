/*
 * Adapter that shows each pen style of a PenSelectValue list as an image in a grid, marking
 * selected entries with an active background color. It uses the same ViewHolder recycling as the
 * pen-color adapter. It keeps the caller's list rather than a copy, so flag changes made by the
 * caller show when the grid next rebuilds its views.
 */
package jp.co.lorvevio.android.rakugaki.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.lorvevio.R;
import jp.co.lorvevio.android.rakugaki.vo.PenSelectValue;
import jp.co.lorvevio.util.Log;

/**
 * 
 * 設定画面でペンのスタイルを選択するためのアダプタクラス。<br>
 * 各ペンスタイルのリソースID、それらを選択中か否かを表すboolean値を表すPenSelectValueクラスのListを使って、<br>
 * 各ペンの画像を設置する。<br>
 * 
 *
 */
public class PenStyleSelectAdapter extends BaseAdapter {

    /** コンテキスト */
    private final Context mContext;
    
    /** レイアウトインフレータ */
    private final LayoutInflater mInflater;
    
    /** ペンのリソースIDを保有するListオブジェクト */
    private final ArrayList<PenSelectValue> mPenStyleIDList;

    
    
    /**
     * コンストラクタ
     * 
     * @param context		コンテキスト
     * @param penGridView	GridView
     * @param penStyleIDList		ペンのリソースIDリスト
     */
    public PenStyleSelectAdapter(Context context, GridView penGridView, ArrayList<PenSelectValue> penStyleIDList) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getCount reads this list's size on each call, so the grid sees entries added to the list
        // once it queries again.
        mPenStyleIDList = penStyleIDList;
    }

    @Override
    public int getCount() {
        Log.d("ImageAdapter", "getCount+"+mPenStyleIDList);
    	/*リソースの数を返す*/
        return mPenStyleIDList.size();
    }

    @Override
    public Object getItem(int position) {
        /*指定位置のペンの情報を返す*/
        return mPenStyleIDList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id names a slot in the list, not a particular
        // pen.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup styleParent) {
    	ViewHolder holder = new ViewHolder();
    	
    	PenSelectValue penStyleID = mPenStyleIDList.get(position);
          /*ImageViewにリソースIDを設置して返す*/
          if (convertView == null) {
        	  convertView = mInflater.inflate(R.layout.custom_pen_gridview,styleParent, false);
        	  /* ここでcustom_pen_gridviewの中にあるpenculumを呼び出す */
        	  holder.image = (ImageView)convertView.findViewById(R.id.penculum);
        	  holder.image.setAdjustViewBounds(false);
        	  /*CENTER_CROPは画像を余白が出ないようにImageViewいっぱいに表示する*/
        	  holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	  // The holder rides on the view as its tag; the else branch reads it back instead of
        	  // calling findViewById.
        	  convertView.setTag(holder);
          } else {
            holder = (ViewHolder)convertView.getTag();
          }
          // Each call decodes a new bitmap from the style's resource id, even for a recycled view.
          holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), penStyleID.getResourceID()));
          //  選択済みか否かのチェック。選択済みなら色を変える。
          if(penStyleID.isSelected()){
          	  holder.image.setBackgroundResource(R.color.activeColor);
          	}
          else{
         	  // The inactive color must be set explicitly, since a recycled view may still carry
         	  // the active background.
         	  holder.image.setBackgroundResource(R.color.inactiveColor);
          	}
        
        return convertView;
    }
    
    /** ViewHolder */
    static class ViewHolder {
        /** ImageView */
    	ImageView image;
      }

}
