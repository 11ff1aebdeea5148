/*
 * Holds an Intent along with a title and description in public fields.
 */
package com.ralvetec.tiantian.activity;

import android.content.Intent;

public class IntentObject {

    public Intent intent;
    public String title;
    public String description;
}
