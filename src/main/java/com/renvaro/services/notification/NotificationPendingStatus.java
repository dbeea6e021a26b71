package com.renvaro.services.notification;

import com.renvaro.common.Guard;

/**
 * Provides a mapping between a {@link NotificationPendingStatus} values and its String
 * realization.
 */
public enum NotificationPendingStatus {

	NoItem(0),

	ItemPending(1),

	CancelledWait(2);

	private int _value = 0;

	NotificationPendingStatus(final int value) {
		_value = value;
	}

	/**
	 * Matches constant names, not numeric codes, ignoring case, so "itempending" gives
	 * ItemPending. Null or empty text is rejected by Guard, and an unknown name throws
	 * IllegalArgumentException.
	 */
	public static NotificationPendingStatus valueOfIgnoreCase(final String value) {
		Guard.argumentNotNullOrEmpty(value, "value");
		if (value.equalsIgnoreCase(NoItem.name()))
		{
			return NoItem;
		}
		else if (value.equalsIgnoreCase(ItemPending.name()))
		{
			return ItemPending;
		}
		else if (value.equalsIgnoreCase(CancelledWait.name()))
		{
			return CancelledWait;
		}

		throw new IllegalArgumentException(
			"The value '"
			+ value
			+ "' is not a valid NotificationPendingStatus enumeration value.");
	}

	/**
	 * A int representation of the enumeration.
	 */
	public int value() {
		// Codes are stored explicitly, so reordering the constants does not change them.
		return _value;
	}

}
