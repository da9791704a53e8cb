/*
 * Plain holder that pairs a View with a type code, a string and an int.
 */
package com.example.bmpdraw;

import android.view.View;

class ButtonInfo {
	int type=0;
	String str;
	int t;
	View button;
}
