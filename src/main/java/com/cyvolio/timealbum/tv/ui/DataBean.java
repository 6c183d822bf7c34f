/*
 * Empty type for the items carried by image rows and passed to the adapter listeners.
 */
package com.cyvolio.timealbum.tv.ui;

public class DataBean{
}
