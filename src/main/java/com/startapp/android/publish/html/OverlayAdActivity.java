/*
 * Adds nothing to AdBaseActivity and inherits all of its behavior.
 */
package com.startapp.android.publish.html;

public class OverlayAdActivity extends AdBaseActivity{
}
