package com.cmcc.aoe.business;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Time format of business report entries. */
public class ReportTimeFormat {

    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
