package jp.co.lorvevio.util;

/**
 * The app's name for the common library's logging.
 */
public class Log extends jp.co.lorvevio.android.common.Log {
}
