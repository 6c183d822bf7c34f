/*
 * Declares a public class that has no fields or methods.
 */
package com.cyvolio.timealbum.tv.ui.view;

public class PageTitleBar {
}
