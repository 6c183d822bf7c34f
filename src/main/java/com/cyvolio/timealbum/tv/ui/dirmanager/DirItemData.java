package com.cyvolio.timealbum.tv.ui.dirmanager;

/**
 * An empty class with no fields, methods or declared supertype.
 */
public class DirItemData {
}
