/*
 * Maps a picture file's EXIF orientation tag to one of the rotation constants 0, 90, 180 or 270
 * degrees and returns it as a float.
 */
package jp.co.lorvevio;

import android.media.ExifInterface;

import java.io.IOException;

import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiConstants;

public class ResizeUtil {
    private static final String TAG = "ResizeUtil";

    public static float getCorrectAngle(String imageUri) throws IOException {
        float correctAngle = RakugakiConstants.ROTATE_0;
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imageUri);
        } catch (IOException e) {
            Log.d(TAG, "ExifInterface catch Exception.");
            // The failure is logged and then rethrown, so the caller still receives the
            // IOException.
            throw e;
        }

        String exifOrientationInfo = ei
                .getAttribute(ExifInterface.TAG_ORIENTATION);
        // With no orientation tag the result stays at 0 degrees.
        if (exifOrientationInfo != null) {
            Log.d(TAG, "Exist Exif Info.");
            // The tag text must be numeric, or parseInt throws NumberFormatException. Values other
            // than the three rotations, mirrored ones included, fall to default and keep 0.
            switch (Integer.parseInt(exifOrientationInfo)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                correctAngle = RakugakiConstants.ROTATE_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                correctAngle = RakugakiConstants.ROTATE_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                correctAngle = RakugakiConstants.ROTATE_270;
                break;
            default:
                break;
            }
        }
        Log.d(TAG, "Orientation Number is " + exifOrientationInfo);
        Log.d(TAG, "Correnction Angle is " + correctAngle);
        return correctAngle;
    }
}
