package com.quanetro.pwp.model;

import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.IOException;

/**
 * writeHeader and getType throw unless a subclass overrides them.
 */
abstract class DbObject extends ChildStream {
  protected Database database;
  protected AesCipher crypto;

  void writeHeader(DatabaseBase body) throws IOException {
    throw new RuntimeException("Must be implemented by the subclass!");
  }

  void setCrypto(AesCipher crypto) throws IOException {
    this.crypto = crypto;
  }

  void init(Database database, int offset, int length, AesCipher crypto) throws IOException {
    this.database = database;
    this.crypto = crypto;
    attach(database, offset, length);
    seek(0);
  }

  int getType() {
    throw new RuntimeException("Must be implemented by the subclass!");
  }

  /**
   * Inserts extentLength-number of bytes into stream at current position.  If extentLength is negative, removes
   * extentLength-number of bytes.
   * @param extentLength Number of bytes to add or remove.
   */
  @Override
  public void insertBytes(int extentLength) throws IOException {
    // A removal is checked against the available bytes before the parent is asked to shrink.
    if (extentLength < 0) {
      checkAvailable(-extentLength);
    }

    parent.insertBytes(extentLength);
    // This keeps the limit in step with the parent. Removing 8 bytes, for example, lowers it by 8.
    limit += extentLength;
  }

  @Override
  public void markDirty() throws IOException {
    parent.markDirty();
  }
}
