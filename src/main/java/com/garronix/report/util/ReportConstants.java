package com.garronix.report.util;

/**
 * Common constant collection.
 */
public class ReportConstants {

  //the scheme prefix of internal report page
  public static final String REPORT_SCHOME_HEAD = "garronix_report://content";

  /**
   * Key names for report page parameters. Any code that reads these values must use the same
   * strings.
   */
  public static final String URL_KEY = "url";
  public static final String TOKEN_KEY = "token";
  public static final String IS_SHOW_TITLE_BAR_KEY = "show_titlebar";
  public static final String TITLE_KEY = "title";

}
