package com.renvaro.business.forms;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Defines the form definition interface.
 */
public interface IFormDefinition {
	/**
	 * Gets a Boolean property which indicates whether this {@see FormDefinition} will use a
	 * form specific custom completion message.
	 *
	 * @return Whether to use a form specific custom completion message to present after the form is completed.
	 */
	public boolean isUseCustomCompletionMessage();

	/**
	 * In BasicFormDefinition these are the name attributes of NameField elements. The collection
	 * is empty rather than null when no definition is loaded.
	 */
	public Collection<String> getNameFields();

	/**
	 * Gets the form specific custom post task completion message to present to the user after they completed
	 * this task.
	 *
	 * @return the custom form completion message.
	 */
	public String getCustomCompletionMessage();

	/**
	 * Gets a Boolean property which indicates whether this {@see FormDefinition} will reject tasks which have been submitted to it.
	 *
	 * @return true if this form definition rejects task submissions false otherwise.
	 */
	public boolean isTasksNotSubmittable();

	public UUID getId();

	public int getVersion();

	public String getName();

	/**
	 * Empty rather than null in BasicFormDefinition when the form has no KeyFields element.
	 */
	public List<KeyField> getKeyFields();
}
