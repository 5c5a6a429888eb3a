package com.dropbox.mfsdk.loader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads an asset as one string. Callers cannot tell a missing, empty or unreadable file from one
 * whose text is "0".
 */
public class AssetTextReader {
    /**
     * Reads a text file from the assets folder into one string, with line breaks dropped.
     *
     * @return the text, or "0" when the name is empty, the file is empty or it cannot be read
     */
    public static String readAssetText(Context context, String filename) {
        String fileText = "0";
        try {
            // A null filename throws NullPointerException here, which the IOException handler does
            // not catch.
            if (!filename.equals("")) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(filename)))) {
                    String text = "";
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lines are joined with no separator, so "a\nb" comes back as "ab".
                        text = text + line;
                    }
                    if (!text.equals("")) {
                        fileText = text;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileText;
    }
}
