/*
 * Reads an asset as text in the given charset and joins its lines with the caller's separator in
 * place of the file's own line endings.
 */
package jp.co.lorvevio.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;

/**
 * File reading helpers.
 */
public class FileIo {

    /**
     * Reads a text file of the assets, its lines joined by lineSeparator.
     */
    public static String readTextFromAssetsFile(Context context, String assetPath, String charset,
            String lineSeparator) throws RakugakiException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(assetPath), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A separator is added only once text is non-empty, so lines a and b give a,
                // separator, b, with nothing trailing.
                if (text.length() > 0) {
                    text.append(lineSeparator);
                }
                text.append(line);
            }
        } catch (IOException e) {
            // Any IOException, such as a missing asset or an unknown charset, becomes a
            // RakugakiException with no message ID.
            throw new RakugakiException(e, null);
        }
        return text.toString();
    }
}
