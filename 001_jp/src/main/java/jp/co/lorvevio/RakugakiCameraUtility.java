package jp.co.lorvevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import jp.co.nobot.libAdMaker.libAdMaker;

public final class RakugakiCameraUtility {
    public boolean overSDCapacity(){
        //SDカードのパス取得
        String mountPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        StatFs fs = new StatFs(mountPath);

        long blockSize = fs.getBlockSize();
        long availBlockCnt = fs.getAvailableBlocks();

        // True only when no free bytes remain, that is when available blocks are zero.
        boolean ret = (blockSize * availBlockCnt <= 0);

        return ret;
    }

    public void showExitAlert(
            final Activity act, int msg, int btnMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.title);
        builder.setMessage(msg);
        builder.setNeutralButton(
                btnMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // Any press of the single button closes the calling activity.
                        act.finish();
                    }
                });
        // The dialog returned by create() is unused; show() builds and shows a dialog of its own.
        builder.create();
        builder.show();
    }

    public void advert(libAdMaker AdMaker) {
        AdMaker.siteId = RakugakiConstants.AD_SITID;
        AdMaker.zoneId = RakugakiConstants.AD_ZONEID;
        AdMaker.setUrl(RakugakiConstants.AD_URL);
    }
}
