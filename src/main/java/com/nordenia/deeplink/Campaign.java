package com.nordenia.deeplink;

/**
 * This class contains constants for the parameters to be passed by the Activities to process the deep link campaigns data
 *
 */
public class Campaign {

  /**
   * The key strings differ from the constant names; Bundle senders and readers must both use these
   * constants so the keys match.
   */
  public static final String CAMPAIGN_DATA_ID = "SCHOOL_DATA_ID"; //A Bundle parameter that contains the campaign identifier
  public static final String CAMPAIGN_DATA_NAME = "SCHOOL_DATA_NAME"; //A Bundle parameter that contains the campaign name
  public static final String CAMPAIGN_DATA_REALM = "SCHOOL_DATA_REALM"; //A Bundle parameter that contains the realm
  public static final String CAMPAIGN_ORIG_CORP_ID = "CAMPAIGN_ORIGINATOR_CORPORATE_ID"; //A Bundle parameter that contains the originator corporate id
  public static final String CAMPAIGN_JSON = "CAMPAIGN_JSON"; //A Bundle parameter that contains the json content of the campaign

}
