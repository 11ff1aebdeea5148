/*
 * Tells FSFileUtils.paste whether the stored selection is moved or copied.
 */
package com.ralvetec.tiantian;

enum EDIT_TYPE {
	CUT, COPY;
}
