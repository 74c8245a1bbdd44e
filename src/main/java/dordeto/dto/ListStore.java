package dordeto.dto;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import dordeto.log.Log;

/**
 * Holds a list saved and loaded as a whole under one key. A missing stored list starts empty.
 */
public class ListStore<T> {

	private final String key;
	private List<T> items;

	@SuppressWarnings("unchecked")
	public ListStore(String key) {
		this.key = key;
		Log.log(key + " loading...");
		try {
			items = (List<T>) FileStore.load(key);
		} catch (FileNotFoundException ex) {
			items = new ArrayList<>();
		}
	}

	/** @return the live list; changes through it are saved on the next save call */
	public List<T> getAll() {
		return items;
	}

	public void save() {
		FileStore.save(key, items);
	}
}
