/*
 * Reads and writes a card's category list, which is stored as XML text in one string child of the
 * record, and turns it into an IntList and back through XmlHelper. Each call builds a new parser
 * or serializer from a new factory. Any XmlPullParserException from that setup or from parsing is
 * rethrown as PWPException.
 */
package com.quanetro.pwp.model.chunk;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.XmlHelper;
import com.quanetro.pwp.util.IntList;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** The category list of a card (18): the category indexes as an XML document. */
public class XmlChunk extends Chunk {
    public XmlChunk(PwpContainer owner, int type) {
        super(owner, type);
    }

    public IntList readDocument() throws IOException {
        try {
            return XmlHelper.parseElement(object().getString(), XmlPullParserFactory.newInstance().newPullParser());
        } catch (XmlPullParserException e) {
            throw new PWPException(e);
        }
    }

    public void writeDocument(IntList categories) throws IOException {
        try {
            object().setStringValue(XmlHelper.serializeElement(categories, XmlPullParserFactory.newInstance().newSerializer()));
        } catch (XmlPullParserException e) {
            throw new PWPException(e);
        }
    }
}
