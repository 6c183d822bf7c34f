/*
 * Mutable record of one item's grid position (row and column), with its type, status, highlight
 * flag and a free tag.
 */
package com.cyvolio.timealbum.tv.ui;

public class ItemPos {
    public int row;                 // 行数
    public int column;              // 列数
    public int type;                // 类型
    public int status;              // 状态，缺省时为0
    public int highlightStatus = 1; // 高亮标识，缺省时为1
    public Object tag;              // 记录标签

    public ItemPos() {
    }

    /**
     * The highlight flag is not a parameter here, so it keeps its default of 1.
     */
    public ItemPos(int row, int column, int type, int status, Object tag) {
        this.row = row;
        this.column = column;
        this.type = type;
        this.status = status;
        this.tag = tag;
    }
}
