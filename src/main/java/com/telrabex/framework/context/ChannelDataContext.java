/*
 * Channel-level parameter store that adds no behaviour to its parent class.
 */
package com.telrabex.framework.context;

public class ChannelDataContext extends SubDataContext {
	
}
