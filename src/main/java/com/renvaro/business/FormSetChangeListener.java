/*
 * Callback told before the form set changes, then handed all forms.
 */
package com.renvaro.business;

import java.util.List;

public interface FormSetChangeListener {
    void onFormSetChanging();

    void onFormSetChanged(List<FormDetails> allForms);
}
