package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.ListResponse;

import org.xml.sax.Attributes;

class ItemCreator implements com.obmemex.lib.xml.mapping.StartElementListener {

	final ItemType itemType;
	private final Class itemClass;

	ItemCreator(final ItemType itemType, Class itemClass) {
		this.itemType = itemType;
		this.itemClass = itemClass;
	}

	/**
	 * Builds one item per start tag. itemClass needs an accessible no-argument constructor;
	 * otherwise nothing is added and data becomes null. Items lacking an id are listed but not
	 * mapped, and a repeated id replaces the earlier map entry.
	 */
	public void createItem(Attributes attributes, ResponseHolder rh) {
		String id = attributes.getValue("id");
		FileItem item = null;

		try {
			/*
			 * based on the given class object, create instance of FileItem and
			 * add it to the payload response object.
			 */
			item = (FileItem) itemClass.newInstance();
			item.id = id;
			((ListResponse) rh.payload).items.add(item);

			/*
			 * add the item to the item map within the payload response object.
			 * the key is the id attribute of the item.
			 */
			if (id != null) {
				((ListResponse) rh.payload).itemsById.put(id, item);
			}
		} catch (IllegalAccessException _ex) {

		} catch (InstantiationException _ex) {

		}

		/*
		 * for specific handling of the xml tag, the data can be exposed by the
		 * data field of the response holder object.
		 */
		rh.data = item;
	}

	@Override
	public void onStart(Attributes attributes, Object obj) {
		createItem(attributes, (ResponseHolder) obj);
	}
}
