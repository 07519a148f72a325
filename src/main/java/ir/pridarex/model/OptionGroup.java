/*
 * Holder for one section: each of its four strings has one getter and two setter names that write
 * the same field, so the last call through either name wins. items is assigned by reference, so
 * changes to the list returned by getItems show in the group.
 */
package ir.pridarex.model;

import java.util.ArrayList;

/**
 * One home or special tab section, banner or app page advertisement. label/keyword carry the JSON
 * keyword, name/title the title, value/type the type and hint/imageUrl the image address; items
 * holds the apps of an "app" section.
 */
public class OptionGroup {

	private String keyword;
	private String title;
	private String type;
	private String image;
	/**
	 * Raw ArrayList with no element type; it stays null until setItems is called.
	 */
	private ArrayList items;

	public String getLabel() {
		return keyword;
	}

	public void setLabel(String label) {
		this.keyword = label;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getName() {
		return title;
	}

	public void setName(String name) {
		this.title = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return type;
	}

	public void setValue(String value) {
		this.type = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHint() {
		return image;
	}

	public void setHint(String hint) {
		this.image = hint;
	}

	public void setImageUrl(String imageUrl) {
		this.image = imageUrl;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

}
