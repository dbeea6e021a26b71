/*
 * A single click listener that serves several kinds of target; the kind chosen at construction
 * picks both the action and the type the target is cast to. Kind 0 forwards the view to
 * SelectLocationActivity.dispatchMapTypeToggle, kind 1 clears a ClearTextField's text, kind 2
 * calls toggle on an ActionHandler, and any other kind switches a PasswordToggleHolder's field
 * between masked and unmasked input.
 */
package com.renvaro.selfservice;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import textfield.ActionHandler;
import textfield.ClearTextField;
import textfield.PasswordToggleHolder;

public final class ViewClickDispatcher implements View.OnClickListener{

	private final int kind;
	private final Object target;

	public ViewClickDispatcher(Object target, int kind){

		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view){

		switch (kind) {
			case 0: {
				SelectLocationActivity.dispatchMapTypeToggle((SelectLocationActivity) target, view);
				return;
			}
			case 1: {
				ClearTextField clearTextField = (ClearTextField) target;
				EditText editText = clearTextField.editText;
				// Nothing happens without a field. refreshState runs after the clear so the holder
				// reflects the now-empty text.
				if (editText != null) {
					Editable text = editText.getText();
					if (text != null) {
						text.clear();
					}
					clearTextField.refreshState();
				}
				return;
			}
			case 2: {
				((ActionHandler) target).toggle();
				return;
			}
			default: {
				PasswordToggleHolder passwordToggle = (PasswordToggleHolder) target;
				EditText editText = passwordToggle.editText;
				if (editText != null) {
					// The caret position is captured before the transformation changes and
					// restored afterwards.
					int selectionEnd = editText.getSelectionEnd();
					EditText current = passwordToggle.editText;
					// Switch between showing and masking the password, keeping the cursor in place
					if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
						passwordToggle.editText.setTransformationMethod(null);
					} else {
						passwordToggle.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					// getSelectionEnd returns -1 when there is no selection, and then the caret is
					// not restored.
					if (selectionEnd >= 0) {
						passwordToggle.editText.setSelection(selectionEnd);
					}
					passwordToggle.refreshState();
				}
				return;
			}
		}
	}
}
