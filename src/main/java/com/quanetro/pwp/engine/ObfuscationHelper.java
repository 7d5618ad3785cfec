/*
 * Produces a fixed sequence of decrypted settings, one per nextValue call, from a compressed asset
 * file and a text built up through setText, swapSubstrings and append. A stage counter picks both
 * the asset line and the slice of key bytes. Before the first decryption of some stages the text
 * is changed in a stage-specific way, so results depend on the exact order of calls since the last
 * reset. Each stage's result is cached, and later calls for that stage return it without reading
 * the asset.
 */
package com.quanetro.pwp.engine;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.StringDecryptor;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

public class ObfuscationHelper {

  /**
   * Index of the next value: nextValue advances it and reset sets it to 0. Only stages 0 to 6 fit
   * in cache, so a call at stage 7 or beyond fails with PWPException.
   */
  private int stage;
  private int version;
  private String text;
  private String[] cache = new String[7];

  // placeholder key table; 20-byte keys are copied from it at stage-dependent offsets
  private static final byte[] keyTable = new byte[86];

  private static ObfuscationHelper instance = new ObfuscationHelper();

  public static ObfuscationHelper getInstance() {
    return instance;
  }

  /**
   * Needs setText first, because swapSubstrings reads text. Puts an app string resource in place
   * of each pwp in the text.
   */
  public static void init() {
    instance.swapSubstrings("pwp", DaggerApplication.getAppContext().getResources().getString(R.string.sync_obfuscation_helper)); //$NON-NLS-1$
  }

  //=====================================================================================================================

  private int keyOffset() {

    // Stages 0 and 5 start at 43, stages 1 and 6 at 66, stage 2 at 22, and all others at 0. Each
    // offset plus 20 stays inside the 86-byte table, for example 66 + 20 = 86.
    switch(stage) {

      case 0:
      case 5:
        return 43;

      case 1:
      case 6:
        return 66;

      case 2:
        return 22;
    }

    return 0;
  }

  private byte[] buildKeyBytes() {

    byte[] keyBytes = new byte[20];

    System.arraycopy(keyTable, keyOffset(), keyBytes, 0, keyBytes.length);

    return keyBytes;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void swapSubstrings(String subOne, String subTwo) {

    String tempSubOne = text.replace(subTwo, subOne);

    String tempSubTwo = text.replace(subOne, subTwo);

    text = tempSubOne;
    text = tempSubTwo;
  }

  public int getVersion() {
    return version;
  }

  /**
   * A null appendage appends nothing.
   */
  public void append(String appendage) {

    if(appendage == null) {
      appendage = ""; //$NON-NLS-1$
    }

    text = text + appendage;
  }

  /**
   * parameters is passed unchanged to StringDecryptor.decrypt.
   */
  public String nextValue(String parameters) {

    try {

      if(cache[stage] == null) {

    	    // These text changes happen only on a stage's first, uncached call. Stage 5 prefixes
    	    // characters 3 to 7 of stage 4's cached value, so stage 4 must already have produced
    	    // at least 8 characters.
    	    if (stage == 0) {

            text = text.replace('a', '&');
          }
          else if (stage == 2) {

            text = text.toUpperCase(Locale.ENGLISH);
          }
          else if (stage == 5) {

            text = cache[stage - 1].substring(3, 8) + text;
          } 
          else if (stage == 6) {

            text = text.replace('-', 'd');
          }
	      

        // The asset is reopened and read from its start on every uncached call; for example, stage
        // 2 skips two lines and decrypts the third.
        BufferedReader br = new BufferedReader(new InputStreamReader(new InflaterInputStream(
            DaggerApplication.getAppContext().getAssets().open("config.dvz")))); //$NON-NLS-1$

        // the encrypted value for each stage is on the line with the stage's index
        for (int ii = 0; ii < stage; ii++) {

          br.readLine();
        }

        String encryptedValue = br.readLine();

        br.close();

        StringDecryptor sd = new StringDecryptor();

        String value = sd.decrypt(buildKeyBytes(), text, encryptedValue, parameters);

        cache[stage] = value;
      }

      // Returns the cached value and then advances stage, so the next call moves on even when this
      // stage was already cached.
      return cache[stage++];
    }
    catch (Throwable ex) {

      // Any failure, including a missing asset or a stage past the end of cache, is wrapped in
      // PWPException, and stage is not advanced.
      throw new PWPException(ex);
    }
  }
  
  /**
   * Rewinds to stage 0 without clearing cache or text.
   */
  public void reset() {

    stage = 0;
  }
}
