/*
 * Empty base type with no members, extended by TitleRowBean.
 */
package com.cyvolio.timealbum.tv.ui;

public class RowBean {
}
