/*
 * Updates a cell property immediately: each change event stores the new value and refreshes right
 * away with no delay or batching.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import java.beans.PropertyChangeEvent;

public class InlineProperty extends BaseProperty {

	public InlineProperty(PropertyHolder item, String property, BaseProperty.ByPassListener bypass) {
		super(item, property, bypass);
	}

	public InlineProperty(PropertyHolder item, String property) {
		this(item, property, null);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)  {
		// The event's new value is stored before doUpdate so the update sees it.
		value = evt.getNewValue();
		doUpdate();
	}

}
