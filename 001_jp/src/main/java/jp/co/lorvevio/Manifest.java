package jp.co.lorvevio;

/**
 * Manifestファイル用に自動生成されたクラスです。
 *
 */
public final class Manifest {
    /**
     * The constant holds the permission name needed to bind to the in-app billing service.
     */
    public static final class permission {
        /**
         * Permission required to access the InAppBillingService.
         */
        public static final String BILLING_SERVICE="jp.co.lorvevio.android.rakugaki.permission.BILLING_SERVICE";
    }
}
