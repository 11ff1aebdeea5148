/*
 * Picks between the two grid layouts in FileListService.fill(): LIST with a size column, TITLE
 * with auto-fit columns.
 */
package com.ralvetec.tiantian;

public enum ListStyle {

	LIST, TITLE
}
