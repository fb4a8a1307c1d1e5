package jp.co.lorvevio.common;

import jp.co.lorvevio.android.common.CommonUtil;

/**
 * The app's name for the common library's null and emptiness checks.
 */
public class Utility extends CommonUtil {
}
