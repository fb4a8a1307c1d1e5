/*
 * Callback with three outcomes: completion with a Bundle of values, cancellation, or an
 * FbException.
 */
package jp.co.lorvevio.android.snslibrary.listener;

import android.os.Bundle;

import jp.co.lorvevio.android.snslibrary.exception.FbException;

/** Result of FacebookManager.authorize. */
public interface FbAuthRequestListener {

    void onComplete(Bundle values);

    void onCancel();

    void onError(FbException e);
}
