/*
 * Three states declared in download order, with no explicit numeric values.
 */
package com.renvaro.business.tasks;

public enum TaskResourceStatus {
	NotDownloaded,

	Downloading,

	Downloaded
}
