/*
 * Turns a MessageId into what the UI layer needs to show it: a two-entry map holding a
 * MessageUIFactory.UI_ID (the kind of display) and a localized string built from a string
 * resource. The public getMessageObjects picks the display kind and the resource for the id in one
 * large switch, formats the resource with the caller's extra arguments, and hands both to the
 * private overload that builds the map. Many ids share one resource and one display kind, so the
 * enum name mostly matters for logging and for the caller's own branching. The class keeps no
 * state, and every call returns a new map or null.
 */
package jp.co.lorvevio.android.rakugaki.lib;

import android.content.Context;

import java.util.HashMap;

import jp.co.lorvevio.R;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;

/**
 * Static-only holder: the class is final and its constructor is private, so it is never
 * instantiated and all access goes through the static getMessageObjects.
 */
public final class Messages {
    //
    // 定数
    //
    private static final String TAG = "Messages";

    /**
     * Map key for the display kind. The value stored under it is a MessageUIFactory.UI_ID, not a
     * String, so readers must cast it, and it is null for E001.
     */
    public static final String KEY_MSG_UI_ID = "key_widget_id";      // Widget ID
    /**
     * Map key for the message text, which has already been formatted by Context.getString and is
     * stored as a String.
     */
    public static final String KEY_MESSAGE = "key_message";          // メッセージ

    // ****************************************
    // ** メッセージID
    // ****************************************
    public enum MessageId {
        /***************************************
         * INFORMATION
         ***************************************/
        I001,
        I006,
        I008,
        I009,
        I012,
        I015,
        I018,
        I019,
        I020,
        /***************************************
         * ERROR
         ***************************************/
        E001,
        /**
         * E002 through E002_7 all resolve to R.string.E002 shown as NOTIF_01, so their maps are
         * identical; the suffix only shows up in the id itself, for example in the log line that
         * prints messageId.toString().
         */
        E002,
        E002_2,
        E002_3,
        E002_4,
        E002_5,
        E002_6,
        E002_7,
        /**
         * E003 through E003_12 all resolve to R.string.E003 with NOTIF_01, giving identical maps
         * for all twelve constants.
         */
        E003,
        E003_2,
        E003_3,
        E003_4,
        E003_5,
        E003_6,
        E003_7,
        E003_8,
        E003_9,
        E003_10,
        E003_11,
        E003_12,
        /**
         * E004 through E004_4 all share R.string.E004 and NOTIF_01.
         */
        E004,
        E004_2,
        E004_3,
        E004_4,
        E005,
        /**
         * E006 through E006_6 share R.string.E006, but only E006 to E006_4 use NOTIF_01; E006_5
         * and E006_6 switch to DIALOG_01, so the same text can appear as either kind of display.
         */
        E006,
        E006_2,
        E006_3,
        E006_4,
        E006_5,
        E006_6,
        E007,
        E008,
        E009,
        /**
         * E009_1, E010_1 and E012_1 each reuse the resource and DIALOG_01 of their base id, so
         * their maps match E009, E010 and E012.
         */
        E009_1,
        E010,
        E010_1,
        E012,
        E012_1,
        E013,
        E014,
        E015,
        E016,
        /**
         * EC001 and EC002 each have their own string resource and both use DIALOG_01.
         */
        EC001,
        EC002
    }

    /***************************************
     * Constructor
     ***************************************/
    private Messages() {
        // 使用しない
    }

    /***************************************
     * Static Methods
     ***************************************/
    public static HashMap<String, Object> getMessageObjects(Context context, MessageId messageId, String... additionalMsg) {
        // The id is logged before the context is checked, so a null messageId throws
        // NullPointerException here even when the context is null.
        Log.d(TAG, "getMessageObjects");
        Log.d(TAG, "messageId: " + messageId.toString());

        // All three locals start as null; result stays null unless a case below runs, and null is
        // then what the caller gets back.
        String toastMsg = null;
        MessageUIFactory.UI_ID uiId = null;
        HashMap<String, Object> result = null;

        // If Utility.isNull reports the context as null, no resource can be loaded, so the switch
        // is skipped and the method returns null rather than a map.
        if (!Utility.isNull(context)) {
            // メッセージIDの振り分け
            switch (messageId) {
                /***************************************
                 * INFORMATION
                 ***************************************/
                case I001:
                    // I001, I012 and I015 use PROG_DIALOG_01; I018 uses PROG_DIALOG_02.
                    uiId = MessageUIFactory.UI_ID.PROG_DIALOG_01;
                    // Casting the varargs to Object[] passes the array itself as getString's
                    // format-argument array, so each extra string fills one placeholder in order.
                    // For example, additionalMsg {"a", "b"} fills the first two positional
                    // placeholders of R.string.I001 with "a" and "b". With no extra arguments, the
                    // array is empty.
                    toastMsg = context.getString(R.string.I001, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I006:
                    // I006 and I008 use NOTIF_03, while I009 and I019 use NOTIF_02; E002 through
                    // E006_4 use NOTIF_01.
                    uiId = MessageUIFactory.UI_ID.NOTIF_03;
                    toastMsg = context.getString(R.string.I006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I008:
                    uiId = MessageUIFactory.UI_ID.NOTIF_03;
                    toastMsg = context.getString(R.string.I008, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I009:
                    uiId = MessageUIFactory.UI_ID.NOTIF_02;
                    toastMsg = context.getString(R.string.I009, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I012:
                    uiId = MessageUIFactory.UI_ID.PROG_DIALOG_01;
                    toastMsg = context.getString(R.string.I012, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I015:
                    uiId = MessageUIFactory.UI_ID.PROG_DIALOG_01;
                    toastMsg = context.getString(R.string.I015, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I018:
                    uiId = MessageUIFactory.UI_ID.PROG_DIALOG_02;
                    toastMsg = context.getString(R.string.I018, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I019:
                    uiId = MessageUIFactory.UI_ID.NOTIF_02;
                    toastMsg = context.getString(R.string.I019, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case I020:
                    // I020 is the only id mapped to DIALOG_03.
                    uiId = MessageUIFactory.UI_ID.DIALOG_03;
                    toastMsg = context.getString(R.string.I020, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                /***************************************
                 * ERROR
                 ***************************************/
                case E001:
                    // E001 stores a null display kind. The map still contains KEY_MSG_UI_ID, so
                    // containsKey is true while get returns null, and a reader must handle that
                    // case.
                    uiId = null;
                    toastMsg = context.getString(R.string.E001, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002_2:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    // Suffixed ids reuse the base id's resource; there is no R.string.E002_2, so
                    // changing R.string.E002 changes the text of all seven E002 variants.
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002_3:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002_4:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002_5:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002_6:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E002_7:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_2:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_3:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_4:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_5:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_6:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_7:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_8:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_9:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_10:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_11:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E003_12:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E003, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E004:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E004, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E004_2:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E004, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E004_3:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E004, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E004_4:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E004, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E005:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E005, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E006:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E006_2:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E006_3:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E006_4:
                    uiId = MessageUIFactory.UI_ID.NOTIF_01;
                    toastMsg = context.getString(R.string.E006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E006_5:
                    // E006_5 and E006_6 keep the E006 text but use DIALOG_01 instead of NOTIF_01.
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E006_6:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E006, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E007:
                    // E007 and E014 are the only ids mapped to DIALOG_02.
                    uiId = MessageUIFactory.UI_ID.DIALOG_02;
                    toastMsg = context.getString(R.string.E007, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E008:
                    // From E008 through EC002, every id uses DIALOG_01 except E014.
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E008, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E009:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E009, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E009_1:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E009, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E010:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E010, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E010_1:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E010, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E012:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E012, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E012_1:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E012, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E013:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E013, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E014:
                    uiId = MessageUIFactory.UI_ID.DIALOG_02;
                    toastMsg = context.getString(R.string.E014, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E015:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E015, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case E016:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.E016, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case EC001:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.EC001, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;
                case EC002:
                    uiId = MessageUIFactory.UI_ID.DIALOG_01;
                    toastMsg = context.getString(R.string.EC002, (Object[]) additionalMsg);
                    result = getMessageObjects(uiId, toastMsg);
                    break;

                // Every current MessageId constant has its own case above. A constant without a
                // case ends up here, leaves result null, and so makes the method return null even
                // when the context is valid.
                default:
                    break;
            }

        }

        // The result is null when the context is null or the id hit the default case; otherwise it
        // is a map with both keys present.
        return result;
    }

    /***************************************
     * 内部結果返却処理
     ***************************************/
    private static HashMap<String, Object> getMessageObjects(MessageUIFactory.UI_ID uiId, String message) {
        // A new HashMap is built on every call, so a caller can change the returned map without
        // affecting any other result. Both keys are always put, even when a value is null.
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put(KEY_MSG_UI_ID, uiId);
        result.put(KEY_MESSAGE, message);
        return result;
    }
}
