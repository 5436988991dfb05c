/*
 * Verification reply with a numeric and a text status, a message and a token in data.
 */
package com.garronix.im.base.jsonbean;

public class PublicVerifyResult extends BaseResult {
  public int status_id;
  public String msg;
  public String status;
  public TokenStruct data;

  public static class TokenStruct implements BaseData {
    public String token;
  }
}
