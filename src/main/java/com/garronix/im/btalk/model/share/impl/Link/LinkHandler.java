/*
 * SAX handler that logs each parse event and error as it arrives. startDocument creates an empty
 * LinkBean, which getLinkBean then exposes; the other callbacks only log and defer to
 * DefaultHandler.
 */
package com.garronix.im.btalk.model.share.impl.Link;

import android.util.Log;

import com.garronix.im.btalk.model.share.bean.LinkBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LinkHandler extends DefaultHandler {
    private static final String TAG = "LinkHandler";
    private LinkBean mLinkBean;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh bean per document, so a reused handler never returns fields from an earlier
        // parse.
        mLinkBean = LinkBean.of();
        Log.d(TAG, "start");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        Log.d(TAG, "startElement" + localName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node across several calls, so a single node can appear as several
        // log lines.
        Log.d(TAG, " characters:" + new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        Log.d(TAG, "endElement:" + localName);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        Log.d(TAG, "end");
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        Log.d(TAG, "error:" + e.toString());
        super.error(e);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        Log.d(TAG, "fatalError:" + e.toString());
        // DefaultHandler rethrows fatal errors, which stops the parse; error and warning only log
        // and continue.
        super.fatalError(e);
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        Log.d(TAG, "warning:" + e.toString());
        super.warning(e);
    }

    /**
     * Returns null if no document has been started yet.
     */
    public LinkBean getLinkBean() {
        return mLinkBean;
    }
}
