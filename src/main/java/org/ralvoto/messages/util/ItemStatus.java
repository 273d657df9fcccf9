/*
 * States a TransferState can hold; reset returns it to Normal.
 */
package org.ralvoto.messages.util;

public enum ItemStatus 
{
	Normal,
	Deleting,
	Deleted;
}
