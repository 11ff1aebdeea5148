/*
 * A class with no members.
 */
package com.ralvetec.tiantian.activity;

public class MSListActivity {
}
