/*
 * Supplies the form definition file extension and loads a form definition from a given file.
 */
package com.renvaro.business;

import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;

import java.io.File;
import java.io.IOException;

public interface IFormManagementConfig {
    String getFormDefinitionFileExtension();
    IFormDefinition loadFormDefinition(File filename) throws UnknownFormException, IOException;
}
