// Stand-in for UMP's FormError; the stand-in never produces one.
package com.google.android.ump;

public class FormError {
}
