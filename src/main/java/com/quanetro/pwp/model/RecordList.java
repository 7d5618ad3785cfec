/*
 * Manages a body laid out as a two-byte record count followed by records packed back to back. Each
 * record must have object type 1. Adding or removing a record splices bytes into the parent
 * stream, moves the offsets of the loaded records and rewrites the count, then marks the database
 * dirty.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.IOException;
import java.util.Vector;

abstract class RecordList extends DbObject {
  protected Vector<PwpContainer> records;

  /**
   * A null data array inserts an empty encoded type-1 object. The new container is added after
   * insertBytes has run, so the shift moves only the records that already existed.
   */
  PwpContainer addRecord(byte[] data, int pos) throws IOException {
    if (data == null) {
      data = PwpObject.encodeObject(1, crypto);
    }

    // For example, with three records, pos -1 or 3 appends at the end of the body, while pos 1
    // inserts at record 1's offset, ahead of it.
    int insertOffset = pos == -1 || pos == records.size() ? getLength() : records.elementAt(pos).getOffset();
    seek(insertOffset);
    insertBytes(data.length);
    writeBytes(data);
    seek(insertOffset);

    PwpContainer container = new PwpContainer();
    container.load(this, insertOffset, crypto);

    if (pos == -1) {
      records.addElement(container);
    } else {
      records.insertElementAt(container, pos);
    }

    seek(0);
    writeShort(records.size());
    markDirty();
    return container;
  }

  @Override
  void setCrypto(AesCipher cryptoContext) throws IOException {
    super.setCrypto(cryptoContext);
    int count = records.size();

    for (int i = 0; i < count; i++) {
      records.elementAt(i).setEncryption(cryptoContext);
    }
  }

  @Override
  void init(Database container, int offset, int length, AesCipher cryptoContext) throws IOException {
    super.init(container, offset, length, cryptoContext);
    int count = readShort();
    records = new Vector<>(count);
    // From here on, offset is reused as a position inside this body, starting just past the
    // two-byte count.
    offset = 2;

    for (int i = 0; i < count; i++) {
      PwpContainer container1 = new PwpContainer();
      container1.load(this, offset, crypto);
      if (container1.getObjectType() != 1) {
        throw new PWPException(3002);
      }

      records.addElement(container1);
      offset += container1.getLength();
      seek(offset);
    }

  }

  /**
   * A negative insertBytes removes the record's bytes, and the override moves the offsets of the
   * records still listed. The count is rewritten after the record is dropped from the list.
   */
  void removeRecord(PwpContainer child) throws IOException {
    int startOffset = child.getOffset();
    int length = child.getLength();
    seek(startOffset);
    insertBytes(length * -1);
    records.remove(child);
    seek(0);
    writeShort(records.size());
    markDirty();
  }

  public int getRecordCount() {
    return records.size();
  }

  /**
   * For each record, a child of type 16, if there is one, gets value 0. Child ids are then reset,
   * and dirty flags are cleared.
   */
  void compactRecords() throws IOException {
    int count = records.size();

    for (int i = 0; i < count; i++) {
      PwpContainer pwpContainer = records.elementAt(i);
      if (pwpContainer.hasChildType(16)) {
        pwpContainer.getChildByType(16).setIntValue(0, false);
      }

      pwpContainer.resetChildIds();
      pwpContainer.clearDirty();
    }

  }

  /**
   * After the body's own limit is adjusted, each record is given the current position and the size
   * change through shiftOffset.
   */
  @Override
  public void insertBytes(int extentLength) throws IOException {
    super.insertBytes(extentLength);

    for (int i = 0; i < records.size(); i++) {
      PwpContainer record = records.elementAt(i);
      record.shiftOffset(position(), extentLength);
    }

  }
}
