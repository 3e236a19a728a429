/*
 * Static helpers that build and immediately show an AppCompat alert dialog with a title, a message
 * and one or two buttons. Each returns the dialog already shown and routes button presses to a
 * small callback interface. The callback is not null-checked, so a null callback throws when its
 * button is pressed.
 */
package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class SimpleDialogWrapper {

	/**
	 * Only the positive button reaches the callback. Closing with back or an outside touch, which
	 * AlertDialog allows by default, calls nothing.
	 */
	public static AlertDialog openMessageDialog(Context context, String title, String positiveButtonText, String message, final DialogMessageCallback callback) {
		return new AlertDialog.Builder(context)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.ok();
									}
								})
								.show();
	}

	/**
	 * The negative button maps to cancel(). A dismissal by back or an outside touch does not call
	 * cancel(), because no cancel listener is set.
	 */
	public static AlertDialog openOkCancelDialog(Context context, String title, String positiveButtonText, String negativeButtonText, String message, final DialogOkCancelCallback callback) {
		return new AlertDialog.Builder(context)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.ok();
									}
								})
								.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.cancel();
									}
								})
								.show();
	}

	public interface DialogOkCancelCallback {
		public void ok();
		public void cancel();
	}

	public interface DialogMessageCallback {
		public void ok();
	}
}
