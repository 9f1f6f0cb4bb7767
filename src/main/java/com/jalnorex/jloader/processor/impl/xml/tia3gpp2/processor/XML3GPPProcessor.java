/*
 * Accepts the stream-processor calls (writer, name map, prepare, reader or stream processing) and
 * ignores their arguments, because every method body is empty. The constructor's name and the
 * configure element are likewise unused, and complete always reports zero errors, so any input
 * passed through this processor produces no output and no failures.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Map;

import org.w3c.dom.Element;

public class XML3GPPProcessor extends BaseStreamProcessor {

    public XML3GPPProcessor(String name) {
    }

    public void configure(Element dom) {
    }

    @Override
    public void setWriter(PrintWriter writer) {

    }

    @Override
    public void setNameMap(Map counterMap) {

    }

    @Override
    public void prepare(String archiveName, String entryName) throws JLoaderException {

    }

    @Override
    public void process(Reader reader) throws JLoaderException {
    }

    @Override
    public void process(InputStream is, String entryName) throws IOException {
    }

    @Override
    public int complete() throws JLoaderException {
        return 0;
    }
}
