/*
 * Reads a whole asset file into one string. Bytes are gathered in memory and decoded as UTF-8 only
 * at the end, so a multi-byte character split across two reads stays whole.
 */
package com.brisanex.annamayyakeerthanalu.commons;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonCode {

  /**
   * Returns the whole text of the named file in the app's assets, read as UTF-8.
   */
  public String wholeJsonData(Context context, String assetFileName) {
    try (InputStream inputStream = context.getAssets().open(assetFileName)) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, read);
      }
      return outputStream.toString("UTF-8");
    } catch (IOException e) {
      // A missing or unreadable asset becomes an unchecked exception that carries the file name.
      throw new IllegalStateException("Cannot read asset " + assetFileName, e);
    }
  }
}
