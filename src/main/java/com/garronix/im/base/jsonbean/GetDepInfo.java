/*
 * Bean of four short-named fields, three strings and one int, serializable through BaseResult.
 */
package com.garronix.im.base.jsonbean;

public class GetDepInfo extends BaseResult {
    public String D;
    public String N;
    public int S;
    public String U;
}
