/*
 * Adapter that fills a grid with one pen-color image per PenSelectValue. Each entry's resource id
 * supplies the image and its selection flag picks the background color. Views are recycled through
 * a ViewHolder kept in the view's tag. The caller's list is used directly, so selection changes
 * made to it appear when the grid rebuilds its views.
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
 * 設定画面でペンの色を選択するためのアダプタクラス。<br>
 * 各色のペンのリソースID、それらを選択中か否かを表すboolean値を表すPenSelectValueクラスのListを使って、<br>
 * 各ペンの画像を設置する。<br>
 * 
 *
 */
public class PenColorSelectAdapter extends BaseAdapter {

    /** コンテキスト */
    private final Context mContext;
    
    /** レイアウトインフレータ */
    private final LayoutInflater mInflater;
    
    /** ペンのリソースIDと、選択状態を表すboolean値をセットで保有するListオブジェクト */
    private final ArrayList<PenSelectValue> mPenColorIDList;

    
    /**
     * コンストラクタ
     * 
     * @param context		コンテキスト
     * @param penGridView	GridView
     * @param penColorIDList		ペンのリソースIDリスト
     */
    public PenColorSelectAdapter(Context context, GridView penGridView, ArrayList<PenSelectValue> penColorIDList) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPenColorIDList = penColorIDList;
    }

    @Override
    public int getCount() {
        Log.d("ImageAdapter", "getCount+"+mPenColorIDList);
    	/*リソースの数を返す*/
        return mPenColorIDList.size();
    }

    @Override
    public Object getItem(int position) {
        /*指定位置のペンの情報を返す*/
        return mPenColorIDList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids shift if entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup colorParent) {
        Log.d("ImageAdapter", "getView");
    	// A new holder is made on each call, but for a recycled view it is replaced by the holder
    	// stored in that view's tag.
    	ViewHolder holder = new ViewHolder();
        PenSelectValue penColorID = mPenColorIDList.get(position);
          /*ImageViewにリソースIDを設置して返す*/
          if (convertView == null) {
        	  convertView = mInflater.inflate(R.layout.custom_pen_gridview,colorParent, false);
        	  /* ここでcustom_pen_gridviewの中にあるpenculumを呼び出す */
        	  holder.image = (ImageView)convertView.findViewById(R.id.penculum);
        	  holder.image.setAdjustViewBounds(false);
        	  /*CENTER_CROPは画像を余白が出ないようにImageViewいっぱいに表示する*/
        	  holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	  // Storing the holder as the tag lets a recycled view reuse its ImageView without
        	  // another lookup.
        	  convertView.setTag(holder);
          } else {
            holder = (ViewHolder)convertView.getTag();
          }
          // The resource is decoded again on every call, recycled views included.
          holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), penColorID.getResourceID()));
          
          //  選択済みか否かのチェック。選択済みなら色を変える。
          if(penColorID.isSelected()){
          	  // A background is set in both branches so a view recycled from a selected entry does
          	  // not keep the active color.
          	  holder.image.setBackgroundResource(R.color.activeColor);
          	}
          else{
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
