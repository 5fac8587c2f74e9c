package com.chinamobile.icloud.im.sync.util.http.entity;

import java.io.IOException;
import java.io.OutputStream;

/** Stands in for the contacts-sync SDK's ContentProducer (not served): writes a request body. */
public interface ContentProducer {
    void writeTo(OutputStream out) throws IOException;
}
