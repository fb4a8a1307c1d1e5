/*
 * A checked exception type that signals a full SD card.
 */
package jp.co.lorvevio;

public class SDCardFullException extends Exception {
    public SDCardFullException(String msg){
    }
}
