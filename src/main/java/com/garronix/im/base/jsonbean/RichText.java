/*
 * Rich text card of string fields: image URL, title, introduction, date, link and content.
 */
package com.garronix.im.base.jsonbean;

/**
 * @ClassName: RichText
 * @Description: 超文本的对象
 */
public class RichText {
	public String imageurl;
	public String title;
	public String introduce;
	public String date;
	public String linkurl;
	public String content;
}
